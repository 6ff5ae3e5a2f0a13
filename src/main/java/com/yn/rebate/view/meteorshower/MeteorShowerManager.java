/*
 * Keeps the on-screen sprites of a falling red-packet scene plus one countdown badge, as a
 * process-wide singleton. init must run first: it stores the screen size, clears the paused flag
 * and builds the countdown that setCount, drawAll and releaseAll use. The add methods append
 * sprites, drawAll paints them each frame, removeFinished drops those flagged finished, and
 * spriteAt maps a touch to a clickable sprite. After pause, adding and drawing stay off until init
 * runs again.
 */
package com.yn.rebate.view.meteorshower;

import android.content.Context;
import android.graphics.Canvas;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MeteorShowerManager {

    private WeakReference<Context> contextRef;

    /**
     * Order matters: drawAll paints earlier entries beneath later ones, and spriteAt checks the
     * earliest first.
     */
    private ArrayList<Sprite> sprites = new ArrayList<Sprite>();

    private static int screenWidth;

    private static int screenHeight;

    private boolean paused;

    private CountdownSprite countdown;

    private static class SingletonHolder {
        private static final MeteorShowerManager INSTANCE = new MeteorShowerManager();
    }

    private MeteorShowerManager() {
    }

    public static MeteorShowerManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context, int screenWidth, int screenHeight) {
        MeteorShowerManager.screenWidth = screenWidth;
        MeteorShowerManager.screenHeight = screenHeight;
        paused = false;
        contextRef = new WeakReference<Context>(context);
        countdown = new CountdownSprite(contextRef.get(), screenWidth, screenHeight);
    }

    public void addRedPacket() {
        if (!paused) {
            RedPacketSprite packetSprite = new RedPacketSprite(contextRef.get(), screenWidth,
                    screenHeight);
            sprites.add(packetSprite);
        }
    }

    public void addBoom(int x, int y) {
        if (!paused) {
            ExplosionSprite boom = new ExplosionSprite(contextRef.get(), screenWidth, screenHeight);
            boom.setPosition(x, y);
            sprites.add(boom);
        }
    }

    public void addStreak() {
        if (!paused) {
            StreakSprite streak = new StreakSprite(contextRef.get(), screenWidth, screenHeight);
            sprites.add(streak);
        }
    }

    public void setCount(int count) {
        countdown.setCount(count);
    }

    /** 绘制每一个需显示的Sprite */
    public void drawAll(Canvas canvas) {
        if (!paused) {
            int length = sprites.size();
            for (int i = 0; i < length; i++) {
                sprites.get(i).draw(canvas);
            }
            // Drawn after the loop so the badge stays above every sprite.
            countdown.draw(canvas);
        }
    }

    /** 移除已完结Sprite */
    public void removeFinished() {
        // Finished sprites are gathered first and removed afterwards, because removing inside the
        // index loop would shift later items and skip some.
        List<Sprite> finished = new ArrayList<Sprite>();
        int length = sprites.size();
        for (int i = 0; i < length; i++) {
            if (sprites.get(i).finished) {
                finished.add(sprites.get(i));
            }
        }

        length = finished.size();
        for (int i = 0; i < length; i++) {
            finished.get(i).release(); // 释放资源
            sprites.remove(finished.get(i));
        }
    }

    /**
     * 判断点击的位置是否在Sprite范围中
     *
     * @param x 点击的X坐标
     * @param y 点击的Y坐标
     * @return 被点击的可点击Sprite，没有则为null
     */
    public Sprite spriteAt(float x, float y) {
        int length = sprites.size();
        Sprite sprite = null;
        for (int i = 0; i < length; i++) {
            sprite = sprites.get(i);
            // Only clickable sprites count, which among those shown are red packets; where packets
            // overlap, the one added earliest wins.
            if (sprite.hitTest(x, y) && sprite.clickable) {
                return sprite;
            }
        }
        return null;
    }

    /** 暂停，释放资源，暂停绘制 */
    public void pause() {
        paused = true;
        releaseAll();
    }


    public void releaseAll() {
        int length = sprites.size();
        for (int i = 0; i < length; i++) {
            sprites.get(i).release();
        }

        sprites.clear();
        // The countdown is not in the list, so it is released on its own.
        countdown.release();
    }


}
