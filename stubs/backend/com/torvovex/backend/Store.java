// Stands in for the data side of the app's backend servers (the *.example hosts): coupons, promo
// categories, commission config, release, users, orders, ranking and red codes, read from
// data.json (a class-path resource next to this class). Queries filter, sort and page that data;
// users registered through User/reg live in memory for the life of the JVM.
package com.torvovex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern PASSWORD = Pattern.compile("([￥¥€])([A-Za-z0-9]{6,20})\\1");
    private static final Pattern ITEM_ID = Pattern.compile("[?&]id=(\\d+)");
    private static final Pattern COUPON_ID = Pattern.compile("[?&]e=(\\w+)");

    final JsonObject data;
    private final List<JsonObject> coupons = new ArrayList<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();

    Store() {
        InputStream in = Store.class.getResourceAsStream("data.json");
        if (in == null) {
            throw new IllegalStateException("com/torvovex/backend/data.json is not on the class path"
                    + " (stubs/backend must also be a test resource directory)");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            coupons.add(e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            users.put(e.getAsJsonObject().get("account").getAsString(), e.getAsJsonObject().deepCopy());
        }
    }

    // ---- coupons ----

    /** api.php: cat, dstate (1 = any), order=couponcount (coupon value, high first). */
    Map<String, Object> list(Map<String, String> p, int size) {
        int cat = num(p.get("cat"), 0);
        List<JsonObject> hits = filter(c -> (cat == 0 || i(c, "cat") == cat) && dstate(c, p));
        if ("couponcount".equals(p.get("order"))) {
            hits.sort(Comparator.comparing((JsonObject c) -> new BigDecimal(s(c, "couponcount"))).reversed());
        }
        return page(hits, num(p.get("page"), 1), size);
    }

    /** index/Promo/index: act, cat (a promo category k), q (title contains). */
    Map<String, Object> promo(Map<String, String> p, int size) {
        String act = p.get("act"), q = p.get("q");
        int cat = num(p.get("cat"), 0);
        return page(filter(c -> (empty(act) || inAct(c, act))
                && (cat == 0 || i(c, "pcat") == cat) && (empty(q) || s(c, "title").contains(q))),
                num(p.get("page"), 1), size);
    }

    /** index/index/search: keyword (title contains, required), cat, dstate. */
    Map<String, Object> search(Map<String, String> p, int size) {
        String kw = p.get("keyword");
        int cat = num(p.get("cat"), 0);
        return page(filter(c -> !empty(kw) && s(c, "title").contains(kw)
                && (cat == 0 || i(c, "cat") == cat) && dstate(c, p)), num(p.get("page"), 1), size);
    }

    /** index/Promo/cats: the promo categories that hold coupons of the act, in table order. */
    Map<String, Object> cats(String act) {
        List<JsonElement> list = new ArrayList<>();
        if (!empty(act) && data.getAsJsonArray("acts").contains(new JsonPrimitive(act))) {
            for (JsonElement k : data.getAsJsonArray("promoCats")) {
                int id = Integer.parseInt(s(k.getAsJsonObject(), "k"));
                if (!filter(c -> inAct(c, act) && i(c, "pcat") == id).isEmpty()) {
                    list.add(k);
                }
            }
        }
        return Backend.obj("state", !list.isEmpty(), "act", act, "catList", list);
    }

    JsonObject coupon(String id) {
        for (JsonObject c : coupons) {
            if (s(c, "id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** Clip/convert: params {url} (an item page) or {coupon} (a password or a link). */
    Map<String, Object> convert(JsonObject p) {
        JsonObject c = p.has("url") ? byLink(p.get("url").getAsString())
                : p.has("coupon") ? byText(p.get("coupon").getAsString()) : null;
        if (c == null) {
            return Backend.obj("state", true, "msg", "fail");
        }
        return Backend.obj("state", true, "msg", "ok", "data", Backend.obj("itemId", s(c, "itemId"),
                "newcoupon", s(c, "newtkl"), "longurl", s(c, "longurl"),
                "newurl", "http://s.coupons.example/" + s(c, "id"), "title", s(c, "title"),
                "commission", c.get("commission").getAsBigDecimal()));
    }

    private JsonObject byText(String text) {
        Matcher m = PASSWORD.matcher(text);
        if (m.find()) {
            for (JsonObject c : coupons) {
                Matcher t = PASSWORD.matcher(s(c, "tkl"));
                if (t.find() && t.group(2).equals(m.group(2))) {
                    return c;
                }
            }
            return null;
        }
        return byLink(text);
    }

    private JsonObject byLink(String link) {
        String id = null;
        for (Matcher m = ITEM_ID.matcher(link); m.find(); ) {
            id = m.group(1); // the last one: the id path may wrap a whole item url once more
        }
        if (id != null) {
            for (JsonObject c : coupons) {
                if (s(c, "itemId").equals(id) || s(c, "id").equals(id)) {
                    return c;
                }
            }
            return null;
        }
        Matcher m = COUPON_ID.matcher(link);
        return m.find() && link.contains("uland.taobao.com/") ? coupon(m.group(1)) : null;
    }

    private List<JsonObject> filter(Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : coupons) {
            if (test.test(c)) {
                out.add(c);
            }
        }
        return out;
    }

    private static boolean inAct(JsonObject c, String act) {
        return c.getAsJsonArray("acts").contains(new JsonPrimitive(act));
    }

    private static boolean dstate(JsonObject c, Map<String, String> p) {
        int d = num(p.get("dstate"), 1);
        return d == 1 || (c.has("dstate") ? i(c, "dstate") : 1) == d;
    }

    /** {state, total, data}: page n (from 1) of the hits, an empty data list past the end. */
    private static Map<String, Object> page(List<JsonObject> hits, int page, int size) {
        List<Object> rows = new ArrayList<>();
        for (int k = (Math.max(page, 1) - 1) * size; k < hits.size() && rows.size() < size; k++) {
            JsonObject c = hits.get(k);
            BigDecimal old = c.get("oldprice").getAsBigDecimal();
            rows.add(Backend.obj("id", s(c, "id"), "title", s(c, "title"), "pic", s(c, "pic"),
                    "longurl", c.has("hideurl") ? "" : s(c, "longurl"), "couponcount", s(c, "couponcount"),
                    "price", old.subtract(new BigDecimal(s(c, "couponcount"))), "oldprice", old));
        }
        return Backend.obj("state", true, "total", hits.size(), "data", rows);
    }

    // ---- release ----

    /** Software/index: the release when it is newer than the sent version, else state false. */
    Map<String, Object> update(String version, String md5, String path) {
        JsonObject r = data.getAsJsonObject("release");
        if (compare(s(r, "version"), version == null ? "" : version) <= 0) {
            return Backend.obj("state", false);
        }
        return Backend.obj("state", true, "data", Backend.obj("version_code", s(r, "version"),
                "force_update", i(r, "force_update"), "md5", md5, "path", path));
    }

    String release() {
        return s(data.getAsJsonObject("release"), "version");
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int d = Integer.compare(k < x.length ? num(x[k], 0) : 0, k < y.length ? num(y[k], 0) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    // ---- users and orders ----

    synchronized Map<String, Object> getUser(String account) {
        JsonObject u = account == null ? null : users.get(account);
        return u == null ? Backend.obj("state", false, "msg", "用户不存在") : Backend.obj("state", true, "data", view(u));
    }

    /** User/reg: a new account is created from the newUser template; a known one is refused. */
    synchronized Map<String, Object> register(Map<String, String> p) {
        String account = p.get("account");
        if (empty(account)) {
            return Backend.obj("state", false, "msg", "缺少账号");
        }
        if (users.containsKey(account)) {
            return Backend.obj("state", false, "msg", "账号已注册");
        }
        int id = 0;
        for (JsonObject u : users.values()) {
            id = Math.max(id, i(u, "id"));
        }
        id++;
        JsonObject u = data.getAsJsonObject("newUser").deepCopy();
        u.addProperty("id", id);
        u.addProperty("account", account);
        u.addProperty("clientweixinnumber", empty(p.get("clientweixinnumber")) ? account : p.get("clientweixinnumber"));
        u.addProperty("registration_id", p.containsKey("registration_id") ? p.get("registration_id") : "");
        u.addProperty("channel", p.containsKey("channel") ? p.get("channel") : "");
        u.addProperty("code", "TV" + id);
        u.addProperty("novicecode", "NV" + id);
        u.addProperty("ctime", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(TIME));
        users.put(account, u);
        return Backend.obj("state", true, "data", view(u));
    }

    /** User/bindsuperior: clientweixinnumber binds under the user whose invite code is code. */
    synchronized Map<String, Object> bind(String wx, String code) {
        JsonObject me = null, boss = null;
        for (JsonObject u : users.values()) {
            if (s(u, "account").equals(wx) || s(u, "clientweixinnumber").equals(wx)) {
                me = u;
            }
            if (s(u, "code").equals(code)) {
                boss = u;
            }
        }
        if (me == null || empty(wx)) {
            return Backend.obj("state", false, "msg", "用户不存在");
        }
        if (boss == null || boss == me) {
            return Backend.obj("state", false, "msg", "邀请码无效");
        }
        if (!s(me, "superior").isEmpty()) {
            return Backend.obj("state", false, "msg", "已绑定上级");
        }
        me.addProperty("superior", code);
        me.addProperty("superiorcode", code);
        return Backend.obj("state", true, "data", view(me));
    }

    /** A user as UserInfo, with ordernum and orderprice counted from the orders. */
    private JsonObject view(JsonObject u) {
        JsonObject v = u.deepCopy();
        int n = 0;
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject o : orders(s(u, "account"))) {
            n++;
            if (!"已失效".equals(s(o, "status"))) {
                sum = sum.add(new BigDecimal(s(o, "commission")));
            }
        }
        v.addProperty("ordernum", n);
        v.addProperty("orderprice", sum.intValue());
        return v;
    }

    private List<JsonObject> orders(String account) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray list = data.getAsJsonObject("orders").getAsJsonArray(account);
        if (list != null) {
            for (JsonElement e : list) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Order/getuserorder: ordertime 1 today, 2 yesterday, 7 the last 7 days (else all); newest first. */
    synchronized Map<String, Object> orderList(Map<String, String> p, int size) {
        String account = p.get("account");
        if (empty(account) || !users.containsKey(account)) {
            return Backend.obj("state", false, "msg", "用户不存在");
        }
        int when = num(p.get("ordertime"), 0), type = num(p.get("ordertype"), 0);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : orders(account)) {
            int ago = i(o, "daysAgo");
            boolean inTime = when == 1 ? ago == 0 : when == 2 ? ago == 1 : when == 7 ? ago < 7 : true;
            if (inTime && (type == 0 || i(o, "type") == type)) {
                hits.add(o);
            }
        }
        hits.sort(Comparator.comparing((JsonObject o) -> at(o)).reversed());
        List<Object> rows = new ArrayList<>();
        for (int k = (Math.max(num(p.get("page"), 1), 1) - 1) * size; k < hits.size() && rows.size() < size; k++) {
            JsonObject o = hits.get(k);
            JsonObject c = coupon(s(o, "coupon")); // none for an order synced from its number alone
            rows.add(Backend.obj("ordernum", s(o, "ordernum"), "title", c == null ? "" : s(c, "title"),
                    "price", c == null ? "0.00" : c.get("oldprice").getAsBigDecimal().subtract(new BigDecimal(s(c, "couponcount"))).toPlainString(),
                    "commission", s(o, "commission"), "createtime", at(o).format(TIME), "status", s(o, "status")));
        }
        return Backend.obj("state", true, "data", Backend.obj("total", hits.size(), "orderlist", rows));
    }

    /**
     * Order/add: an order number the user copied is filed under the account as synced today; its
     * item and commission stay unknown until the order is settled.
     */
    synchronized Map<String, Object> addOrder(String account, String ordernum) {
        if (empty(account) || !users.containsKey(account) || empty(ordernum)) {
            return Backend.obj("state", false, "msg", "用户不存在");
        }
        for (JsonObject o : orders(account)) {
            if (s(o, "ordernum").equals(ordernum)) {
                return Backend.obj("state", false, "msg", "订单已存在");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("ordernum", ordernum);
        o.addProperty("daysAgo", 0);
        o.addProperty("time", LocalTime.now().truncatedTo(ChronoUnit.SECONDS).toString());
        o.addProperty("status", "已同步");
        o.addProperty("type", 1);
        o.addProperty("commission", "0.00");
        JsonObject orders = data.getAsJsonObject("orders");
        if (!orders.has(account)) {
            orders.add(account, new JsonArray());
        }
        orders.getAsJsonArray(account).add(o);
        return Backend.obj("state", true, "msg", "ok");
    }

    /** Order/gethotaccount: users by their orders of the last 7 days, most first. */
    synchronized Map<String, Object> hotAccounts() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject u : users.values()) {
            int n = 0;
            for (JsonObject o : orders(s(u, "account"))) {
                n += i(o, "daysAgo") < 7 ? 1 : 0;
            }
            if (n > 0) {
                rows.add(Backend.obj("nickname", s(u, "nickname"), "ordernum", n));
            }
        }
        rows.sort(Comparator.comparing((Map<String, Object> r) -> (Integer) r.get("ordernum")).reversed());
        return Backend.obj("state", true, "data", Backend.obj("list", rows));
    }

    /** User/daymoney: today's rows, the highest amount first. */
    Map<String, Object> dayMoney() {
        List<JsonObject> today = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("dayMoney")) {
            if (i(e.getAsJsonObject(), "daysAgo") == 0) {
                today.add(e.getAsJsonObject());
            }
        }
        today.sort(Comparator.comparing((JsonObject r) -> new BigDecimal(s(r, "money"))).reversed());
        List<Object> rows = new ArrayList<>();
        for (JsonObject r : today) {
            rows.add(Backend.obj("nickname", s(r, "nickname"), "money", s(r, "money"), "time", at(r).format(TIME)));
        }
        return Backend.obj("state", true, "data", rows);
    }

    /** red/getcode: the code of the day for the codetype (1 lookups, 2 share), and minclicktotal. */
    Map<String, Object> redCode(String codetype) {
        JsonObject red = data.getAsJsonObject("redCode");
        JsonArray codes = codetype == null ? null : red.getAsJsonObject("codes").getAsJsonArray(codetype);
        if (codes == null || codes.size() == 0) {
            return Backend.obj("state", false, "msg", "fail");
        }
        String code = codes.get((int) (LocalDate.now().toEpochDay() % codes.size())).getAsString();
        return Backend.obj("state", true, "msg", "ok",
                "data", Backend.obj("minclicktotal", i(red, "minclicktotal"), "code", code));
    }

    /**
     * The date-time of a row with daysAgo and time. Today's times are scaled into the part of the
     * day that has passed (same order, never later than now).
     */
    private static LocalDateTime at(JsonObject row) {
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        int ago = i(row, "daysAgo");
        long sec = LocalTime.parse(s(row, "time")).toSecondOfDay();
        if (ago == 0) {
            sec = sec * now.toLocalTime().toSecondOfDay() / 86400;
        }
        return now.toLocalDate().minusDays(ago).atStartOfDay().plusSeconds(sec);
    }

    // ---- helpers ----

    static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static int i(JsonObject o, String k) {
        return o.get(k).getAsInt();
    }

    static int num(String v, int def) {
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean empty(String v) {
        return v == null || v.isEmpty();
    }
}
