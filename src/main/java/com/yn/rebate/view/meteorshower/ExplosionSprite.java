/*
 * Plays a grow-in burst image centred on a point. Each draw renders the image at a larger fraction
 * of its full width until it reaches full size, then marks itself finished so
 * MeteorShowerManager.removeFinished releases it; progress comes only from draw calls, not from
 * update.
 */
package com.yn.rebate.view.meteorshower;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.app.miaoquanmao.R;
import com.torvovex.helper.utils.ScreenUtils;

public class ExplosionSprite extends Sprite {

    private float scale = 0.1f; // 缩小后为1的比例

    public ExplosionSprite(Context context, int screenWidth, int screenHeight) {
        super(context, screenWidth, screenHeight);
        bitmap = scaleBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.boom),
                ScreenUtils.dpToPx(100.0F), true);
    }

    @Override
    public void update() {
    }

    public void setPosition(int x, int y) {
        position[0] = x;
        position[1] = y;
    }

    @Override
    public void draw(Canvas canvas) {
        // 放大完成后结束
        if (scale >= 1) {
            finished = true;
        } else {
            canvas.save();
            Bitmap drawMap;
            // The width uses the scale from before this frame's increase, so the first frame draws
            // at 10%; e.g. a 300px image is drawn 30px wide, then 60px, and so on.
            int newWidth = (int) (scale * bitmap.getWidth());

            // 增长变化的比例
            scale += 0.1f;
            drawMap = scaleBitmap(bitmap, newWidth, false);

            canvas.drawBitmap(drawMap,
                    position[0] - drawMap.getWidth() / 2,
                    position[1] - drawMap.getHeight() / 2, paint);
            canvas.restore();
            // createScaledBitmap can return the source itself when sizes match, and recycling it
            // would destroy the full image later frames still scale from.
            if (drawMap != bitmap) {
                recycleBitmap(drawMap); // 每帧的缩放图用完即回收
            }
        }
    }
}
