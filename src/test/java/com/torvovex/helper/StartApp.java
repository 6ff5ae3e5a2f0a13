/*
 * Walks the app screen by screen: it starts the first activity, lets it settle, prints its shown
 * texts and saves a PNG of it, then queues the activities that screen started. In-package screens
 * are visited in start order, at most six; anything sent to another app is only printed. The
 * welcome screen is the only one it acts on, tapping through to main.
 */
package com.torvovex.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.miaoquanmao.R;
import com.torvovex.backend.Backend;
import com.torvovex.helper.activity.WelcomeV2Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): under Robolectric, with the backend replacement up, it launches
 * the launcher activity through the real manifest and TorvoVexApp (or the activity named by
 * -Dactivity=...), follows the activities each screen starts, prints every screen's visible texts
 * and writes its picture to target/screens/. On the welcome pages it taps the go button, as a
 * user does, which leads to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Caps the walk so screens that keep starting others can't run on without end.
     */
    private static final int MAX_SCREENS = 6;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void start() throws Exception {
        // An empty property means the launcher activity from the manifest.
        String name = System.getProperty("activity", "");
        Intent first = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        Deque<Intent> pending = new ArrayDeque<>();
        pending.add(first);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int n = 1; n <= MAX_SCREENS && !pending.isEmpty(); n++) {
            Intent intent = pending.poll();
            // Every queued intent has a component: the first from the launch intent or
            // setClassName, later ones only after the package check below.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // 1500 ms covers the splash's 1200 ms delay; the second settle runs work posted during
            // the first.
            TestSupport.settle(1500);
            TestSupport.settle(0);
            print(n, activity, dir);
            if (activity instanceof WelcomeV2Activity) {
                // swipe to the last page and tap its button
                ((ViewPager) activity.findViewById(R.id.in_viewpager)).setCurrentItem(2, false);
                TestSupport.settle(100);
                activity.findViewById(R.id.go).performClick();
            }
            Intent next;
            // Drains every started intent so none is seen twice; one without a component or for
            // another package is printed instead of queued.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName()
                        .equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    pending.add(next);
                } else {
                    System.out.println("   (hands over to " + next + ")");
                }
            }
        }
    }

    private static void print(int n, Activity activity, File dir) throws Exception {
        String screen = activity.getClass().getSimpleName();
        System.out.println("== screen " + n + ": " + screen);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // createBitmap rejects a zero size, so an unmeasured root still gets a 1 × 1 picture; a
        // full-screen root at the configured 360 × 640 dp and xhdpi (twice the base density) is
        // 720 × 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White first, so transparent areas come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File(dir, n + "-" + screen + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getPath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any parent is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become " / " so each text stays on one output line.
            System.out.println("   " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
