// Stand-in for xUtils 3 (org.xutils): ImageManager (x.image()), written from the app's callers.
// Downloads on a worker thread, decodes with BitmapFactory and sets the bitmap on the main thread
// unless the view was bound to another url meanwhile; a small memory cache keeps list rows quick.
package org.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import org.xutils.image.ImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ImageManager {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xUtils-image");
            t.setDaemon(true);
            return t;
        }
    });

    /** The url each view was last bound to (touched on the main thread only). */
    private final Map<ImageView, String> bound = new WeakHashMap<>();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    ImageManager() {
    }

    public void bind(ImageView view, String url) {
        bind(view, url, null);
    }

    public void bind(final ImageView view, final String url, final ImageOptions options) {
        bound.put(view, url);
        if (options != null && options.getImageScaleType() != null) {
            view.setScaleType(options.getImageScaleType());
        }
        Bitmap cached = url == null ? null : cache.get(url);
        if (cached != null) {
            show(view, cached, options);
            return;
        }
        if (options != null && options.getLoadingDrawableId() != 0) {
            view.setImageResource(options.getLoadingDrawableId());
        } else {
            view.setImageDrawable(null);
        }
        if (TextUtils.isEmpty(url)) {
            fail(view, options);
            return;
        }
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                // Decodes the bitmap at full size and caches it only in memory, unlike xUtils,
                // which scales the bitmap to the view and also keeps a disk cache.
                final Bitmap bitmap = download(url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            cache.put(url, bitmap);
                        }
                        if (!url.equals(bound.get(view))) {
                            return;
                        }
                        if (bitmap == null) {
                            fail(view, options);
                        } else {
                            show(view, bitmap, options);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void show(ImageView view, Bitmap bitmap, ImageOptions options) {
        if (options != null && options.getRadius() > 0) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
            drawable.setCornerRadius(options.getRadius());
            view.setImageDrawable(drawable);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    private static void fail(ImageView view, ImageOptions options) {
        if (options != null && options.getFailureDrawableId() != 0) {
            view.setImageResource(options.getFailureDrawableId());
        }
    }
}
