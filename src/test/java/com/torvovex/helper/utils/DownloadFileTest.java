/*
 * Checks FileHelper.computeMd5 and DownloadUtils.downloadFile against the Backend, which is
 * started once for the class. The MD5 case writes known bytes to external storage and compares
 * them with a fixed 32-digit hex digest, expecting null for a directory. The download case builds
 * the file name from the release version in TestSupport.data(), expects a non-empty file for that
 * name and null for a file the server lacks.
 */
package com.torvovex.helper.utils;

import com.torvovex.helper.TestSupport;
import static org.junit.Assert.*;

import android.os.Environment;

import com.torvovex.backend.Backend;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The update download and its MD5 check (J11). */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void md5KeepsLeadingZerosAndHasNoneForADirectory() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "md5.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("apk95".getBytes("UTF-8"));
        }
        // The expected digest begins with two zeros, so a conversion that dropped leading zeros
        // would give only 30 digits and fail.
        assertEquals("0037b8f34c4bad7850ae94b925f39899", FileHelper.computeMd5(file));
        assertNull(FileHelper.computeMd5(file.getParentFile()));
    }

    @Test
    public void downloadGivesAFileOnlyWhenTheServerHasIt() {
        String release = TestSupport.data().getAsJsonObject("release").get("version").getAsString();
        String path = DownloadUtils.downloadFile("api.example/download/rebateCat_" + release + ".apk", "dl", "a.apk");
        assertTrue(new File(path).length() > 0);
        assertNull(DownloadUtils.downloadFile("http://api.example/download/none.apk", "dl", "b.apk"));
        // withHttpPrefix is private and is reached by reflection; an address that already has a
        // scheme must come back unchanged.
        assertEquals("https://host.example/a.apk", ReflectionHelpers.callStaticMethod(DownloadUtils.class,
                "withHttpPrefix", ClassParameter.from(String.class, "https://host.example/a.apk")));
    }
}
