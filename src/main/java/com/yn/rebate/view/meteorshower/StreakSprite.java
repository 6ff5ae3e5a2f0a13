/*
 * A non-clickable falling line, one of two images chosen at random and scaled to 140dp wide, that
 * moves faster than the base speeds and finishes once fully past the left edge.
 */
package com.yn.rebate.view.meteorshower;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.app.miaoquanmao.R;
import com.torvovex.helper.utils.ScreenUtils;

import java.util.Random;

public class StreakSprite extends FallingSprite {

    private int[] resIds = {R.drawable.xian1, R.drawable.xian2};

    private Random random2 = new Random();

    public StreakSprite(Context context, int screenWidth, int screenHeight) {
        super(context, screenWidth, screenHeight);
        int resInd = random2.nextInt(resIds.length);

        bitmap = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), resIds[resInd]),
                ScreenUtils.dpToPx(140.0F), true);
        // width is never set here and stays 0, so an off-screen start lands exactly at
        // screenWidth.
        position = resetPosition(true, 0, 0);
        // Frame n then moves x by -0.4n and y by 0.7n, e.g. -4 and +7 at frame 10.
        velocityX = -0.4f;
        velocityY = 0.7f;
    }

    @Override
    protected void move() {
        super.move();

        // 划出屏幕后设为over
        if (position[0] + bitmap.getWidth() < 0) {
            finished = true;
        }
    }

    @Override
    public void reset() {
        super.reset();

        position = resetPosition(true, 0, 0);
        frameCount = 0;
    }

}
