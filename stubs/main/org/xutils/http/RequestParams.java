// Stand-in for xUtils 3 (org.xutils): RequestParams, written from the app's callers.
// The declared non-static fields of a subclass are parameters named after the field; they are
// taken into the parameter list once (before the ParamsBuilder runs, or when a parameter is
// removed / the list cleared), so the builder's changes are what is sent.
package org.xutils.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.ParamsBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestParams {

    static final class Param {
        final String name;
        final Object value;

        Param(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    private String uri;
    private ParamsBuilder builder;
    private String[] signs;
    private String[] cacheKeys;
    private final List<Param> params = new ArrayList<>();
    private String bodyContent;
    private boolean fieldsTaken;
    private boolean built;

    public RequestParams(String uri) {
        this(uri, null, null, null);
    }

    public RequestParams(String uri, ParamsBuilder builder, String[] signs, String[] cacheKeys) {
        this.uri = uri;
        this.builder = builder;
        this.signs = signs;
        this.cacheKeys = cacheKeys;
    }

    public String getUri() {
        return uri;
    }

    public synchronized void addParameter(String name, Object value) {
        if (name != null && value != null) {
            params.add(new Param(name, value));
        }
    }

    public synchronized void removeParameter(String name) {
        takeFields();
        for (Iterator<Param> it = params.iterator(); it.hasNext(); ) {
            if (it.next().name.equals(name)) {
                it.remove();
            }
        }
    }

    public synchronized void clearParams() {
        takeFields();
        params.clear();
        bodyContent = null;
    }

    public synchronized void setBodyContent(String content) {
        this.bodyContent = content;
    }

    synchronized String getBodyContent() {
        return bodyContent;
    }

    /** The current parameters as one JSON object (numbers and booleans stay JSON values). */
    public synchronized String toJSONString() {
        Gson gson = new Gson();
        JsonObject json = new JsonObject();
        for (Param p : current()) {
            json.add(p.name, gson.toJsonTree(p.value));
        }
        return json.toString();
    }

    /** For logs: the uri with the current parameters (and the body, if set); builds nothing. */
    @Override
    public synchronized String toString() {
        String s = appendQuery(uri, encode(current()));
        return bodyContent == null ? s : s + " body: " + bodyContent;
    }

    /**
     * Runs once per params object, just before it is sent: fields into the list, then with
     * {@code @HttpRequest} uri = builder.buildUri(..) (builder from the annotation), then
     * buildParams and buildSign.
     */
    synchronized void prepare() throws Throwable {
        if (built) {
            return;
        }
        built = true;
        takeFields();
        HttpRequest request = getClass().getAnnotation(HttpRequest.class);
        if (request != null) {
            signs = request.signs();
            cacheKeys = request.cacheKeys();
            if (request.builder() != ParamsBuilder.class) {
                builder = request.builder().newInstance();
                uri = builder.buildUri(this, request);
            } else {
                uri = request.path().isEmpty() ? request.host() : request.host() + "/" + request.path();
            }
        }
        if (builder != null) {
            builder.buildParams(this);
            builder.buildSign(this, signs);
        }
    }

    ParamsBuilder getBuilder() {
        return builder;
    }

    /** Url-encoded "a=1&b=2": the query of a GET, the form body of a POST. */
    synchronized String encoded() {
        return encode(params);
    }

    static String appendQuery(String uri, String query) {
        if (query.isEmpty()) {
            return uri;
        }
        if (uri.indexOf('?') < 0) {
            return uri + "?" + query;
        }
        return uri.endsWith("?") || uri.endsWith("&") ? uri + query : uri + "&" + query;
    }

    private void takeFields() {
        if (!fieldsTaken) {
            fieldsTaken = true;
            params.addAll(0, fieldParams());
        }
    }

    private List<Param> current() {
        if (fieldsTaken) {
            return params;
        }
        List<Param> all = fieldParams();
        all.addAll(params);
        return all;
    }

    private List<Param> fieldParams() {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = getClass(); c != null && c != RequestParams.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        List<Param> list = new ArrayList<>();
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object value = f.get(this);
                    if (value != null) {
                        list.add(new Param(f.getName(), value));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return list;
    }

    private static String encode(List<Param> list) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Param p : list) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(p.value), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
