/*
 * Checks the developer test screen: its test button hands a view intent for an https coupon page
 * to another app, and its login button shows a failure toast.
 */
package com.yn.rebate;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.app.miaoquanmao.R;
import com.torvovex.helper.TestSupport;
import com.torvovex.helper.activity.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J97: the developer test screen opens; its buttons open the coupon page and the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {

    @Test
    public void j97_testScreenOpensAndItsButtonsWork() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        test.findViewById(R.id.testBtn).performClick();
        Intent page = TestSupport.handedOver();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(true, page.getDataString().startsWith("https://uland.taobao.com/coupon/edetail?"));
        test.findViewById(R.id.loginBtn).performClick();
        // The toast text ends with a space, and the comparison is exact, so that space is
        // required.
        assertEquals("登录失败 ", ShadowToast.getTextOfLatestToast());
    }
}
