/*
 * Checks two helpers against fixed inputs: the clipboard text parser that finds item links, item
 * ids and coupon passwords, and the RSA helper used on conversion requests. The RSA test makes a
 * throwaway 1024-bit key pair and codes the other direction itself with the blocks helper, so each
 * side of the helper is matched against the plain JDK cipher.
 */
package com.common.cliplib.util;

import static org.junit.Assert.*;

import android.util.Base64;
import java.io.ByteArrayOutputStream;
import java.security.*;
import javax.crypto.Cipher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What copied text holds (ClipParseUtil) and the RSA coding of the conversion requests (RsaUtil). */
@RunWith(RobolectricTestRunner.class)
public class ClipRulesTest {

    @Test
    public void itemLinksAreShopItemPagesWithAnId() {
        assertTrue(ClipParseUtil.isItemLink("580001037389"));
        // getItemId trims the surrounding spaces and picks the id parameter out of a longer query;
        // a missing id, a host outside the item pages, or any text ahead of the link gives null.
        assertEquals("123", ClipParseUtil.getItemId(" https://item.taobao.com/item.htm?spm=a&id=123&ns=1 "));
        assertEquals("45", ClipParseUtil.getItemId("https://detail.m.tmall.com/item.htm?id=45"));
        assertNull(ClipParseUtil.getItemId("https://item.taobao.com/item.htm?spm=a"));
        assertNull(ClipParseUtil.getItemId("https://example.com/item.htm?id=123"));
        assertNull(ClipParseUtil.getItemId("看看 https://item.taobao.com/item.htm?id=123"));
        // A bare number counts as an item link, while a password between currency marks does not.
        assertFalse(ClipParseUtil.isItemLink("¥AbCd1234¥"));
    }

    @Test
    public void couponIsPasswordFirstThenShopLink() {
        String text = "【耳机】https://m.tb.cn/h.abc?sm=1 复制这条信息€QcSDWXeMf3m€后打开";
        // With both a password and a short link present the password wins; with no password the
        // link is returned; mismatched marks next to an outside link give null.
        assertEquals("€QcSDWXeMf3m€", ClipParseUtil.extractCoupon(text));
        assertEquals("https://m.tb.cn/h.abc?sm=1", ClipParseUtil.extractCoupon("【耳机】https://m.tb.cn/h.abc?sm=1 复制"));
        assertNull(ClipParseUtil.extractCoupon("￥AbCd1234€ 与 https://example.com/x"));
        // Only the password between its marks is swapped and the rest of the text is kept; text
        // with no coupon comes back unchanged.
        assertEquals("【耳机】https://m.tb.cn/h.abc?sm=1 复制这条信息￥NEW1234567￥后打开",
                ClipParseUtil.replaceCoupon(text, "￥NEW1234567￥"));
        assertEquals("无券", ClipParseUtil.replaceCoupon("无券", "￥NEW1234567￥"));
    }

    @Test
    public void rsaRoundTripWithTestKeyPair() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        String pub = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        StringBuilder sb = new StringBuilder("{\"url\":\"https://item.taobao.com/item.htm?id=1\",\"note\":\"");
        for (int i = 0; i < 40; i++) {
            sb.append("券码").append(i); // longer than one 117-byte block
        }
        // The JSON is 367 UTF-8 bytes (55 of prefix, 310 of note, 2 closing), so it takes four
        // 117-byte input blocks and gives 4 × 128 = 512 bytes of cipher text.
        String json = sb.append("\"}").toString();
        String sent = RsaUtil.encrypt(json, pub);
        assertEquals(json, new String(blocks(Cipher.DECRYPT_MODE, pair.getPrivate(), Base64.decode(sent, 0), 128), "UTF-8"));
        // The reply is coded with the private key and Base64 flag 0, which wraps lines, so
        // decryptByPublicKey is shown to accept wrapped input.
        String reply = Base64.encodeToString(blocks(Cipher.ENCRYPT_MODE, pair.getPrivate(), json.getBytes("UTF-8"), 117), 0);
        assertEquals(json, RsaUtil.decryptByPublicKey(reply, pub));
        // Both helpers return null instead of throwing when the key or the cipher text can't be
        // used.
        assertNull(RsaUtil.encrypt(json, "not a key"));
        assertNull(RsaUtil.decrypt("AAAA", pub));
    }

    /**
     * Runs the cipher over in, size bytes at a time, and joins the outputs; doFinal resets the
     * cipher, so one instance serves every chunk. Pass 117 to encrypt and 128 to decrypt with a
     * 1024-bit key, since PKCS#1 padding takes 11 bytes of each 128-byte block.
     */
    private static byte[] blocks(int mode, Key key, byte[] in, int size) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < in.length; off += size) {
            out.write(c.doFinal(in, off, Math.min(size, in.length - off)));
        }
        return out.toByteArray();
    }
}
