/*
 * Checks CommonDialog, built on a FloatExplainActivity with a message and a listener that receives
 * the dialog and whether submit was pressed.
 */
package com.yn.rebate.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.helper.activity.FloatExplainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    /** J47: message and button texts show; submit leaves closing to the listener, cancel closes after it. */
    @Test
    public void confirmDialogReportsTheButtons() {
        List<String> calls = new ArrayList<>();
        CommonDialog dialog = new CommonDialog(Robolectric.buildActivity(FloatExplainActivity.class).setup().get(),
                R.style.dialog, "确认关闭吗？", (d, submit) -> calls.add(submit + " " + d.isShowing()));
        dialog.setSubmitText("好的").show();
        assertEquals("确认关闭吗？", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals("好的", ((TextView) dialog.findViewById(R.id.submit)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.findViewById(R.id.submit).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        // Worked: submit gives "true true" and the dialog stays open; cancel gives "false true",
        // so the listener runs before the dialog closes.
        assertEquals("[true true, false true]", calls.toString());
    }
}
