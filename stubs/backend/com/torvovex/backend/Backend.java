// Stands in for the app's backend servers (the *.example hosts the code calls: coupon lists and
// promo categories, commission config, update check and APK, users, orders, ranking, red codes,
// the share report, coupon pictures, and the coupon-conversion plug-in's jar and endpoint).
// Test scope. A JDK HttpServer on 127.0.0.1 that the app reaches only through the JVM's standard
// HTTP proxy setting; it answers from data.json (see Store). Endpoints whose requests are coded
// with the maker's RSA key (ads, ad reports, push payloads) are not served (404).
package com.torvovex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public final class Backend {
    /**
     * Shared through system properties, because Robolectric loads this class once per sandbox
     * class loader: the first loader starts the one server of the JVM, later ones reuse it.
     */
    public static final String PORT = "torvovex.backend.port";
    public static final String PUB = "torvovex.backend.pub";
    public static final String PRIV = "torvovex.backend.priv";
    public static final String UNSERVED = "torvovex.backend.unserved";

    private static final String[] LISTS = {"open.api.example", "api.coupons.example", "coupon-api.example"};
    private static final Pattern PIC = Pattern.compile("/pic/(\\d+)_(\\d+)x(\\d+)\\.png");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static Store store;

    private Backend() {
    }

    /** Starts the server once per JVM, points the JVM's HTTP proxy at it and returns its port. */
    public static synchronized int start() {
        synchronized (System.getProperties()) {
            String port = System.getProperty(PORT);
            if (port == null) {
                try {
                    store = new Store();
                    final HttpServer server = serve(Backend::handle, Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "backend");
                        t.setDaemon(true);
                        return t;
                    }));
                    port = String.valueOf(server.getAddress().getPort());
                    System.setProperty(PORT, port);
                } catch (IOException | InterruptedException e) {
                    throw new IllegalStateException("backend: " + e, e);
                }
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("http.nonProxyHosts", "");
            return Integer.parseInt(port);
        }
    }

    /**
     * A server on a free loopback port answering every path with handler (on executor, or the
     * dispatcher thread when null), started from a daemon thread so its dispatcher thread is a
     * daemon too.
     */
    public static HttpServer serve(HttpHandler handler, Executor executor) throws IOException, InterruptedException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.setExecutor(executor);
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return server;
    }

    /** Base64 X.509 public key of the conversion plug-in stand-in's key pair (made once per JVM). */
    public static String publicKey() {
        return keys()[0];
    }

    private static String[] keys() {
        synchronized (System.getProperties()) {
            if (System.getProperty(PUB) == null || System.getProperty(PRIV) == null) {
                try {
                    KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
                    gen.initialize(1024);
                    KeyPair pair = gen.generateKeyPair();
                    System.setProperty(PUB, Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
                    System.setProperty(PRIV, Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return new String[]{System.getProperty(PUB), System.getProperty(PRIV)};
        }
    }

    /**
     * Counts the requests it does not serve (the RSA-coded ad endpoints) in a system property,
     * "count last-request", so tests in any class loader can see that one was sent.
     */
    private static void unserved(String request) {
        synchronized (System.getProperties()) {
            String last = System.getProperty(UNSERVED, "0");
            System.setProperty(UNSERVED, (Integer.parseInt(last.split(" ")[0]) + 1) + " " + request);
        }
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            Map<String, String> p = new LinkedHashMap<>();
            form(uri.getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod())) {
                form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            }
            Object out = route(ex.getRequestMethod(), host, uri.getPath(), p);
            if (out == null) {
                unserved(ex.getRequestMethod() + " " + uri + " " + p.keySet() + " from=" + p.get("from"));
                code = 404;
                type = "text/plain; charset=utf-8";
                body = ("not served: " + ex.getRequestMethod() + " " + uri).getBytes(StandardCharsets.UTF_8);
            } else if (out instanceof Object[]) { // {content type, bytes}
                type = (String) ((Object[]) out)[0];
                body = (byte[]) ((Object[]) out)[1];
            } else {
                body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            System.err.println("backend: " + ex.getRequestURI() + ": " + e);
        }
        if (Boolean.getBoolean("torvovex.backend.log")) {
            System.out.println("backend: " + code + " " + ex.getRequestMethod() + " " + ex.getRequestURI());
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The answer: a JSON-able object, {content type, bytes}, or null (404). */
    private static Object route(String method, String host, String path, Map<String, String> p) throws Exception {
        boolean lists = on(host, LISTS);
        int size = "open.api.example".equals(host) ? 40 : 20; // as SubFunctionFragment / the list screens page
        switch (method + " " + path) {
            case "GET /api.php":
                return lists ? store.list(p, size) : null;
            case "GET /api.php/index/Promo/index":
                return lists ? store.promo(p, size) : null;
            case "GET /api.php/index/index/search":
                return lists ? store.search(p, size) : null;
            case "GET /api.php/index/Promo/cats":
                return lists ? store.cats(p.get("act")) : null;
            case "POST /api.php/Config/info":
                return on(host, "coupon-api.example", "api.example")
                        ? obj("state", true, "data", store.data.get("config")) : null;
            case "POST /api.php/Software/index":
                return on(host, "api.example", "software.example")
                        ? store.update(p.get("version"), md5(apk()), apkUrl()) : null;
            case "POST /api.php/User/getuser":
                return on(host, "api.example") ? store.getUser(p.get("account")) : null;
            case "POST /api.php/User/reg":
                return on(host, "api.example") ? store.register(p) : null;
            case "POST /api.php/User/bindsuperior":
                return on(host, "api.example") ? store.bind(p.get("clientweixinnumber"), p.get("code")) : null;
            case "POST /api.php/User/daymoney":
                return on(host, "api.example") ? store.dayMoney() : null;
            case "POST /api.php/Order/getuserorder":
                return on(host, "api.example") ? store.orderList(p, 20) : null;
            case "POST /api.php/Order/add":
                return on(host, "coupon-api.example") ? store.addOrder(p.get("account"), p.get("ordernum")) : null;
            case "POST /api.php/Order/gethotaccount":
                return on(host, "api.example") ? store.hotAccounts() : null;
            case "POST /api.php/red/getcode":
                return on(host, "service.example", "red.backend.example") ? store.redCode(p.get("codetype")) : null;
            case "GET /api.php/Torch/share":
                return on(host, "api.example") ? obj("state", !Store.empty(p.get("uwx"))) : null;
            case "GET /api.php/Clip/jar":
                return on(host, "coupon-api.example") ? clipJar() : null;
            case "POST /api.php/Clip/convert":
            case "POST /api.php/Clip/convert2":
                return on(host, "coupon-api.example") ? convert(p.get("data")) : null;
            default:
                break;
        }
        if ("GET".equals(method) && on(host, "api.example")
                && path.equals("/download/rebateCat_" + store.release() + ".apk")) {
            return new Object[]{"application/vnd.android.package-archive", apk()};
        }
        Matcher m = PIC.matcher(path);
        if ("GET".equals(method) && on(host, "img.coupons.example") && m.matches() && store.coupon(m.group(1)) != null) {
            return new Object[]{"image/png", png(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))};
        }
        return null;
    }

    /** Decrypts the body made by EncryptCommonParamsBuilder / RsaUtil and looks the coupon up. */
    private static Object convert(String data) throws Exception {
        if (data == null) {
            return obj("state", false, "msg", "no data");
        }
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(keys()[1])));
        byte[] in = Base64.getMimeDecoder().decode(data.trim());
        int block = key.getModulus().bitLength() / 8; // RsaUtil encrypts 117-byte chunks into 128-byte blocks
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int off = 0; off < in.length; off += block) {
            plain.write(cipher.doFinal(in, off, Math.min(block, in.length - off)));
        }
        return store.convert(JsonParser.parseString(plain.toString("UTF-8")).getAsJsonObject());
    }

    // ---- files it serves ----

    private static String apkUrl() {
        return "http://api.example/download/rebateCat_" + store.release() + ".apk";
    }

    /** The update package: 4 KiB made from the release version, the same on every call. */
    private static byte[] apk() {
        byte[] head = ("TorvoVex update package " + store.release() + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] out = Arrays.copyOf(head, 4096);
        byte[] rest = new byte[out.length - head.length];
        new Random(store.release().hashCode()).nextBytes(rest);
        System.arraycopy(rest, 0, out, head.length, rest.length);
        return out;
    }

    /** A jar holding the stand-in plug-in class, as Jar2Manager downloads it. */
    private static Object clipJar() throws IOException {
        InputStream in = Backend.class.getClassLoader().getResourceAsStream("com/common/cliplib/clip/Clip.class");
        if (in == null) {
            return null;
        }
        Manifest mf = new Manifest();
        mf.getMainAttributes().putValue("Manifest-Version", "1.0");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes, mf)) {
            jar.putNextEntry(new JarEntry("com/common/cliplib/clip/Clip.class"));
            jar.write(read(in));
            jar.closeEntry();
        }
        return new Object[]{"application/java-archive", bytes.toByteArray()};
    }

    /** A PNG of one colour derived from the coupon id, w x h capped at 260. */
    private static byte[] png(String id, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(Math.max(1, Math.min(w, 260)), Math.max(1, Math.min(h, 260)),
                BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(((id.hashCode() & 0x7fffffff) % 997) * 0.618034f % 1f, 0.45f, 0.92f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    private static boolean on(String host, String... hosts) {
        return Arrays.asList(hosts).contains(host);
    }

    /** Adds the pairs of an application/x-www-form-urlencoded text (UTF-8); later values win. */
    private static void form(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = s.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }
}
