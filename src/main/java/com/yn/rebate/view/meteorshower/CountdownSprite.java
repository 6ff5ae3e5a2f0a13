/*
 * Draws a fixed badge image near the top-left with the current count written over its centre.
 * MeteorShowerManager keeps one instance outside its sprite list, so removeFinished never drops it
 * even after update sets finished; the manager feeds it setCount and paints it after every other
 * sprite.
 */
package com.yn.rebate.view.meteorshower;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.app.miaoquanmao.R;
import com.torvovex.helper.utils.ScreenUtils;

public class CountdownSprite extends Sprite {

    private int count;

    private Rect dstRect;

    private Rect srcRect;

    private Paint textPaint;

    private Rect textBounds = new Rect();

    public CountdownSprite(Context context, int screenWidth, int screenHeight) {
        super(context, screenWidth, screenHeight);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.coutdown);
        // Width is screenWidth / 2.5 and height keeps the image's aspect ratio; e.g. a 1080px
        // screen gives 432px, and a 300x150 image then gets 432*150/300 = 216px.
        int toWidth = (int) (screenWidth / 2.5f);
        int toHeight = toWidth * bitmap.getHeight() / bitmap.getWidth();
        dstRect = new Rect(30, ScreenUtils.dpToPx(10.0F), toWidth + 30,
                ScreenUtils.dpToPx(10.0F) + toHeight);
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(ScreenUtils.spToPx(20.0F));
        // Bounds are measured once for "000", so the text is centred as if it always had three
        // digits, whatever count holds.
        textPaint.getTextBounds("000", 0, 3, textBounds);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, srcRect, dstRect, new Paint());
        canvas.drawText(count + " ", dstRect.centerX() - textBounds.width() / 2,
                dstRect.centerY() + textBounds.height() / 2, textPaint);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void update() {
        finished = true;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
