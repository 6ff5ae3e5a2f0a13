/*
 * Base for sprites that slide down and left: each draw first calls move, which bumps the frame
 * counter and shifts the position by velocity times that counter, so the step grows every frame.
 */
package com.yn.rebate.view.meteorshower;

import android.content.Context;
import android.graphics.Canvas;

import com.torvovex.helper.utils.LogUtils;

public class FallingSprite extends Sprite {

    protected float velocityX = -0.3f; // 直线下落运动速度

    protected float velocityY = 0.6f;

    public FallingSprite(Context context, int screenWidth, int screenHeight) {
        super(context, screenWidth, screenHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        move();
        canvas.drawBitmap(bitmap, position[0], position[1], paint);
        canvas.restore();
    }

    /** 每一帧移动，位移随帧数增大 */
    protected void move() {
        frameCount++;
        LogUtils.log(" time " + frameCount + " point[0] " + position[0] + " point[1] " + position[1] + " mAx " + velocityX + " mAy " + velocityY);
        // Adding a float to an int element truncates toward zero: at frame 1 y gains 0.6, which is
        // dropped, and at frame 2 it gains 1.2, kept as 1.
        position[0] += velocityX * frameCount;
        position[1] += velocityY * frameCount;
    }

    @Override
    public void update() {
        finished = true;
    }

    @Override
    public void release() {
        super.release();
    }

    public void reset() {

    }

}
