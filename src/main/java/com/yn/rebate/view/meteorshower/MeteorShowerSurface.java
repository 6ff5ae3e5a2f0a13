/*
 * Runs the red packet rain game on a transparent SurfaceView with its own draw thread. start may
 * be called before the surface exists; startPending then makes surfaceCreated begin drawing. The
 * draw loop, the touch handler and the surface callbacks all lock the shared MeteorShowerManager
 * singleton, so sprites are never added or removed while a frame is being drawn. Drawing ends when
 * duration elapses or when surfaceDestroyed clears running and joins the thread.
 */
package com.yn.rebate.view.meteorshower;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 红包雨画面：在绘制线程里按帧驱动 MeteorShowerManager。
 * duration 毫秒内均匀落下 count 个红包（每落三个红包带一道流星），左上角倒计时显示剩余秒数；
 * 点中红包时该红包结束并在点击处爆炸。时间到或 surface 销毁时停止并释放所有 Sprite。
 */
public class MeteorShowerSurface extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private static final long FRAME_TIME = 30; // 每帧间隔（毫秒）

    private SurfaceHolder holder;

    private MeteorShowerManager manager = MeteorShowerManager.getInstance();

    private Thread drawThread;

    /**
     * This is volatile because the UI thread clears it to stop the loop, and the draw thread reads
     * it every frame.
     */
    private volatile boolean running;

    private boolean surfaceReady;

    private boolean startPending;

    private int duration;

    private int count;

    public MeteorShowerSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
        // 透明画布盖在窗口之上，布局背景从下面透出来
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Both setters return this for chaining and should be called before start. run computes the
     * drop interval from them once, when the thread begins.
     */
    public MeteorShowerSurface setDuration(int ms) {
        this.duration = ms;
        return this;
    }

    public MeteorShowerSurface setCount(int count) {
        this.count = count;
        return this;
    }

    /** surface 还未创建时，等 surfaceCreated 再开始 */
    public void start() {
        if (surfaceReady) {
            startDrawing();
        } else {
            startPending = true;
        }
    }

    private void startDrawing() {
        // Prevents a second draw thread if drawing is triggered twice.
        if (running) {
            return;
        }
        synchronized (manager) {
            // The manager is sized from the view's width and height as they are at the moment
            // drawing starts.
            manager.init(getContext(), getWidth(), getHeight());
        }
        running = true;
        drawThread = new Thread(this, "meteor_shower");
        drawThread.start();
    }

    @Override
    public void run() {
        long startTime = SystemClock.uptimeMillis();
        // With duration 10000 and count 20, the interval is 500 ms. Integer division drops any
        // remainder, and a count of 0 means no packets are added.
        long interval = count > 0 ? duration / count : duration;
        int added = 0;
        while (running) {
            long frameStart = SystemClock.uptimeMillis();
            long elapsed = frameStart - startTime;
            if (elapsed >= duration) {
                break;
            }
            synchronized (manager) {
                // 按时间均匀放出红包
                while (added < count && added * interval <= elapsed) {
                    manager.addRedPacket();
                    // Packets 0, 3, 6 and so on each bring a streak, which gives one streak per
                    // three packets, starting with the first.
                    if (added % 3 == 0) {
                        manager.addStreak();
                    }
                    added++;
                }
                // Rounds the remaining time up to whole seconds. For example, 1500 ms left shows 2
                // and 1 ms left shows 1; the loop exits before 0 would show.
                manager.setCount((int) ((duration - elapsed + 999) / 1000));
                // lockCanvas can return null once the surface is gone. The frame is then skipped,
                // but finished sprites are still removed.
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    manager.drawAll(canvas);
                    holder.unlockCanvasAndPost(canvas);
                }
                manager.removeFinished();
            }
            // Sleeps for the rest of the 30 ms frame. A frame that already took longer goes
            // straight into the next one.
            long sleepTime = FRAME_TIME - (SystemClock.uptimeMillis() - frameStart);
            if (sleepTime > 0) {
                SystemClock.sleep(sleepTime);
            }
        }
        // running is still true here only when the loop ended by timeout. A stop from
        // surfaceDestroyed has already cleared it, and that path pauses the manager itself.
        if (running) {
            // 时间到：清空画面并释放
            running = false;
            synchronized (manager) {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    holder.unlockCanvasAndPost(canvas);
                }
                manager.pause();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && running) {
            float x = event.getX();
            float y = event.getY();
            synchronized (manager) {
                // The hit test, the sprite's update and the boom at the tap point all run under
                // the lock, so the draw thread never sees a half-handled tap.
                Sprite sprite = manager.spriteAt(x, y);
                if (sprite != null) {
                    sprite.update();
                    manager.addBoom((int) x, (int) y);
                }
            }
            // Every down event is consumed while running, even one on empty space.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (startPending) {
            startPending = false;
            startDrawing();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing running and then joining the thread means the draw loop has finished with the
        // holder before this callback returns.
        surfaceReady = false;
        boolean wasRunning = running;
        running = false;
        if (drawThread != null) {
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            drawThread = null;
        }
        // wasRunning is false when the timeout path has already paused the manager, so pause runs
        // once per session.
        if (wasRunning) {
            synchronized (manager) {
                manager.pause();
            }
        }
    }
}
