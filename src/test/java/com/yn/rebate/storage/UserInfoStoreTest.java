/*
 * Checks UserInfoStore's rows keyed by WeChat id against getCode, which reads the codes of the id
 * stored as wechat_id. A save creates the row for a new id and only fills a field that is still
 * empty; the store goes through TestSupport.fresh before each test.
 */
package com.yn.rebate.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvovex.helper.TestSupport;
import com.torvovex.helper.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J95-J96: the user rows of rebate.db, keyed by WeChat id. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoStoreTest {

    @Before
    public void freshStore() {
        TestSupport.fresh(UserInfoStore.class);
    }

    /**
     * Points wechat_id at the given id, then reads code slots 0, 1 and 2 for that user.
     */
    private static String[] codes(String wechatId) {
        PrefsUtils.put("wechat_id", wechatId);
        UserInfoStore store = UserInfoStore.getInstance();
        return new String[]{store.getCode(0), store.getCode(1), store.getCode(2)};
    }

    @Test
    public void j95_savesNewRowsAndFillsOnlyEmptyFields() {
        UserInfoStore store = UserInfoStore.getInstance();
        store.saveActiveCode("wx1", "A1");
        store.saveGeneralActiveCode("wx1", "G1");
        store.saveActiveCode("wx1", "A2");
        store.saveGeneralActiveCode("wx1", "G2");
        store.saveGeneralActiveCodePath("wx2", "/sdcard/code.png");
        store.saveGeneralActiveCodePath("wx2", "/sdcard/other.png");
        // Worked: wx1 keeps A1 and G1 because A2 and G2 find those fields filled; wx2 keeps the
        // first path in slot 2, with slots 0 and 1 empty.
        assertEquals("A1|G1|", String.join("|", codes("wx1")));
        assertEquals("||/sdcard/code.png", String.join("|", codes("wx2")));
    }

    @Test
    public void j96_readsTheCurrentUsersCodesAndWhetherAnyRowExists() {
        UserInfoStore store = UserInfoStore.getInstance();
        assertTrue(store.isTableEmpty());
        store.saveActiveCode("wx3", "A3");
        assertFalse(store.isTableEmpty());
        assertEquals("A3||", String.join("|", codes("wx3")));
        // String.join writes a null as "null", so "||" shows getCode returns empty strings, both
        // for an id with no row and for an empty id.
        assertEquals("||", String.join("|", codes("nobody")));
        assertEquals("||", String.join("|", codes("")));
    }
}
