/*
 * A tappable falling sprite showing one of five packet images picked at random and scaled to a
 * random width. It starts on the top edge or just past the right edge and finishes once wholly
 * beyond the left side.
 */
package com.yn.rebate.view.meteorshower;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.miaoquanmao.R;
import com.torvovex.helper.utils.ScreenUtils;

import java.util.Random;

public class RedPacketSprite extends FallingSprite {

    private int[] resIds = {R.drawable.hongb0, R.drawable.hongb1, R.drawable.hongb2,
            R.drawable.hongb3, R.drawable.hongb4};

    private Random random3 = new Random();

    public RedPacketSprite(Context context, int screenWidth, int screenHeight) {
        super(context, screenWidth, screenHeight);
        clickable = true;
        int resInd = random3.nextInt(resIds.length);
        Bitmap tempBit = BitmapFactory.decodeResource(context.getResources(), resIds[resInd]);

        // 缩略
        width = ScreenUtils.dpToPx(60.0F) + random3.nextInt(ScreenUtils.dpToPx(30.0F));
        bitmap = scaleBitmap(tempBit, width, true);
        tempBit.recycle();
        height = bitmap.getHeight();

        position = resetPosition(true, 0, 0);
    }

    @Override
    protected void move() {
        super.move();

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
