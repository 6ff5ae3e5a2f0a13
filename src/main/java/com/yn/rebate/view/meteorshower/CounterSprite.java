/*
 * Follows the countdown badge's drawing, a bitmap stretched into dstRect with count centred over
 * it, but its constructor sets only the base fields and update leaves finished untouched.
 */
package com.yn.rebate.view.meteorshower;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class CounterSprite extends Sprite {

    private int count;

    private Rect dstRect;

    private Rect srcRect;

    private Paint textPaint;

    private Rect textBounds = new Rect();

    public CounterSprite(Context context, int screenWidth, int screenHeight) {
        super(context, screenWidth, screenHeight);

    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, srcRect, dstRect, new Paint());
        canvas.drawText(count + " ", dstRect.centerX() - textBounds.width() / 2,
                dstRect.centerY() + textBounds.height() / 2, textPaint);
    }

    @Override
    public void update() {

    }

    @Override
    public void release() {
        super.release();
    }

}
