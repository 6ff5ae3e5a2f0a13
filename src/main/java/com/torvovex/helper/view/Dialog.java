/*
 * Base dialog without the platform title bar. Size is set afterwards through the chainable
 * layoutParams.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.view.Window;

/**
 * Base of the app's themed dialogs: a window without the platform title whose size is set with
 * layoutParams.
 */
public class Dialog extends android.app.Dialog {

    public Dialog(Context context, int style) {
        super(context, style);
        // Must run before any content is set, which is why it is placed in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Sets the dialog window's width and height (pixels or MATCH_PARENT / WRAP_CONTENT).
     */
    public Dialog layoutParams(int width, int height) {
        // Called after construction, when the window exists. Returning this lets creation and
        // sizing chain in one expression.
        getWindow().setLayout(width, height);
        return this;
    }
}
