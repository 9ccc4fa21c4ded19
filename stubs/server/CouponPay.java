package server;

/*
 * Part of the API server stand-in (see ApiServer): the Coupon/* and Pay/* endpoints (free and bought
 * coupons, their codes, the Alipay order string, payment results and refunds), written from the app's
 * callers (CouponService, PayService via OrderRequests, PaymentActivity, ChargebackActivity).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import server.ApiServer.Fail;
import server.ApiServer.Req;
import server.Store.CouponCode;
import server.Store.CouponOrder;
import server.Store.User;

import static server.Store.dbl;
import static server.Store.n;
import static server.Store.s;

class CouponPay {
    private static KeyPair keys;

    static void register(ApiServer server) {
        final Store st = server.store;

        server.on("Coupon/GetCouponList", r -> {
            List<JsonObject> coupons = new ArrayList<JsonObject>();
            User u = r.i("ListType", 0) == 1 ? st.need(r) : st.current(r);
            for (JsonObject c : st.list("coupons")) {
                if (n(c, "CouponStatus") != 1 || expired(c)) continue;
                boolean inArea = false, ofFavourite = false;
                for (JsonElement id : c.getAsJsonArray("ShopIds")) {
                    JsonObject shop = st.shop(id.getAsString());
                    inArea |= shop != null && st.inArea(shop, r.p("AreaId"));
                    ofFavourite |= u != null && u.collected.contains(id.getAsString());
                }
                if (inArea && (r.i("ListType", 0) != 1 || ofFavourite)) coupons.add(c);
            }
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonObject c : coupons) items.add(listItem(st, r, c, nearest(st, c, r)));
            return Store.page(items, r.i("PageIndex", 1), r.i("PageSize", 15));
        });

        server.on("Coupon/GetCouponDetail", r -> {
            JsonObject c = needCoupon(st, r.p("CouponId"));
            User u = st.current(r);
            JsonObject d = couponBase(st, r, c, nearest(st, c, r));
            d.addProperty("ObtainType", n(c, "ObtainType"));
            CouponOrder got = null;
            if (u != null) for (CouponOrder o : st.couponOrders) if (o.UserId.equals(u.UserId) && o.CouponId.equals(s(c, "CouponId")) && o.paid) got = o;
            boolean free = dbl(c, "Price") <= 0;
            d.addProperty("ObtainStatus", free && got != null ? 2 : st.couponStock.get(s(c, "CouponId")) <= 0 ? 3 : 1);
            d.addProperty("CouponCode", got != null && !got.codes.isEmpty() ? got.codes.get(0).CouponCode : "");
            return d;
        });

        server.on("Coupon/ObtainCoupon", r -> {
            User u = st.need(r);
            JsonObject c = usable(st, r.p("CouponId"));
            if (dbl(c, "Price") > 0) throw new Fail("This coupon has to be bought.");
            for (CouponOrder o : st.couponOrders) {
                if (o.UserId.equals(u.UserId) && o.CouponId.equals(s(c, "CouponId"))) throw new Fail("You already have this coupon.", "60002");
            }
            if (st.couponStock.get(s(c, "CouponId")) <= 0) throw new Fail("This coupon is sold out.");
            CouponOrder o = newOrder(st, u, c, 1);
            pay(st, u, o);
            JsonObject d = new JsonObject();
            d.addProperty("CouponId", o.CouponId);
            d.addProperty("CouponCode", o.codes.get(0).CouponCode);
            d.addProperty("ShopId", c.getAsJsonArray("ShopIds").get(0).getAsString());
            return d;
        });

        server.on("Coupon/BuyCoupon", r -> {
            User u = st.need(r);
            JsonObject c = usable(st, r.p("CouponId"));
            int number = r.i("Number", 0);
            if (dbl(c, "Price") <= 0) throw new Fail("This coupon is free; obtain it instead.");
            if (number < 1 || number > 99) throw new Fail("Please buy 1 to 99 coupons.");
            if (st.couponStock.get(s(c, "CouponId")) < number) throw new Fail("Not enough coupons are left.");
            CouponOrder o = newOrder(st, u, c, number);
            JsonObject d = new JsonObject();
            d.addProperty("TradeNO", o.TradeNO);
            d.addProperty("OrderId", o.OrderId);
            return d;
        });

        server.on("Coupon/GetMyCouponList", r -> {
            User u = st.need(r);
            int type = r.i("ListType", 1);
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (int k = st.couponOrders.size() - 1; k >= 0; k--) {
                CouponOrder o = st.couponOrders.get(k);
                if (!o.UserId.equals(u.UserId)) continue;
                JsonObject c = st.find("coupons", "CouponId", o.CouponId);
                int count = 0, status = 1;
                if (type == 4) {
                    if (o.paid) continue;
                    count = o.Number;
                    status = 4;
                } else {
                    if (!o.paid) continue;
                    for (CouponCode code : o.codes) {
                        if ((type == 1 && code.CouponStatus == 1) || (type == 2 && code.CouponStatus == 3) || (type == 3 && code.CouponStatus == 3)
                                || (type == 5 && (code.CouponStatus == 5 || code.CouponStatus == 6))) count++;
                        if (type == 5 && code.CouponStatus == 6) status = 6;
                        else if (type == 5 && status != 6) status = 5;
                    }
                    if (type == 1 && expired(c)) status = 2;
                    if (type == 2 || type == 3) status = 3;
                }
                if (count == 0) continue;
                JsonObject item = listItem(st, r, c, st.shop(c.getAsJsonArray("ShopIds").get(0).getAsString()));
                item.addProperty("OrderId", o.OrderId);
                item.addProperty("TradeNO", o.TradeNO);
                item.addProperty("OrderTime", o.OrderTime);
                item.addProperty("Number", count);
                item.addProperty("Price", o.Price);
                item.addProperty("CouponStatus", status);
                item.addProperty("UserId", u.UserId);
                if (!o.codes.isEmpty()) item.addProperty("CouponCode", o.codes.get(0).CouponCode);
                items.add(item);
            }
            return Store.page(items, r.i("PageIndex", 1), r.i("PageSize", 15));
        });

        server.on("Coupon/GetMyCouponDetail", r -> {
            User u = st.need(r);
            CouponOrder o = null;
            for (CouponOrder x : st.couponOrders) {
                if (x.UserId.equals(u.UserId) && (x.OrderId.equals(r.p("OrderId")) || (r.p("OrderId").isEmpty() && x.CouponId.equals(r.p("CouponId"))))) o = x;
            }
            if (o == null) throw new Fail("This coupon order was not found.");
            JsonObject c = st.find("coupons", "CouponId", o.CouponId);
            JsonObject d = couponBase(st, r, c, st.shop(c.getAsJsonArray("ShopIds").get(0).getAsString()));
            d.addProperty("OrderId", o.OrderId);
            d.addProperty("TicketId", o.CouponId);
            d.addProperty("TradeNO", o.TradeNO);
            d.addProperty("OrderTime", o.OrderTime);
            d.addProperty("Price", o.Price);
            JsonArray codes = new JsonArray();
            for (CouponCode code : o.codes) {
                JsonObject x = new JsonObject();
                x.addProperty("ConponDetailId", code.ConponDetailId);
                x.addProperty("CouponCode", code.CouponCode);
                x.addProperty("CouponStatus", code.CouponStatus);
                codes.add(x);
            }
            d.add("CouponList", codes);
            d.addProperty("CouponCode", o.codes.isEmpty() ? "" : o.codes.get(0).CouponCode);
            d.addProperty("UsedDate", o.codes.isEmpty() ? "" : o.codes.get(0).UsedDate);
            return d;
        });

        server.on("Coupon/GetUsableCoupon", r -> {
            User u = st.current(r);
            JsonObject d = new JsonObject();
            d.addProperty("IsLogon", u == null ? 0 : 1);
            d.addProperty("IsShopCollect", u != null && u.collected.contains(r.p("ShopId")) ? 1 : 0);
            JsonArray list = new JsonArray();
            if (u != null) {
                for (JsonObject c : st.couponsOfShop(r.p("ShopId"))) {
                    int used = 0, left = 0;
                    for (CouponOrder o : st.couponOrders) {
                        if (!o.UserId.equals(u.UserId) || !o.CouponId.equals(s(c, "CouponId")) || !o.paid) continue;
                        for (CouponCode code : o.codes) {
                            if (code.CouponStatus == 1) left++;
                            if (code.CouponStatus == 3) used++;
                        }
                    }
                    if (left == 0 || expired(c)) continue;
                    JsonObject sub = new JsonObject();
                    sub.addProperty("CouponId", s(c, "CouponId"));
                    sub.addProperty("CouponName", s(c, "CouponName"));
                    sub.addProperty("UsedNum", used);
                    sub.addProperty("RemainNum", left);
                    list.add(sub);
                }
            }
            d.add("CouponList", list);
            return d;
        });

        // ---- Pay ----

        server.on("Pay/OrderSign2", r -> {
            User u = st.need(r);
            CouponOrder o = order(st, u, r.p("OutTradeNO"));
            if (o.paid) throw new Fail("This order is already paid.");
            String total = SysShop.money(o.Price * o.Number);
            if (!r.p("TotalFee").isEmpty() && Math.abs(Double.parseDouble(r.p("TotalFee")) - o.Price * o.Number) > 0.005) {
                throw new Fail("The amount does not match the order.");
            }
            JsonObject pay = st.seed.getAsJsonObject("payment");
            JsonObject d = new JsonObject();
            d.addProperty("InputCharset", "utf-8");
            d.addProperty("Body", r.p("Body").isEmpty() ? o.TradeNO : r.p("Body"));
            d.addProperty("ItBPay", "30m");
            d.addProperty("NotifyUrl", r.url("Pay/OrderPayNotify"));
            d.addProperty("OutTradeNO", o.OrderId);
            d.addProperty("Partner", s(pay, "Partner"));
            d.addProperty("PaymentType", "1");
            d.addProperty("Seller", s(pay, "Seller"));
            d.addProperty("Service", "mobile.securitypay.pay");
            d.addProperty("Subject", s(st.find("coupons", "CouponId", o.CouponId), "CouponName"));
            d.addProperty("TotalFee", total);
            String unsigned = "_input_charset=\"utf-8\"&body=\"" + s(d, "Body") + "\"&it_b_pay=\"30m\"&notify_url=\"" + s(d, "NotifyUrl")
                    + "\"&out_trade_no=\"" + o.OrderId + "\"&partner=\"" + s(pay, "Partner") + "\"&payment_type=\"1\"&seller_id=\"" + s(pay, "Seller")
                    + "\"&service=\"mobile.securitypay.pay\"&subject=\"" + s(d, "Subject") + "\"&total_fee=\"" + total + "\"";
            d.addProperty("Sign", sign(unsigned));
            d.addProperty("SignType", "RSA");
            return d;
        });

        server.on("Pay/OrderPayNotify", r -> {
            User u = st.current(r);
            CouponOrder o = null;
            for (CouponOrder x : st.couponOrders) if (x.OrderId.equals(r.p("OrderId")) && (u == null || x.UserId.equals(u.UserId))) o = x;
            if (o == null) throw new Fail("This order was not found.");
            o.payResult = r.p("ResultStatus");
            if ("1".equals(r.p("Status")) && !o.paid) pay(st, st.users.get(o.UserId), o);
            JsonArray codes = new JsonArray();
            if (o.paid) for (CouponCode c : o.codes) codes.add(c.CouponCode);
            JsonObject d = new JsonObject();
            d.add("ConponCode", codes);
            return d;
        });

        server.on("Pay/ApplyRefund", r -> {
            User u = st.need(r);
            CouponOrder o = order(st, u, r.p("OrderId"));
            int number = r.i("Number", 0);
            List<CouponCode> unused = new ArrayList<CouponCode>();
            for (CouponCode c : o.codes) if (c.CouponStatus == 1) unused.add(c);
            if (!o.paid || o.Price <= 0) throw new Fail("This order can't be refunded.");
            if (number < 1 || number > unused.size()) throw new Fail("You can refund 1 to " + unused.size() + " coupons of this order.");
            for (CouponCode c : unused.subList(0, number)) {
                c.CouponStatus = 6;
                c.ApplyTime = Store.now();
            }
            st.message(u, "Refund requested", "Your refund of " + number + " coupon(s), " + SysShop.money(o.Price * number) + " yuan, is being reviewed.", 14, "");
            return "";
        });

        server.on("Pay/OrderRefundDetail", r -> {
            User u = st.need(r);
            for (CouponOrder o : st.couponOrders) {
                if (!o.UserId.equals(u.UserId)) continue;
                for (CouponCode c : o.codes) {
                    if (!c.ConponDetailId.equals(r.p("CouponDetailId"))) continue;
                    if (c.CouponStatus != 5 && c.CouponStatus != 6) throw new Fail("This coupon has no refund.");
                    JsonObject d = new JsonObject();
                    d.addProperty("Status", c.CouponStatus == 5 ? 1 : c.AuditTime.isEmpty() ? 0 : 2);
                    d.addProperty("TotalMoney", SysShop.money(o.Price));
                    d.addProperty("ReturnAccount", u.Mobile.isEmpty() ? u.UserAccount : u.Mobile);
                    d.addProperty("ApplyTime", c.ApplyTime);
                    d.addProperty("AuditTime", c.AuditTime);
                    d.addProperty("RefundTime", c.RefundTime);
                    return d;
                }
            }
            throw new Fail("This coupon was not found.");
        });
    }

    private static JsonObject needCoupon(Store st, String id) throws Fail {
        JsonObject c = st.find("coupons", "CouponId", id);
        if (c == null) throw new Fail("This coupon was not found.");
        return c;
    }

    private static JsonObject usable(Store st, String id) throws Fail {
        JsonObject c = needCoupon(st, id);
        if (n(c, "CouponStatus") != 1 || n(c, "ObtainType") != 1 || expired(c)) throw new Fail("This coupon can't be obtained now.");
        return c;
    }

    static boolean expired(JsonObject c) {
        Date end = Store.parse(s(c, "ExpireDate"));
        return end != null && end.getTime() < System.currentTimeMillis();
    }

    private static CouponOrder order(Store st, User u, String orderId) throws Fail {
        for (CouponOrder o : st.couponOrders) if (o.OrderId.equals(orderId) && o.UserId.equals(u.UserId)) return o;
        throw new Fail("This order was not found.");
    }

    /** A coupon order of the user; its coupons are taken from the stock at once. */
    private static CouponOrder newOrder(Store st, User u, JsonObject c, int number) {
        CouponOrder o = new CouponOrder();
        o.OrderId = st.id();
        o.TradeNO = Store.now().replaceAll("\\D", "") + st.digits(4);
        o.UserId = u.UserId;
        o.CouponId = s(c, "CouponId");
        o.Number = number;
        o.Price = dbl(c, "Price");
        o.OrderTime = Store.now();
        st.couponStock.put(o.CouponId, st.couponStock.get(o.CouponId) - number);
        st.couponOrders.add(o);
        return o;
    }

    /** Marks the order paid and makes its coupon codes (status 1 unused). */
    private static void pay(Store st, User u, CouponOrder o) {
        o.paid = true;
        for (int k = 0; k < o.Number; k++) {
            CouponCode code = new CouponCode();
            code.ConponDetailId = st.id();
            code.CouponCode = st.digits(12);
            o.codes.add(code);
        }
        String name = s(st.find("coupons", "CouponId", o.CouponId), "CouponName");
        st.message(u, "Coupon received", "You received " + o.Number + " x " + name + ".", 12,
                "{\"CouponId\":\"" + o.CouponId + "\",\"OrderId\":\"" + o.OrderId + "\"}");
    }

    /** The coupon's shop nearest the request's position (the first one without a position). */
    private static JsonObject nearest(Store st, JsonObject c, Req r) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement id : c.getAsJsonArray("ShopIds")) {
            JsonObject shop = st.shop(id.getAsString());
            if (shop == null || !st.inArea(shop, r.p("AreaId"))) continue;
            double dist = Store.distance(r.d("Latitude"), r.d("Longitude"), dbl(shop, "Latitude"), dbl(shop, "Longitude"));
            if (best == null || dist < bestDistance) {
                best = shop;
                bestDistance = dist;
            }
        }
        return best != null ? best : st.shop(c.getAsJsonArray("ShopIds").get(0).getAsString());
    }

    /** CouponListDataModel of a coupon at a shop. */
    private static JsonObject listItem(Store st, Req r, JsonObject c, JsonObject shop) {
        JsonObject o = new JsonObject();
        o.addProperty("CouponId", s(c, "CouponId"));
        o.addProperty("CouponName", s(c, "CouponName"));
        o.addProperty("CouponThumbnailImage", r.url(s(c, "CouponThumbnailImage")));
        o.addProperty("CouponSourceImage", r.url(s(c, "CouponSourceImage")));
        o.addProperty("ValidDate", s(c, "ValidDate"));
        o.addProperty("ExpireDate", s(c, "ExpireDate"));
        o.addProperty("ShopId", s(shop, "ShopId"));
        o.addProperty("ShopName", s(shop, "ShopName"));
        o.addProperty("CouponType", dbl(c, "Price") > 0 ? "1" : "0");
        o.addProperty("CouponFlag", dbl(c, "Price") > 0 ? 1 : 0);
        o.addProperty("Price", dbl(c, "Price"));
        o.addProperty("RemainNum", st.couponStock.get(s(c, "CouponId")));
        o.addProperty("CouponNum", String.valueOf(st.couponStock.get(s(c, "CouponId"))));
        o.addProperty("CouponStatus", n(c, "CouponStatus"));
        return o;
    }

    /** CouponDetailModel fields of a coupon at a shop. */
    private static JsonObject couponBase(Store st, Req r, JsonObject c, JsonObject shop) {
        JsonObject d = new JsonObject();
        d.addProperty("CouponId", s(c, "CouponId"));
        d.addProperty("CouponName", s(c, "CouponName"));
        d.addProperty("CouponSourceImage", r.url(s(c, "CouponSourceImage")));
        d.add("CouponDetail", c.getAsJsonArray("CouponDetail").deepCopy());
        d.addProperty("Price", dbl(c, "Price"));
        d.addProperty("Denomination", dbl(c, "Denomination"));
        d.addProperty("Quantity", st.couponStock.get(s(c, "CouponId")));
        d.addProperty("ValidDate", s(c, "ValidDate"));
        d.addProperty("ExpireDate", s(c, "ExpireDate"));
        d.addProperty("CouponStatus", expired(c) ? 2 : n(c, "CouponStatus"));
        d.addProperty("ShopId", s(shop, "ShopId"));
        d.addProperty("ShopName", s(shop, "ShopName"));
        d.addProperty("ShopAddress", s(shop, "Address"));
        return d;
    }

    /** The RSA (SHA1withRSA, Base64) signature of the order string, with a key pair this server makes once. */
    private static String sign(String text) {
        try {
            if (keys == null) {
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
                gen.initialize(1024);
                keys = gen.generateKeyPair();
            }
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initSign(keys.getPrivate());
            sig.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sig.sign());
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
