/*
 * Registers handlers on an ApiServer that answer from the shared Store: reference lists, home and
 * splash content, version and app info, logs, generated images, shop search and detail, opening
 * times, coupons, member cards and dish search. Each handler reads request parameters through Req,
 * filters or looks up seeded JSON rows and user state in the Store, and returns a JSON object, an
 * HTML Page, or a Fail when a required input is missing or unknown. The three shop-list endpoints
 * pass their matches to shopList, which builds one item per shop, sorts by distance only when a
 * position is given, and returns one page.
 */
package server;

/*
 * Part of the API server stand-in (see ApiServer): the Sys/*, Common/Log/*, Shop/* and Search/* endpoints
 * and the files it serves (uploaded photos, images), written from the app's callers (StartupService,
 * HomeService, BaseDataService, AppInfoService, MessageTransmitter, ShopService, ShopBookService,
 * ShopCouponService, MemberCardService, DishService).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import server.ApiServer.Fail;
import server.ApiServer.Page;
import server.ApiServer.Req;
import server.Store.Card;
import server.Store.User;

import static server.Store.n;
import static server.Store.pick;
import static server.Store.s;

class SysShop {
    static void register(ApiServer server) {
        final Store st = server.store;

        // The seed doesn't change while the server runs: an app that synced since it started gets no rows again.
        final String loaded = Store.now().substring(0, 10);
        server.on("Sys/GetBaseData3", r -> {
            JsonObject d = new JsonObject();
            JsonArray areas = new JsonArray();
            boolean changed = r.p("LastTime").compareTo(loaded) < 0;
            for (JsonObject a : changed ? st.list("areas") : new ArrayList<JsonObject>()) {
                JsonObject o = pick(a, "AreaId", "AreaName", "AreaPinyin", "IsHotCity", "OrderBy");
                if (!o.has("IsHotCity")) o.addProperty("IsHotCity", 0);
                if (!o.has("OrderBy")) o.addProperty("OrderBy", 0);
                o.addProperty("StatusCode", 1);
                areas.add(o);
            }
            JsonArray trades = new JsonArray();
            for (JsonObject t : changed ? st.list("trades") : new ArrayList<JsonObject>()) {
                JsonObject o = pick(t, "TradeId", "TradeName", "OrderBy");
                o.addProperty("StatusCode", 1);
                trades.add(o);
            }
            JsonArray scopes = new JsonArray();
            for (JsonObject c : changed ? st.list("scopes") : new ArrayList<JsonObject>()) {
                JsonObject o = pick(c, "ScopeId", "ScopeName", "IsHotScope", "OrderBy");
                o.addProperty("StatusCode", 1);
                scopes.add(o);
            }
            d.add("AreaList", areas);
            d.add("TradeList", trades);
            d.add("ScopeList", scopes);
            d.addProperty("ServerCurrentTime", Store.now().substring(0, 10));
            return d;
        });

        server.on("Sys/GetHomeData", r -> {
            JsonObject home = null;
            for (JsonObject h : st.list("home")) {
                if (s(h, "AreaId").equals(r.p("AreaId")) || (home == null && s(h, "AreaId").isEmpty())) home = h;
            }
            JsonObject d = new JsonObject();
            d.add("SchemeItems", home == null ? new JsonArray() : urls(r, home.getAsJsonArray("SchemeItems").deepCopy()));
            d.add("MarqueeList", home == null ? new JsonArray() : urls(r, home.getAsJsonArray("MarqueeList").deepCopy()));
            List<JsonElement> acts = new ArrayList<JsonElement>();
            if (home != null) for (JsonElement e : urls(r, home.getAsJsonArray("ActivityList").deepCopy())) acts.add(e);
            d.add("ActivityList", ApiServer.GSON.toJsonTree(Store.page(acts, r.i("PageIndex", 1), r.i("PageSize", 15))));
            return d;
        });

        server.on("Sys/GetLoadingImgs", r -> {
            JsonObject d = new JsonObject();
            String now = Store.now();
            for (JsonObject img : st.list("splash")) {
                if (s(img, "StartTime").compareTo(now) <= 0 && now.compareTo(s(img, "EndTime")) < 0) {
                    JsonObject o = pick(img, "StartTime", "EndTime");
                    String res = r.p("resolution");
                    String url = s(img, "ImgUrl");
                    o.addProperty("ImgUrl", r.url(res.isEmpty() ? url : url.replaceAll("_\\d+_\\d+", "_" + res)));
                    o.addProperty("IsImgChanged", 1);
                    d.add("ImgItem", o);
                    break;
                }
            }
            if (!d.has("ImgItem")) d.addProperty("ImgItem", "");
            return d;
        });

        server.on("Sys/CheckVersion", r -> {
            JsonObject v = st.seed.getAsJsonObject("version");
            JsonObject d = new JsonObject();
            if (newer(s(v, "VersionNo"), r.p("VersionNo"))) {
                JsonObject o = pick(v, "VersionNo", "VersionRequest", "ShowDialog", "AppSize", "Details");
                o.addProperty("DownloadUrl", r.url(s(v, "DownloadUrl")));
                d.add("VersionInfo", o);
            } else {
                d.add("VersionInfo", new JsonObject());
            }
            return d;
        });

        server.on("Sys/GetAppList", r -> {
            JsonArray apps = new JsonArray();
            for (JsonObject a : st.list("apps")) if (!s(a, "AppSign").equals(r.p("AppSign"))) apps.add(app(r, a));
            JsonObject d = new JsonObject();
            d.add("AppList", apps);
            return d;
        });

        server.on("Sys/GetAppInfo", r -> {
            JsonObject a = st.find("apps", "AppSign", r.p("AppSign").isEmpty() ? "PMH" : r.p("AppSign"));
            if (a == null) throw new Fail("Unknown application.");
            JsonObject d = new JsonObject();
            d.add("AppInfo", app(r, a));
            return d;
        });

        server.on("Sys/RecordFeedback", r -> {
            if (r.p("Content").isEmpty()) throw new Fail("Please write your feedback.");
            st.logs.add("feedback " + r.p("TerminalSign") + " " + r.p("ContactInfo") + ": " + r.p("Content"));
            return "Thank you for your feedback.";
        });

        server.on("Sys/BindPushDevice", r -> {
            String device = r.p("DeviceId").isEmpty() ? r.p("ClientToken") : r.p("DeviceId");
            if (device.isEmpty()) throw new Fail("No device id.");
            User u = st.current(r);
            st.devices.put(device, u == null ? "" : u.UserId);
            return "";
        });

        // Common/Log/RecrodAppLogs and CheckConfigUpdate: form field "content" = Base64 of the gzipped JSON.
        server.on("log/*", r -> {
            String json = r.p("content");
            try {
                byte[] raw = Base64.getDecoder().decode(json);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(raw));
                byte[] buf = new byte[4096];
                for (int k; (k = in.read(buf)) > 0; ) out.write(buf, 0, k);
                json = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // not packed: kept as sent
            }
            st.logs.add(r.action + " " + json);
            JsonObject d = new JsonObject();
            if (r.action.equalsIgnoreCase("CheckConfigUpdate")) d.addProperty("ConfigUpdate", "No");
            return d;
        });

        // Uploaded files, and for every image URL under img/ (shops, dishes, banners, the splash...) a plain image.
        server.on("files/*", r -> {
            byte[] f = st.files.get(r.action);
            Page p = new Page();
            p.type = "image/png";
            p.body = f != null ? f : image(r.area + "/" + r.action);
            if (f == null && r.area.equalsIgnoreCase("files")) {
                p.httpStatus = 404;
                p.body = new byte[0];
            }
            return p;
        });

        // ---- Shop ----

        server.on("Shop/GetList4", r -> {
            String keyword = r.p("Keyword").toLowerCase();
            String trade = r.p("TradeId");
            int service = r.i("ServiceType", 0);
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject shop : st.list("shops")) {
                if (!st.inArea(shop, r.p("AreaId"))) continue;
                if (!trade.isEmpty() && !s(shop, "TradeId").startsWith(trade)) continue;
                if (!keyword.isEmpty() && !(s(shop, "ShopName") + "|" + s(shop, "Address") + "|" + tradeName(st, shop) + "|" + s(shop, "Cuisine")
                        + "|" + s(shop, "SpecialDish")).toLowerCase().contains(keyword)) continue;
                if (service == 1 && n(shop, "SupportOrder") != 1) continue;
                if (service == 4 && n(shop, "SupportSelfOrder") != 1) continue;
                if (service == 6 && st.couponsOfShop(s(shop, "ShopId")).isEmpty()) continue;
                if (service == 7 && n(shop, "SupportCard") != 1) continue;
                found.add(shop);
            }
            return shopList(st, r, found);
        });

        server.on("Shop/GetPointShopList", r -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject shop : st.list("shops")) {
                if (st.inArea(shop, r.p("AreaId")) && shop.has("Activity")
                        && s(shop.getAsJsonObject("Activity"), "PointActivityId").equals(r.p("PointActivityId"))) found.add(shop);
            }
            return shopList(st, r, found);
        });

        server.on("Shop/GetChainShopList2", r -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            JsonObject coupon = st.find("coupons", "CouponId", r.p("CouponID"));
            // ShopDetailActivity sends the shop's own district: the branches are those of its city
            JsonObject area = st.find("areas", "AreaId", r.p("AreaId"));
            String areaId = "district".equals(s(area, "Level")) ? s(area, "ParentId") : r.p("AreaId");
            for (JsonObject shop : st.list("shops")) {
                if (!st.inArea(shop, areaId)) continue;
                boolean ofCoupon = coupon != null && st.couponsOfShop(s(shop, "ShopId")).contains(coupon);
                if (ofCoupon || (coupon == null && s(shop, "MerchantId").equals(r.p("MerchantId")))) found.add(shop);
            }
            if (coupon == null && r.p("MerchantId").isEmpty()) throw new Fail("No merchant or coupon given.");
            return shopList(st, r, found);
        });

        server.on("Shop/GetShopDetail", r -> {
            JsonObject shop = needShop(st, r.p("ShopId"));
            User u = st.current(r);
            JsonObject d = pick(shop, "ShopId", "ShopName", "MerchantId", "Latitude", "Longitude", "SupportOrder", "IsShopOnline", "Telephone",
                    "Address", "AvgPrice", "SupportCard", "IsIntelligentDish", "DiscountTitle", "DiscountInfo", "ShopDesc", "SpecialDish", "Cuisine",
                    "ServiceInfo", "HasDiscount", "BookMoney", "TrafficInfo", "SupportSelfOrder", "ConsumptionPointDesc");
            JsonObject merchant = st.find("merchants", "MerchantId", s(shop, "MerchantId"));
            d.addProperty("MerchantName", s(merchant, "MerchantName"));
            d.addProperty("AreaId", st.districtOf(shop));
            d.addProperty("AreaName", s(st.find("areas", "AreaId", st.districtOf(shop)), "AreaName"));
            d.addProperty("ShopLogo", r.url(s(shop, "ShopLogo")));
            d.addProperty("SourceLogoPath", r.url(s(shop, "ShopLogo")));
            d.addProperty("OrderLogoPath", r.url(s(shop, "ShopLogo")));
            d.addProperty("TradeID", s(shop, "TradeId"));
            d.addProperty("TradeName", tradeName(st, shop));
            d.addProperty("ScopeID", s(shop, "ScopeId"));
            d.addProperty("ScopeName", s(st.scopeOf(shop), "ScopeName"));
            d.addProperty("Details", s(shop, "ShopDesc"));
            d.addProperty("StatusCode", 1);
            d.addProperty("Distance", Store.distance(r.d("Latitude"), r.d("Longitude"), shop.get("Latitude").getAsDouble(), shop.get("Longitude").getAsDouble()));
            int chain = 0;
            for (JsonObject o : st.list("shops")) if (s(o, "MerchantId").equals(s(shop, "MerchantId")) && st.cityOf(o).equals(st.cityOf(shop))) chain++;
            d.addProperty("ChainShopNum", chain - 1);
            d.addProperty("SupportTakeout", 0);
            d.addProperty("IsChooseSeats", 0);
            d.addProperty("HasDihes", hasDishes(st, s(shop, "ShopId")) ? 1 : 0);
            d.addProperty("HasSpecialDish", s(shop, "SpecialDish").isEmpty() ? 0 : 1);
            JsonArray coupons = couponSubs(st, s(shop, "ShopId"));
            d.add("CouponList", coupons);
            d.addProperty("CouponCount", coupons.size());
            d.addProperty("SpecialCouponCount", 0);
            d.addProperty("HasCoupon", coupons.size() > 0 ? 1 : 0);
            d.addProperty("OpenTimeStr", openTimeStr(shop));
            d.addProperty("OpenTime", openTimeStr(shop));
            Card card = cardAt(st, u, s(shop, "MerchantId"));
            d.addProperty("GetCard", n(shop, "SupportCard"));
            d.addProperty("HasObtained", card != null ? 1 : 0);
            d.addProperty("MemberCardId", card != null ? card.MemberCardId : "");
            d.addProperty("ShopCollectStatus", u != null && u.collected.contains(s(shop, "ShopId")) ? 1 : 0);
            d.addProperty("IsLogon", u != null ? 1 : 0);
            JsonArray acts = new JsonArray();
            if (shop.has("Activity")) {
                JsonObject a = pick(shop.getAsJsonObject("Activity"), "ActivityTitle", "ActivityDesc", "ValidDateDesc", "Point");
                a.addProperty("ShopId", s(shop, "ShopId"));
                a.addProperty("ActivityUrl", r.url("Shop/ActivityPage?ShopId=" + s(shop, "ShopId")));
                d.add("ActivityInfo", a);
                acts.add(a);
            }
            d.add("ActivityList", acts);
            return d;
        });

        server.on("Shop/GetShopMoreInfo", r -> {
            JsonObject shop = needShop(st, r.p("ShopId"));
            return s(shop, "MoreInfo") + "<p>" + s(shop, "Address") + "</p><p>" + s(shop, "Telephone") + "</p><p>" + openTimeStr(shop) + "</p>";
        });

        // The page the activity link of a shop opens: the activity and the shops that take part.
        server.on("Shop/ActivityPage", r -> {
            JsonObject shop = needShop(st, r.p("ShopId"));
            if (!shop.has("Activity")) throw new Fail("This restaurant has no activity.");
            JsonObject a = shop.getAsJsonObject("Activity");
            StringBuilder html = new StringBuilder("<h3>" + esc(s(a, "ActivityTitle")) + "</h3><p>" + esc(s(a, "ActivityDesc")) + "</p><p>"
                    + esc(s(a, "ValidDateDesc")) + "</p><ul>");
            for (JsonObject o : st.list("shops")) {
                if (o.has("Activity") && s(o.getAsJsonObject("Activity"), "PointActivityId").equals(s(a, "PointActivityId"))) {
                    html.append("<li>").append(esc(s(o, "ShopName"))).append(", ").append(esc(s(o, "Address"))).append("</li>");
                }
            }
            return Page.html(html.append("</ul>").toString());
        });

        server.on("Shop/GetShopOpenTimes", r -> {
            JsonObject shop = needShop(st, r.p("ShopId"));
            User u = st.current(r);
            JsonObject d = new JsonObject();
            JsonArray all = new JsonArray();
            all.add(periods(shop));
            JsonArray limitDays = new JsonArray();
            Calendar cal = Calendar.getInstance();
            for (int day = 0; day < 30; day++) {
                int weekday = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // 1 = Monday .. 7 = Sunday
                for (JsonElement closed : shop.getAsJsonArray("ClosedWeekdays")) {
                    if (closed.getAsInt() == weekday) {
                        limitDays.add(day);
                        all.add(new JsonArray());
                    }
                }
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            d.add("OpenTimeList", all);
            d.add("ChangeLimitDays", limitDays);
            d.add("CouponList", couponSubs(st, s(shop, "ShopId")));
            d.addProperty("ChartRoomDescription", s(shop, "ChartRoomDescription"));
            d.addProperty("IsChartRoom", s(shop, "IsChartRoom"));
            d.addProperty("ServerCurrentTime", Store.now());
            d.addProperty("IsShopCollect", u != null && u.collected.contains(s(shop, "ShopId")) ? 1 : 0);
            return d;
        });

        server.on("Shop/GetShopTableInfo", r -> {
            JsonObject shop = needShop(st, r.p("ShopId"));
            JsonObject d = new JsonObject();
            d.add("TableTypeInfoList", shop.getAsJsonArray("TableTypes").deepCopy());
            return d;
        });

        server.on("Shop/GetShopPreferential", r -> {
            JsonObject shop = needShop(st, r.p("ShopId"));
            JsonArray list = new JsonArray();
            for (JsonObject c : st.couponsOfShop(s(shop, "ShopId"))) {
                JsonObject o = new JsonObject();
                o.addProperty("CouponId", s(c, "CouponId"));
                o.addProperty("Title", s(c, "CouponName"));
                JsonArray lines = c.getAsJsonArray("CouponDetail");
                o.addProperty("Desc", lines.size() > 0 ? lines.get(0).getAsString() : "");
                o.addProperty("OtherDesc", "Worth " + money(c.get("Denomination").getAsDouble()) + " yuan");
                o.addProperty("ValidDateDesc", s(c, "ValidDate").substring(0, 10) + " to " + s(c, "ExpireDate").substring(0, 10));
                o.addProperty("ImageUrl", r.url(s(c, "CouponThumbnailImage")));
                o.addProperty("Price", money(c.get("Price").getAsDouble()));
                list.add(o);
            }
            if (!s(shop, "DiscountTitle").isEmpty()) {
                JsonObject o = new JsonObject();
                o.addProperty("CouponId", "");
                o.addProperty("Title", s(shop, "DiscountTitle"));
                o.addProperty("Desc", s(shop, "DiscountInfo"));
                list.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("preferentialList", list);
            return d;
        });

        server.on("Shop/GetCouponShowInfo", r -> {
            JsonObject c = st.find("coupons", "CouponId", r.p("CouponID"));
            if (c == null) {
                Page p = Page.html("<p>No such coupon.</p>");
                p.httpStatus = 404;
                return p;
            }
            StringBuilder html = new StringBuilder("<h3>" + esc(s(c, "CouponName")) + "</h3><ul>");
            for (JsonElement line : c.getAsJsonArray("CouponDetail")) html.append("<li>").append(esc(line.getAsString())).append("</li>");
            html.append("</ul><p>Valid ").append(s(c, "ValidDate").substring(0, 10)).append(" to ").append(s(c, "ExpireDate").substring(0, 10))
                    .append("</p><p>").append(st.couponStock.get(s(c, "CouponId"))).append(" left</p><p>Shops:</p><ul>");
            for (JsonElement id : c.getAsJsonArray("ShopIds")) html.append("<li>").append(esc(s(st.shop(id.getAsString()), "ShopName"))).append("</li>");
            return Page.html(html.append("</ul>").toString());
        });

        server.on("Shop/GetMemberCardList", r -> {
            User u = st.current(r);
            String exclude = "," + r.p("ExcludeMemberCardIds").replaceAll("[^0-9A-Za-z-]+", ",") + ",";
            JsonArray list = new JsonArray();
            for (JsonObject t : st.list("cardTypes")) {
                if (!s(t, "MerchantId").equals(r.p("MerchantId"))) continue;
                Card own = null;
                if (u != null) for (Card c : st.cards) if (u.UserId.equals(c.UserId) && c.CardTypeId.equals(s(t, "CardTypeId"))) own = c;
                if (own != null && exclude.contains("," + own.MemberCardId + ",")) continue;
                JsonObject o = pick(t, "CardTypeId", "CardTypeName", "CardDescription", "IsEcCard");
                o.addProperty("ApplicationStatus", own == null ? -1 : own.ApplicationStatus);
                o.addProperty("isObtaining", own != null && own.ApplicationStatus == 1 ? 0 : 1);
                o.addProperty("shopObtain", 0);
                list.add(o);
            }
            return list;
        });

        server.on("Shop/GetMemberCardInfo", r -> {
            User u = st.need(r);
            Card card = null;
            for (Card c : st.cards) {
                if (!u.UserId.equals(c.UserId)) continue;
                if (c.MemberCardId.equals(r.p("MemberCardId")) || (r.p("MemberCardId").isEmpty() && merchantOf(st, c).equals(r.p("MerchantId")))) card = c;
            }
            if (card == null) throw new Fail("This member card was not found.");
            return cardModel(st, u, card);
        });

        // ---- Search ----

        server.on("Search/DishSearch", r -> {
            String k = r.p("KeyWord").toLowerCase();
            JsonArray ids = new JsonArray();
            for (JsonObject dish : st.list("dishes")) {
                if (s(dish, "ShopId").equals(r.p("ShopId")) && !k.isEmpty()
                        && (s(dish, "DishName").toLowerCase().contains(k) || s(dish, "Pinyin").toLowerCase().contains(k))) ids.add(s(dish, "DishId"));
            }
            JsonObject d = new JsonObject();
            d.add("DishList", ids);
            return d;
        });
    }

    // ---- helpers shared with the other areas ----

    static JsonObject needShop(Store st, String shopId) throws Fail {
        JsonObject shop = st.shop(shopId);
        if (shop == null) throw new Fail("This restaurant was not found.");
        return shop;
    }

    /** {"ShopList":[ShopListViewModel]}: the shops sorted by distance from the given position, one page of them. */
    static JsonObject shopList(Store st, Req r, List<JsonObject> shops) {
        final double lat = r.d("Latitude"), lng = r.d("Longitude");
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject shop : shops) items.add(listItem(st, r, shop, lat, lng));
        if (lat != 0 || lng != 0) items.sort(Comparator.comparingDouble(o -> o.get("Distance").getAsDouble()));
        JsonObject d = new JsonObject();
        d.add("ShopList", ApiServer.GSON.toJsonTree(Store.page(items, r.i("PageIndex", 1), r.i("PageSize", 15))));
        return d;
    }

    static JsonObject listItem(Store st, Req r, JsonObject shop, double lat, double lng) {
        JsonObject o = pick(shop, "ShopId", "ShopName", "MerchantId", "Latitude", "Longitude", "TradeId", "ScopeId", "SupportOrder", "IsShopOnline",
                "Address", "BookMoney", "SupportSelfOrder", "HasDiscount", "SupportCard", "AvgPrice", "IsIntelligentDish");
        o.addProperty("MerchantName", s(st.find("merchants", "MerchantId", s(shop, "MerchantId")), "MerchantName"));
        o.addProperty("AreaId", st.districtOf(shop));
        o.addProperty("ShopLogo", r.url(s(shop, "ShopLogo")));
        o.addProperty("TradeName", tradeName(st, shop));
        o.addProperty("ScopeName", s(st.scopeOf(shop), "ScopeName"));
        List<String> kinds = new ArrayList<String>();
        if (n(shop, "SupportOrder") == 1) kinds.add("Order");
        if (n(shop, "SupportSelfOrder") == 1) kinds.add("SelfOrder");
        o.addProperty("SupportOrderType", String.join(",", kinds));
        o.addProperty("Distance", Store.distance(lat, lng, shop.get("Latitude").getAsDouble(), shop.get("Longitude").getAsDouble()));
        return o;
    }

    static String tradeName(Store st, JsonObject shop) {
        return s(st.find("trades", "TradeId", s(shop, "TradeId")), "TradeName");
    }

    static boolean hasDishes(Store st, String shopId) {
        for (JsonObject d : st.list("dishes")) if (s(d, "ShopId").equals(shopId)) return true;
        return false;
    }

    /** [CouponSubViewModel] of the shop's coupons: how many were handed out and how many remain. */
    static JsonArray couponSubs(Store st, String shopId) {
        JsonArray out = new JsonArray();
        for (JsonObject c : st.couponsOfShop(shopId)) {
            int used = 0;
            for (Store.CouponOrder o : st.couponOrders) if (o.CouponId.equals(s(c, "CouponId")) && o.paid) used += o.Number;
            JsonObject sub = new JsonObject();
            sub.addProperty("CouponId", s(c, "CouponId"));
            sub.addProperty("CouponName", s(c, "CouponName"));
            sub.addProperty("UsedNum", used);
            sub.addProperty("RemainNum", st.couponStock.get(s(c, "CouponId")));
            out.add(sub);
        }
        return out;
    }

    /** [{Name, TimePoint:["11:00","11:30",...]}] of the shop's open periods, one point each half hour. */
    static JsonArray periods(JsonObject shop) {
        JsonArray out = new JsonArray();
        for (JsonElement e : shop.getAsJsonArray("OpenTimes")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("Name", s(p, "Name"));
            JsonArray points = new JsonArray();
            for (int m = minutes(s(p, "From")); m <= minutes(s(p, "To")); m += 30) points.add(String.format("%02d:%02d", m / 60, m % 60));
            o.add("TimePoint", points);
            out.add(o);
        }
        return out;
    }

    static int minutes(String hhmm) {
        String[] t = hhmm.split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    static String openTimeStr(JsonObject shop) {
        List<String> parts = new ArrayList<String>();
        for (JsonElement e : shop.getAsJsonArray("OpenTimes")) parts.add(s(e.getAsJsonObject(), "From") + "-" + s(e.getAsJsonObject(), "To"));
        return String.join(", ", parts);
    }

    /** Whether a time lies in one of the shop's open periods on a day the shop opens. */
    static boolean isOpen(JsonObject shop, Date time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        int weekday = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        for (JsonElement closed : shop.getAsJsonArray("ClosedWeekdays")) if (closed.getAsInt() == weekday) return false;
        int m = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        for (JsonElement e : shop.getAsJsonArray("OpenTimes")) {
            if (m >= minutes(s(e.getAsJsonObject(), "From")) && m <= minutes(s(e.getAsJsonObject(), "To"))) return true;
        }
        return false;
    }

    static Card cardAt(Store st, User u, String merchantId) {
        if (u == null) return null;
        for (Card c : st.cards) if (u.UserId.equals(c.UserId) && merchantOf(st, c).equals(merchantId)) return c;
        return null;
    }

    static String merchantOf(Store st, Card c) {
        return s(st.find("cardTypes", "CardTypeId", c.CardTypeId), "MerchantId");
    }

    /** MemberCardDataModel of a card, with the merchant's first shop. */
    static JsonObject cardModel(Store st, User u, Card c) {
        JsonObject type = st.find("cardTypes", "CardTypeId", c.CardTypeId);
        JsonObject merchant = st.find("merchants", "MerchantId", s(type, "MerchantId"));
        JsonObject shop = st.find("shops", "MerchantId", s(type, "MerchantId"));
        JsonObject o = new JsonObject();
        o.addProperty("MemberCardId", c.MemberCardId);
        o.addProperty("CardName", s(type, "CardTypeName"));
        o.addProperty("CardTypeName", s(type, "CardTypeName"));
        o.addProperty("CardDescription", s(type, "CardDescription"));
        o.addProperty("Money", c.Money);
        o.addProperty("Score", c.Score);
        o.addProperty("CardNum", c.CardNum);
        o.addProperty("MemberName", c.MemberName);
        o.addProperty("CardLevel", c.CardLevel);
        o.addProperty("CreatedOn", c.CreatedOn);
        o.addProperty("ValidDate", c.ValidDate);
        o.addProperty("BackGroundImg", n(type, "BackGroundImg"));
        o.addProperty("IconUrl", n(type, "IconUrl"));
        o.addProperty("MerchantId", s(merchant, "MerchantId"));
        o.addProperty("MerchantName", s(merchant, "MerchantName"));
        o.addProperty("ShopId", s(shop, "ShopId"));
        o.addProperty("ShopName", s(shop, "ShopName"));
        o.addProperty("Address", s(shop, "Address"));
        o.addProperty("SupportOrder", s(shop, "SupportOrder"));
        o.addProperty("SupportSelfOrder", s(shop, "SupportSelfOrder"));
        int others = 0;
        for (Card x : st.cards) if (u.UserId.equals(x.UserId) && x != c) others++;
        o.addProperty("ExistsOtherMemberCard", others > 0 ? 1 : 0);
        return o;
    }

    static JsonObject app(Req r, JsonObject a) {
        JsonObject o = pick(a, "AppName", "AppSign", "VersionNo", "AppSize", "AppDetails");
        o.addProperty("AppLogoPath", r.url(s(a, "AppLogoPath")));
        o.addProperty("AppUrl", r.url(s(a, "AppUrl")));
        return o;
    }

    /** A 160x120 PNG in one colour taken from the image's path, so that items are told apart (no image files are kept). */
    static byte[] image(String path) {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Makes the ImageUrl of home items absolute (recursively). */
    static JsonArray urls(Req r, JsonArray items) {
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("ImageUrl")) o.addProperty("ImageUrl", r.url(s(o, "ImageUrl")));
            if (o.has("RowItems")) urls(r, o.getAsJsonArray("RowItems"));
            if (o.has("Action") && n(o, "Action") == 1) o.addProperty("ActionData", r.url(s(o, "ActionData")));
        }
        return items;
    }

    /** Whether version a is later than version b (dotted numbers). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
