package server;

/*
 * Data of the API server stand-in (see ApiServer): the seed of stubs/server/seed.json (or the file the
 * system property pmh.server.seed names) and, in memory, what requests change: users, sessions, verify
 * codes, orders, saved dish menus, coupon orders, member cards, points, gifts, messages, push devices and logs.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {
    final JsonObject seed;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> sessions = new HashMap<String, String>();
    final Map<String, Code> codes = new HashMap<String, Code>();
    final List<Order> orders = new ArrayList<Order>();
    final List<JsonObject> dishMenus = new ArrayList<JsonObject>();
    final List<CouponOrder> couponOrders = new ArrayList<CouponOrder>();
    final List<Card> cards = new ArrayList<Card>();
    final List<Message> messages = new ArrayList<Message>();
    final Map<String, String> devices = new HashMap<String, String>();
    final Map<String, Integer> couponStock = new HashMap<String, Integer>();
    final Map<String, Integer> giftStock = new HashMap<String, Integer>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final List<String> logs = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 20001;

    static class User {
        String UserId, UserAccount = "", Mobile = "", RealName = "", UserImage = "";
        int Sex = 1, CurrentPoint, IsConfirmAddCard = 1, WeiboType;
        transient String password, weiboAccount;
        transient boolean passwordSet;
        transient String cardReadTime = "1970-01-01 00:00:00";
        transient final List<String> collected = new ArrayList<String>();
        transient final List<JsonObject> points = new ArrayList<JsonObject>();
        transient final List<JsonObject> gifts = new ArrayList<JsonObject>();
        transient final java.util.Map<String, String> addresses = new java.util.LinkedHashMap<String, String>();
    }

    static class Code {
        String mobile, code, type;
        long made;
    }

    static class Order {
        String OnlineOrderId, OrderNum, OrderToken, UserId, ShopId, ArriveTime, PeopleNum, Mobile, RealName, Remark, CreatedOn;
        int OrderProperty, IsNeedRoom, UserSex;
        String OrderStatus = "1", VerifyCode = "";
        boolean deleted;
        JsonArray dishes = new JsonArray();
    }

    static class CouponOrder {
        String OrderId, TradeNO, UserId, CouponId, OrderTime, payResult = "";
        int Number;
        double Price;
        boolean paid;
        final List<CouponCode> codes = new ArrayList<CouponCode>();
    }

    static class CouponCode {
        String ConponDetailId, CouponCode, UsedDate = "", ApplyTime = "", AuditTime = "", RefundTime = "";
        int CouponStatus = 1;
    }

    static class Card {
        String MemberCardId, CardTypeId, UserId, Mobile, CardNum, MemberName, CardLevel = "", Score = "0", CreatedOn, ValidDate, addedOn;
        double Money;
        int ApplicationStatus = 1;
        JsonArray trades = new JsonArray();
    }

    static class Message {
        String MessageId, UserId, Title, Content, CreatedOn, ActionData = "";
        int IsRead, Action;
        boolean IsPushMessage = true;
        transient boolean delivered, deleted;
    }

    static Store load() {
        String path = System.getProperty("pmh.server.seed", "stubs/server/seed.json");
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            return new Store(JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed data " + Paths.get(path).toAbsolutePath(), e);
        }
    }

    Store(JsonObject seed) {
        this.seed = seed;
        dishMenus.addAll(list("dishMenus"));
        for (JsonObject c : list("coupons")) couponStock.put(s(c, "CouponId"), c.get("Quantity").getAsInt());
        for (JsonObject g : list("gifts")) giftStock.put(s(g, "GiftId"), g.get("Quantity").getAsInt());
        for (JsonObject u : list("users")) {
            User user = newUser(s(u, "UserAccount"), s(u, "Mobile"), s(u, "Password"));
            users.remove(user.UserId);
            user.UserId = s(u, "UserId");
            user.RealName = s(u, "RealName");
            user.Sex = u.get("Sex").getAsInt();
            users.put(user.UserId, user);
            addPoints(user, u.get("CurrentPoint").getAsInt(), "Opening balance");
        }
        for (JsonObject m : list("memberCards")) {
            Card c = new Card();
            c.MemberCardId = s(m, "MemberCardId");
            c.CardTypeId = s(m, "CardTypeId");
            c.Mobile = s(m, "Mobile");
            c.CardNum = s(m, "CardNum");
            c.MemberName = s(m, "MemberName");
            c.Money = m.get("Money").getAsDouble();
            c.Score = s(m, "Score");
            c.CardLevel = s(m, "CardLevel");
            c.CreatedOn = s(m, "CreatedOn");
            c.ValidDate = s(m, "ValidDate");
            c.trades = m.getAsJsonArray("Trades");
            cards.add(c);
        }
    }

    // ---- seed access ----

    List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (seed.has(name)) for (JsonElement e : seed.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject find(String list, String key, String value) {
        for (JsonObject o : list(list)) if (s(o, key).equals(value)) return o;
        return null;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int n(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double dbl(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    /** A copy of the named fields of a seed object. */
    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k).deepCopy());
        return o;
    }

    JsonObject shop(String shopId) {
        return find("shops", "ShopId", shopId);
    }

    JsonObject scopeOf(JsonObject shop) {
        return find("scopes", "ScopeId", s(shop, "ScopeId"));
    }

    /** The district of a shop (the area of its scope). */
    String districtOf(JsonObject shop) {
        return s(scopeOf(shop), "AreaId");
    }

    String cityOf(JsonObject shop) {
        return s(find("areas", "AreaId", districtOf(shop)), "ParentId");
    }

    /** Whether the shop lies in the area: a city, district or scope id (or a prefix of its scope id); "" is everywhere. */
    boolean inArea(JsonObject shop, String areaId) {
        if (areaId == null || areaId.isEmpty()) return true;
        return areaId.equals(cityOf(shop)) || areaId.equals(districtOf(shop)) || s(shop, "ScopeId").startsWith(areaId);
    }

    JsonObject dish(String shopId, String dishId) {
        for (JsonObject d : list("dishes")) if (s(d, "ShopId").equals(shopId) && s(d, "DishId").equals(dishId)) return d;
        return null;
    }

    JsonObject portion(JsonObject dish, String portionsId) {
        JsonObject def = null;
        for (JsonElement e : dish.getAsJsonArray("Portions")) {
            JsonObject p = e.getAsJsonObject();
            if (s(p, "PortionsId").equals(portionsId)) return p;
            if (def == null || n(p, "IsDefault") == 1) def = p;
        }
        return def;
    }

    JsonObject cooking(String shopId, String cookingId) {
        for (JsonObject t : list("cookingTypes")) {
            if (!s(t, "ShopId").equals(shopId)) continue;
            for (JsonElement e : t.getAsJsonArray("Cookings")) if (s(e.getAsJsonObject(), "CookingId").equals(cookingId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The cookings of an order line's CookingId: the ids as the app sends them, each followed by a comma ("712," or "721,722,"). */
    List<JsonObject> cookings(String shopId, String cookingIds) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String id : cookingIds.split(",")) {
            JsonObject c = cooking(shopId, id.trim());
            if (c != null) out.add(c);
        }
        return out;
    }

    List<JsonObject> couponsOfShop(String shopId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : list("coupons")) for (JsonElement id : c.getAsJsonArray("ShopIds")) if (id.getAsString().equals(shopId)) out.add(c);
        return out;
    }

    // ---- users and sessions ----

    User newUser(String account, String mobile, String password) {
        User u = new User();
        u.UserId = String.valueOf(nextId++);
        u.UserAccount = account == null ? "" : account;
        u.Mobile = mobile == null ? "" : mobile;
        u.password = password;
        u.passwordSet = password != null && !password.isEmpty();
        users.put(u.UserId, u);
        return u;
    }

    User byAccountOrMobile(String name) {
        if (name == null || name.isEmpty()) return null;
        for (User u : users.values()) if (name.equals(u.UserAccount) || name.equals(u.Mobile)) return u;
        return null;
    }

    User byMobile(String mobile) {
        for (User u : users.values()) if (!mobile.isEmpty() && mobile.equals(u.Mobile)) return u;
        return null;
    }

    /** The user of the request's session cookie, or null. */
    User current(ApiServer.Req r) {
        String id = r.sessionId == null ? null : sessions.get(r.sessionId);
        return id == null ? null : users.get(id);
    }

    User need(ApiServer.Req r) throws ApiServer.Fail {
        User u = current(r);
        if (u == null) throw ApiServer.Fail.login();
        return u;
    }

    /** Opens a session for the user and sets its cookie on the answer (one cookie, no '=' in the value). */
    void login(ApiServer.Req r, User u) {
        if (r.sessionId != null) sessions.remove(r.sessionId);
        String sid = hex(16);
        sessions.put(sid, u.UserId);
        r.sessionId = sid;
        r.setCookie = ApiServer.COOKIE + "=" + sid + "; Path=/";
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String id() {
        return String.valueOf(nextId++);
    }

    // ---- verify codes ----

    Code makeCode(String mobile, String type) {
        Code c = new Code();
        c.mobile = mobile;
        c.type = type;
        c.code = digits(4);
        c.made = System.currentTimeMillis();
        codes.put(mobile, c);
        return c;
    }

    /** Checks the code last made for the mobile (valid 30 minutes); a used code is dropped. */
    void checkCode(String mobile, String code, boolean use) throws ApiServer.Fail {
        Code c = codes.get(mobile);
        if (mobile.isEmpty() || code.isEmpty() || c == null || !c.code.equals(code) || System.currentTimeMillis() - c.made > 30 * 60000L) {
            throw new ApiServer.Fail("The verification code is wrong or has expired.");
        }
        if (use) codes.remove(mobile);
    }

    // ---- points and messages ----

    void addPoints(User u, int points, String name) {
        u.CurrentPoint += points;
        JsonObject row = new JsonObject();
        row.addProperty("Name", name);
        row.addProperty("OperTime", now());
        row.addProperty("Point", String.valueOf(points));
        u.points.add(0, row);
    }

    Message message(User u, String title, String content, int action, String actionData) {
        Message m = new Message();
        m.MessageId = id();
        m.UserId = u.UserId;
        m.Title = title;
        m.Content = content;
        m.Action = action;
        m.ActionData = actionData;
        m.CreatedOn = now();
        messages.add(m);
        return m;
    }

    // ---- formats ----

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Date parse(String time) {
        try {
            return new SimpleDateFormat(time.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(time);
        } catch (Exception e) {
            return null;
        }
    }

    /** Distance in metres between two positions; 0 when either is unknown. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        if ((lat1 == 0 && lng1 == 0) || (lat2 == 0 && lng2 == 0)) return 0;
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(2 * r * Math.asin(Math.sqrt(a)));
    }

    /** One page (1-based) of a list. */
    static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        int size = pageSize <= 0 ? 15 : pageSize;
        int from = Math.max(0, (Math.max(1, pageIndex) - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
