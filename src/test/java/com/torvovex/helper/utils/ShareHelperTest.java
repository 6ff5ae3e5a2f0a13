/*
 * Exercises the TorchLightActivity dialog that TorchFrame opens for each mode, and the ShareHelper
 * share board, under Robolectric with Backend running. dialog() calls TorchFrame.show, takes the
 * intent that call started and builds the activity from it, so every case goes through the same
 * launch the app uses. content() and button() then read the dialog's shown texts and main button.
 * Preferences written between dialogs, such as see_secret, light and light_result, change what the
 * next dialog shows or reports. Packages added with Kit.install decide whether a share succeeds.
 */
package com.torvovex.helper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.app.miaoquanmao.R;
import com.common.cliplib.util.ClipboardUtil;
import com.torvovex.backend.Backend;
import com.torvovex.helper.TestSupport;
import com.torvovex.helper.activity.TorchLightActivity;
import com.yn.rebate.Kit;
import com.yn.rebate.storage.UserInfoStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J73-J76 (the share-to-unlock dialog) and J84-J86 (ShareHelper's scenes through the share stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void freshStore() {
        // Runs before each case, so no stored user state carries from one case to another.
        TestSupport.fresh(UserInfoStore.class);
    }

    /** The dialog as TorchFrame opens it. */
    private static ActivityController<TorchLightActivity> dialog(String mode, int count) {
        TorchFrame.getInstance().show(TestSupport.app(), mode, count);
        // Building from the started intent keeps its extras, such as key_tip_for, which carry the
        // mode into the activity.
        return Robolectric.buildActivity(TorchLightActivity.class, TestSupport.started(TorchLightActivity.class)).setup();
    }

    private static String content(TorchLightActivity a) {
        return Kit.texts(a.findViewById(R.id.torch_light_content));
    }

    private static Button button(TorchLightActivity a) {
        return a.findViewById(R.id.torch_light_share);
    }

    private static String s(int id) {
        // Fills the string's format argument with app_name, the same argument for every id.
        return TestSupport.app().getString(id, TestSupport.app().getString(R.string.app_name));
    }

    @Test
    public void j73_eachModeShowsItsTextAndButton() {
        // Each row holds mode, count, expected content and expected button label; an unlock with
        // count 30 switches to a different text and the 去逛逛 button instead of sharing.
        String[][] cases = {
                {"unlock", "10", s(R.string.share_to_unlock), "立即分享"},
                {"unlock", "30", s(R.string.get_honbao_too_much), "去逛逛"},
                {"see_secret", "0", s(R.string.unlock_secret), "立即分享"},
                {"speed_up", "0", s(R.string.share_to_speed_up), "立即加速"},
                {"light", "0", s(R.string.share_to_light_unlock), "立即分享"},
                {"panic_buying", "0", s(R.string.share_to_panic), "立即分享"},
        };
        for (String[] c : cases) {
            TorchLightActivity a = dialog(c[0], Integer.parseInt(c[1])).get();
            // content() puts | after every shown text, so a single text t reads as t|; the mode
            // serves as the assertion message.
            assertEquals(c[0], c[2] + "|", content(a));
            assertEquals(c[0], c[3], button(a).getText().toString());
        }
        // Showing the 30-count unlock stores is_30lock_confirm.
        assertTrue(PrefsUtils.getBoolean("is_30lock_confirm", false));
        // Once see_secret and light are set, those modes relabel their buttons to 去试试 and 确认点亮.
        PrefsUtils.put("see_secret", true);
        PrefsUtils.put("light", true);
        assertEquals("去试试", button(dialog("see_secret", 0).get()).getText().toString());
        assertEquals("确认点亮", button(dialog("light", 0).get()).getText().toString());
        // A mode the dialog does not know falls back to the guide text and hides the button.
        TorchLightActivity none = dialog("light_not_data", 0).get();
        assertEquals(s(R.string.torch_guide_text) + "|", content(none));
        assertEquals(View.GONE, button(none).getVisibility());
    }

    @Test
    public void j74_goButtonOpensTheLinkOrShares() {
        // The 30-count unlock hands a view intent over and then finishes.
        TorchLightActivity full = dialog("unlock", 30).get();
        button(full).performClick();
        assertEquals("https://s.click.taobao.com/8pdOKZw", TestSupport.handedOver().getDataString());
        assertTrue(full.isFinishing());

        // With the target package installed, see_secret shares through ACTION_SEND, then switches
        // its own text and button and stores see_secret true.
        Kit.install("com.tencent.mm");
        TorchLightActivity secret = dialog("see_secret", 0).get();
        button(secret).performClick();
        assertEquals(Intent.ACTION_SEND, TestSupport.handedOver().getAction());
        assertEquals(s(R.string.see_secret) + "|", content(secret));
        assertEquals("去试试", button(secret).getText().toString());
        assertTrue(PrefsUtils.getBoolean("see_secret", false));
    }

    @Test
    public void j75_giveUpClosesAndReportsOutsideUnlock() {
        ClipboardUtil.copyText(TestSupport.app(), "tb code");
        TorchLightActivity unlock = dialog("unlock", 10).get();
        // Back is ignored by the unlock dialog; only the give-up view closes it.
        unlock.onBackPressed();
        assertFalse(unlock.isFinishing());
        unlock.findViewById(R.id.torch_light_give_up).performClick();
        assertTrue(unlock.isFinishing());
        // Giving up on unlock leaves the copied text in place.
        assertEquals("tb code", Kit.clip());

        TorchLightActivity speed = dialog("speed_up", 0).get();
        speed.findViewById(R.id.torch_light_give_up).performClick();
        assertTrue(speed.isFinishing());
        assertEquals("", Kit.clip()); // the task event clears the copied text
    }

    @Test
    public void j76_lightResultSyncAndReopen() {
        PrefsUtils.put("light", true);
        ActivityController<TorchLightActivity> light = dialog("light", 0);
        // light_result is read when the button is pressed; false leads to the network-failure
        // toast once the wait is over.
        PrefsUtils.put("light_result", "false");
        button(light.get()).performClick();
        TestSupport.settle(200);
        assertEquals("亲～点亮失败了，请检查网络后重试！", ShadowToast.getTextOfLatestToast());

        PrefsUtils.put("light_result", "true");
        // The sync broadcast reads light_result again; true shows the success toast and moves the
        // button to the speed-up label.
        TestSupport.app().sendBroadcast(new Intent(TorchLightActivity.synActivityAction));
        TestSupport.settle(200);
        assertEquals("亲～已收到，将在6小时内点亮所有红包！", ShadowToast.getTextOfLatestToast());
        assertEquals("立即加速", button(light.get()).getText().toString());
        // Destroying the dialog after a successful light starts a new TorchLightActivity for
        // see_secret.
        light.pause().stop().destroy();
        assertEquals("see_secret", TestSupport.started(TorchLightActivity.class).getStringExtra("key_tip_for"));

        // A 60-count unlock finishes itself as soon as the sync broadcast arrives.
        TorchLightActivity full = dialog("unlock", 60).get();
        TestSupport.app().sendBroadcast(new Intent(TorchLightActivity.synActivityAction));
        TestSupport.settle(0);
        assertTrue(full.isFinishing());
    }

    /** The share board the share stand-in shows, with its platforms. */
    private static ShadowAlertDialog board() {
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The item indexes clicked below depend on this fixed order of four platforms.
        assertEquals("微信|微信朋友圈|QQ|QQ空间", TextUtils.join("|", board.getItems()));
        return board;
    }

    @Test
    public void j84_shareBoardGetsRedCodeForMomentsOnly() {
        new ShareHelper(dialog("speed_up", 0).get()).openShareBoard();
        // Item 1 fails while the target package is absent and succeeds once Kit.install has added
        // it.
        board().clickOnItem(1);
        assertEquals("朋友圈分享失败", ShadowToast.getTextOfLatestToast()); // WeChat absent
        Kit.install("com.tencent.mm");
        board().clickOnItem(1);
        assertEquals("朋友圈分享成功", ShadowToast.getTextOfLatestToast());
        LogUtils.isDebug = true; // the reply is only logged
        // until() polls for up to 10000 ms, since the reply arrives after the click returns and is
        // written to the redCode tag.
        assertTrue(TestSupport.until(() -> ShadowLog.getLogsForTag("redCode").stream()
                .anyMatch(l -> l.msg.startsWith("share get code :true,ok")), 10000)); // red/getcode, codetype 2
        Kit.install("com.tencent.mobileqq");
        // Any other item, here 2, only shows a hint toast, because the code is given for item 1
        // alone.
        board().clickOnItem(2);
        assertEquals("选择分享到微信朋友圈才能获得红包码哦~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j85_promoShareResultAndErrorBranches() {
        TorchLightActivity unlock = dialog("unlock", 10).get();
        // Without the target installed, the unlock share fails and the dialog stays; after install
        // it succeeds, stores unlock and finishes.
        button(unlock).performClick();
        assertEquals("朋友圈分享失败", ShadowToast.getTextOfLatestToast());
        assertFalse(unlock.isFinishing());

        Kit.install("com.tencent.mm");
        button(unlock).performClick();
        assertEquals("朋友圈分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(PrefsUtils.getBoolean("unlock", false));
        assertTrue(unlock.isFinishing());

        TorchLightActivity speed = dialog("speed_up", 0).get();
        button(speed).performClick();
        // speed_up finishes at once, while its success toast arrives later, so the check polls.
        assertTrue(speed.isFinishing());
        assertTrue(TestSupport.until(() -> "亲～分享成功，您的红包将会加速点亮！".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void j86_shareBitmapHandsTheImageToThePickedApp() {
        Kit.install("com.tencent.mm");
        // An 8x8 bitmap is enough; picking item 0 hands over ACTION_SEND bound to the installed
        // package, with the image as EXTRA_STREAM.
        new ShareHelper(dialog("speed_up", 0).get()).shareBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        board().clickOnItem(0);
        Intent send = TestSupport.handedOver();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
