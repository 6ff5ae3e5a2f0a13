/*
 * Draws one translucent fill over the whole view and cuts the guide's hole out of it; the hole
 * comes from the constructor, and onDraw rebuilds the path on every draw.
 */
package com.torvovex.helper.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Full-screen dim layer of the first-run guide with one clear rectangular hole. The hole is
 * {left, top, right, bottom} in screen pixels; a null rect dims everything.
 */
public class GuideMaskView extends View {

    private final int[] rect;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int[] location = new int[2];

    public GuideMaskView(Activity activity, int[] rect) {
        super(activity);
        this.rect = rect;
        paint.setColor(Color.parseColor("#B3000000"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // With even-odd filling, the area covered by both rectangles is left unpainted, and that
        // unpainted area is the hole.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (rect != null) {
            // Screen coordinates to this view's coordinates.
            getLocationOnScreen(location);
            // Example: a hole of {100, 200, 300, 260} with the view at screen (0, 75) becomes
            // (100, 125)-(300, 185) in view coordinates.
            path.addRect(rect[0] - location[0], rect[1] - location[1],
                    rect[2] - location[0], rect[3] - location[1], Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
