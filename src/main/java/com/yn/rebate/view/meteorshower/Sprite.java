/*
 * Holds what every managed element shares: bitmap, integer XY position, size, click flag and the
 * finished flag the manager polls for removal. Helpers pick a start point, test touches against
 * padded bounds, and scale or recycle bitmaps. Subclasses set bitmap and size before calling
 * resetPosition, since the off-screen start and hitTest read width and height.
 */
package com.yn.rebate.view.meteorshower;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * MeteorShowerManager管理的所有元素所属类的基类
 * 用于绘制，记录点击区域
 */
public abstract class Sprite {

    protected Bitmap bitmap;

    protected boolean clickable;

    protected Paint paint;

    protected Random random;

    protected int frameCount; // 已移动的帧数，用于计算每帧位移

    public boolean finished = false; // 是否结束，已结束掉落的清除掉

    protected int[] position = new int[2]; // 保存当前的XY值

    protected int offsetX; // 起始X值

    private int touchSlop = 10;

    protected int width;

    protected int height;

    protected int screenWidth;

    protected int screenHeight;

    public Sprite(Context context, int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.random = new Random();
        this.paint = new Paint();
    }

    /** 回收Resourse */
    public void release() {
        recycleBitmap(bitmap);
    }

    /** 绘制 */
    public abstract void draw(Canvas canvas);

    /** 结束该Sprite，由子类决定如何处理 */
    public abstract void update();

    /**
     * 重置初始位置
     *
     * @param randomStart 是否以随机位置开始
     * @param x 非随机开始时使用的X值
     * @param y 非随机开始时使用的Y值
     * @return 重置后的XY坐标
     */
    protected int[] resetPosition(boolean randomStart, int x, int y) {
        int[] startPosition = new int[2];
        if (randomStart) {
            // For a 1000px screen offsetX lies in 200 to 1699; up to 1000 the sprite starts at
            // that x on the top edge, beyond it at x = 1000 + width, just off the right side,
            // still at y 0.
            offsetX = screenWidth / 5 + random.nextInt((int) (screenWidth * 1.5f));
            startPosition[0] = offsetX;
            if (offsetX > screenWidth) {
                startPosition[0] = screenWidth + width;
                startPosition[1] = 0;
            }
        } else {
            startPosition[0] = x;
            startPosition[1] = y;
            offsetX = x;
        }

        return startPosition;
    }

    /**
     * 是否在范围内,用于判断是否点击了该Sprite
     *
     * @param x 点击的X坐标
     * @param y 点击的Y坐标
     * @return 是否在范围内
     */
    public boolean hitTest(float x, float y) {
        // Strict comparisons on bounds widened by touchSlop on each side: a sprite at (100, 50)
        // sized 180x200 accepts x in (90, 290) and y in (40, 260).
        return position[0] - touchSlop < x && position[0] + touchSlop + width > x
                && position[1] - touchSlop < y && position[1] + touchSlop + height > y;
    }

    /** 回收图片内存 */
    protected void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 缩放图片
     *
     * @param bitmap 原图
     * @param toWidth 缩至指定宽
     * @param autoRecycle 是否自动回收bitmap资源
     * @return 被缩放后的bitmap
     */
    protected Bitmap scaleBitmap(Bitmap bitmap, int toWidth, boolean autoRecycle) {
        // Integer division keeps the aspect ratio: 300x400 scaled to width 150 gives 150*400/300 =
        // 200; createScaledBitmap rejects a width or height of 0.
        int toHeight = toWidth * bitmap.getHeight() / bitmap.getWidth();
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, toWidth, toHeight, false);
        if (autoRecycle) {
            bitmap.recycle();
        }
        return scaled;
    }

}
