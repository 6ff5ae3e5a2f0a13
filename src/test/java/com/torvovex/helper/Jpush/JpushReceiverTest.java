/*
 * Sends JPush broadcasts to the app's receiver and checks what each event kind leads to: a custom
 * message coded with the wrong key, a shown notification, an opened one, and the events that are
 * only logged. Each push goes through the real broadcast path with the package as category and is
 * followed by a settle so the work it posts runs before the checks.
 */
package com.torvovex.helper.Jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.torvovex.backend.Backend;
import com.torvovex.helper.TestSupport;
import com.torvovex.helper.activity.BrowserActivity;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtils;
import com.yn.rebate.Kit;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import cn.jpush.android.api.JPushInterface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** J91-J94: what the push receiver does with each push event and the extras it is given. */
@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /**
     * Builds a broadcast with the action, the app's package as category and the notification id;
     * the extras are added only when non-null, so the null case reaches the receiver with no
     * EXTRA_EXTRA at all.
     */
    private static void push(String action, String extra, int notificationId) {
        Intent i = new Intent(action).addCategory(TestSupport.app().getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId);
        TestSupport.app().sendBroadcast(extra == null ? i : i.putExtra(JPushInterface.EXTRA_EXTRA, extra));
        TestSupport.settle(0);
    }

    /**
     * A new 1024-bit pair on every call, so it never matches the key the app holds.
     */
    private static KeyPair keys() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair();
    }

    /** Base64 RSA cipher text of data made with the private key, in 117-byte blocks. */
    private static String encryptWithPrivate(String data, KeyPair keys) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        byte[] in = data.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 117 bytes is the most PKCS#1 padding fits into one 128-byte block of a 1024-bit key.
        for (int off = 0; off < in.length; off += 117) {
            out.write(c.doFinal(in, off, Math.min(117, in.length - off)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void j91_rewardPushNotCodedWithTheMakersKeyIsDropped() throws Exception {
        PrefsUtils.put("wechat_id", "xiaoyu_2017");
        // Clears earlier broadcasts so the check below sees only what this push sends.
        shadowOf(TestSupport.app()).clearBroadcastIntents();
        TestSupport.app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(TestSupport.app().getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE,
                        encryptWithPrivate("{\"msgid\":\"1\",\"msgtype\":3,\"data\":{\"money\":150}}", keys())));
        // 2500 ms gives any delayed handling time to show itself.
        TestSupport.settle(2500);
        // Nothing saved under the reward key, no refresh broadcast and no started screen together
        // show the message was dropped whole.
        assertEquals("", PrefsUtils.getString(JpushReceiver.ENCOURAGE_INFO_SP_KEY, ""));
        for (Intent i : shadowOf(TestSupport.app()).getBroadcastIntents()) {
            assertTrue(!"com.android.action.REFRESH_PERSON_FRG".equals(i.getAction()));
        }
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void j92_shownNotificationIsKeptOnlyWithValidExtras() {
        NotificationManager nm = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each row holds the extras and whether the notification remains: ntype 0 stays with
        // channel mqm001 and a non-empty nurl but not with channel yq001 or an empty nurl, ntype 1
        // stays with an nadid, and ntype 2, text that is not JSON, or no extras make the receiver
        // remove it.
        Object[][] cases = {
                {"{\"nurl\":\"http://a.example\",\"ntype\":0,\"nchannel\":\"mqm001\"}", true},
                {"{\"nurl\":\"http://a.example\",\"ntype\":0,\"nchannel\":\"yq001\"}", false},
                {"{\"nurl\":\"\",\"ntype\":0,\"nchannel\":\"mqm001\"}", false},
                {"{\"nurl\":\"http://a.example\",\"ntype\":1,\"nadid\":\"9\"}", true},
                {"{\"nurl\":\"http://a.example\",\"ntype\":2}", false},
                {"not json", false},
                {null, false},
        };
        for (int id = 0; id < cases.length; id++) {
            // A placeholder notification goes under its own id per row, 100 to 106, so each row's
            // keeping or removal is seen apart from the others.
            nm.notify(100 + id, new Notification());
            push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, (String) cases[id][0], 100 + id);
            // String.valueOf turns the row without extras into the message "null" instead of
            // failing.
            assertEquals(String.valueOf(cases[id][0]), cases[id][1], shadowOf(nm).getNotification(100 + id) != null);
        }
    }

    @Test
    public void j93_openedNotificationOpensItsUrl() {
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"nurl\":\"http://a.example/x\",\"ntype\":0}", 1);
        // ntype 0 hands its nurl over as a VIEW intent to an app outside this package.
        Intent view = TestSupport.handedOver();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://a.example/x", view.getDataString());

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"nurl\":\"http://a.example/ad\",\"ntype\":2,\"nadid\":\"5\"}", 2);
        // ntype 2 opens the in-app browser under the app's title with the touch flag set.
        Intent web = TestSupport.started(BrowserActivity.class);
        assertEquals("http://a.example/ad", web.getStringExtra(BrowserActivity.EXTRA_REQUEST_URL));
        assertEquals("TorvoVex", web.getStringExtra(BrowserActivity.EXTRA_TITLE));
        assertTrue(web.getBooleanExtra(BrowserActivity.EXTRA_NEED_TOUCH, false));

        // With the shop app's package installed, ntype 1 opens the link in that package.
        Kit.install("com.taobao.taobao");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"nurl\":\"http://a.example/item\",\"ntype\":1,\"nadid\":\"6\"}", 3);
        Intent taobao = TestSupport.handedOver();
        assertEquals("com.taobao.taobao", taobao.getComponent().getPackageName());
        assertEquals("http://a.example/item", taobao.getDataString());
    }

    @Test
    public void j94_otherEventsAreOnlyLogged() {
        // Debug logging is on only for these pushes and is restored in finally, so later tests
        // stay quiet even if a push throws.
        LogUtils.isDebug = true;
        try {
            push(JPushInterface.ACTION_REGISTRATION_ID, null, 0);
            push(JPushInterface.ACTION_RICHPUSH_CALLBACK, "{}", 0);
            push(JPushInterface.ACTION_CONNECTION_CHANGE, null, 0);
        } finally {
            LogUtils.isDebug = false;
        }
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JIGUANG-Example")) {
            log.append(item.msg).append('\n');
        }
        // Each event kind leaves its own log line under the receiver's tag and starts no screen.
        assertTrue(log.toString(), log.toString().contains("接收Registration Id")
                && log.toString().contains("RICH PUSH CALLBACK") && log.toString().contains("connected state change to false"));
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }
}
