package com.common.cliplib.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The id of this install: made once (a UUID) and kept in PrefStore. It is the push alias source
 * (getUnionId), the uid of ad reports (getUid) and the user id of torch shares (getUserId).
 */
public class UserUtil {
    private static final String KEY_UNION_ID = "clip_union_id";
    private static UserUtil sInstance;

    public static synchronized UserUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserUtil();
        }
        return sInstance;
    }

    public synchronized String getUnionId() {
        String id = PrefStore.getString(KEY_UNION_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            PrefStore.put(KEY_UNION_ID, id);
        }
        return id;
    }

    public String getUid() {
        return getUnionId();
    }

    public String getUserId() {
        return getUnionId();
    }
}
