// Stand-in for the maker's accessibility library (com.accessib.coupon.lib): not served by any
// registry; written from this app's calls, only the members it calls. The library's service reads
// the item ids in the shopping app and hands them on; this stand-in does nothing with the events it
// gets.
package com.accessib.coupon.lib;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class CouponAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
