// Stand-in for xUtils 3 (org.xutils): the request runner behind x.http(), written from the app's
// callers. HttpURLConnection on a worker thread (the JVM's proxy settings apply), callbacks on the
// main thread. The result type is the callback's type argument.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.annotation.HttpResponse;
import org.xutils.http.app.ParamsBuilder;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class HttpTask<T> implements Runnable {

    private static final String TAG = "xUtils-http";
    private static final int TIMEOUT = 15000;
    private static final Gson GSON = new Gson();
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xUtils-http");
            t.setDaemon(true);
            return t;
        }
    });

    private final String method;
    private final RequestParams params;
    private final Callback.CommonCallback<T> callback;

    private HttpTask(String method, RequestParams params, Callback.CommonCallback<T> callback) {
        this.method = method;
        this.params = params;
        this.callback = callback;
    }

    /**
     * Returns void and never calls onCancelled, unlike xUtils, whose get and post hand back a
     * Cancelable that can cancel the request.
     */
    public static <T> void start(String method, RequestParams params, Callback.CommonCallback<T> callback) {
        HttpTask<T> task = new HttpTask<>(method, params, callback);
        try {
            params.prepare();
        } catch (Throwable e) {
            task.deliver(null, e);
            return;
        }
        POOL.execute(task);
    }

    @Override
    public void run() {
        Object result = null;
        Throwable error = null;
        try {
            result = request();
        } catch (Throwable e) {
            error = e;
        }
        deliver(result, error);
    }

    private Object request() throws Throwable {
        boolean post = "POST".equals(method);
        String url = post ? params.getUri() : RequestParams.appendQuery(params.getUri(), params.encoded());
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            ParamsBuilder builder = params.getBuilder();
            SSLSocketFactory ssl = builder == null ? null : builder.getSSLSocketFactory();
            if (ssl != null && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(ssl);
            }
            if (post) {
                String body = params.getBodyContent();
                byte[] bytes = (body != null ? body : params.encoded()).getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = conn.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            String text = read(ok ? conn.getInputStream() : conn.getErrorStream(), conn.getContentType());
            if (!ok) {
                HttpException ex = new HttpException(code, conn.getResponseMessage());
                ex.setResult(text);
                throw ex;
            }
            // The parser's checkResponse gets an empty UriRequest here, unlike xUtils, which
            // passes the answered request with its response code and headers.
            return parse(text, new UriRequest());
        } finally {
            conn.disconnect();
        }
    }

    private Object parse(String text, UriRequest request) throws Throwable {
        Type type = resultType(callback.getClass());
        Class<?> cls = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : null;
        if (cls == null || cls == String.class || cls == Object.class) {
            return text;
        }
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            HttpResponse annotation = c.getAnnotation(HttpResponse.class);
            if (annotation != null) {
                ResponseParser parser = annotation.parser().newInstance();
                parser.checkResponse(request);
                return parser.parse(type, cls, text);
            }
        }
        // Result types without @HttpResponse are decoded with Gson here, unlike xUtils, which uses
        // its own loaders for types such as JSONObject, byte[] and File.
        return GSON.fromJson(text, type);
    }

    /** T of Callback.CommonCallback&lt;T&gt; as bound by the callback's class; null if left raw. */
    static Type resultType(Class<?> callbackClass) {
        Type t = find(callbackClass, new HashMap<TypeVariable<?>, Type>());
        return t instanceof TypeVariable ? null : t;
    }

    private static Type find(Type type, Map<TypeVariable<?>, Type> outer) {
        Class<?> raw;
        Map<TypeVariable<?>, Type> env = new HashMap<>();
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            raw = (Class<?>) pt.getRawType();
            TypeVariable<?>[] vars = raw.getTypeParameters();
            Type[] args = pt.getActualTypeArguments();
            for (int i = 0; i < vars.length; i++) {
                Type arg = args[i];
                env.put(vars[i], outer.containsKey(arg) ? outer.get(arg) : arg);
            }
        } else if (type instanceof Class) {
            raw = (Class<?>) type;
        } else {
            return null;
        }
        if (raw == Callback.CommonCallback.class) {
            TypeVariable<?> t = raw.getTypeParameters()[0];
            return env.containsKey(t) ? env.get(t) : t;
        }
        for (Type itf : raw.getGenericInterfaces()) {
            Type found = find(itf, env);
            if (found != null) {
                return found;
            }
        }
        return raw.getGenericSuperclass() == null ? null : find(raw.getGenericSuperclass(), env);
    }

    private static String read(InputStream in, String contentType) throws IOException {
        if (in == null) {
            return null;
        }
        String charset = "UTF-8";
        int i = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        if (i >= 0) {
            charset = contentType.substring(i + 8).split(";")[0].trim().replace("\"", "");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString(charset);
        } finally {
            in.close();
        }
    }

    private void deliver(final Object result, final Throwable error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                try {
                    if (error != null) {
                        Log.w(TAG, method + " " + params.getUri() + " failed: " + error);
                        callback.onError(error, false);
                    } else {
                        try {
                            callback.onSuccess((T) result);
                        } catch (Throwable e) {
                            Log.w(TAG, "onSuccess threw", e);
                            callback.onError(e, true);
                        }
                    }
                } finally {
                    callback.onFinished();
                }
            }
        });
    }
}
