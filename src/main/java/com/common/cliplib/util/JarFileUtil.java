package com.common.cliplib.util;

import android.text.TextUtils;

import java.io.File;

public class JarFileUtil {

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
