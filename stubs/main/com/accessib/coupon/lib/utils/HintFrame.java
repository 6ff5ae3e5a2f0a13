// Stand-in for the maker's accessibility library (com.accessib.coupon.lib): not served by any
// registry; written from this app's calls, only the members it calls. Used by the app only as a
// lock object.
package com.accessib.coupon.lib.utils;

public class HintFrame {
}
