package server;

/*
 * Part of the API server stand-in (see ApiServer): the Order/* endpoints (menus, bookings and dish orders,
 * saved dish menus, the member card calls under Order/), written from the app's callers (OrderService, ShopBookService,
 * DishService, DishMenuDataSource, MemberCardService, MemberCardDataAccess) and the models they parse.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer.Fail;
import server.ApiServer.Page;
import server.ApiServer.Req;
import server.Store.Card;
import server.Store.Order;
import server.Store.User;

import static server.Store.dbl;
import static server.Store.n;
import static server.Store.pick;
import static server.Store.s;

class Orders {
    static void register(ApiServer server) {
        final Store st = server.store;

        server.on("Order/GetShopDishList", r -> {
            JsonObject shop = SysShop.needShop(st, r.p("ShopId"));
            String shopId = s(shop, "ShopId");
            JsonObject d = new JsonObject();
            JsonArray types = new JsonArray();
            for (JsonObject t : st.list("dishTypes")) if (s(t, "ShopId").equals(shopId)) types.add(pick(t, "DishTypeId", "DishTypeName", "ShowType"));
            JsonArray dishes = new JsonArray(), packages = new JsonArray(), words = new JsonArray();
            for (JsonObject dish : st.list("dishes")) {
                if (!s(dish, "ShopId").equals(shopId)) continue;
                dishes.add(dishModel(st, dish));
                if (words.size() < 5) words.add(s(dish, "DishName"));
                if (n(dish, "IsPackage") == 1) {
                    JsonObject p = new JsonObject();
                    p.addProperty("PackageOrderDishId", "");
                    p.addProperty("PackageDishId", s(dish, "DishId"));
                    JsonArray subs = new JsonArray();
                    for (JsonElement e : dish.getAsJsonArray("PackageDishs")) {
                        JsonObject sub = e.getAsJsonObject();
                        JsonObject o = packageSub(st, shopId, s(sub, "DishId"), dbl(sub, "DishNum"), 0);
                        o.addProperty("IsMust", n(sub, "IsMust"));
                        o.addProperty("CanReplace", n(sub, "CanReplace"));
                        JsonArray replace = new JsonArray();
                        if (sub.has("Replace")) for (JsonElement x : sub.getAsJsonArray("Replace")) {
                            replace.add(packageSub(st, shopId, s(x.getAsJsonObject(), "DishId"), dbl(sub, "DishNum"), dbl(x.getAsJsonObject(), "AddPrice")));
                        }
                        o.add("ReplaceSubDishList", replace);
                        subs.add(o);
                    }
                    p.add("PackageDishs", subs);
                    packages.add(p);
                }
            }
            JsonArray cookings = new JsonArray();
            for (JsonObject t : st.list("cookingTypes")) if (s(t, "ShopId").equals(shopId)) cookings.add(pick(t, "CookingTypeId", "CookingTypeName", "Cookings"));
            JsonArray acts = new JsonArray();
            if (shop.has("Activity")) acts.add(pick(shop.getAsJsonObject("Activity"), "ActivityTitle", "ActivityDesc", "ValidDateDesc"));
            d.add("DishTypeList", types);
            d.add("DishList", dishes);
            d.add("PackageDishList", packages);
            d.add("ActivityList", acts);
            d.add("SearchSuggestWord", words);
            d.add("DishPropertyList", new JsonArray());
            d.add("PromotionList", new JsonArray());
            d.add("HotDishList", hotDishes(st, shopId, 5));
            d.add("CookingList", cookings);
            d.addProperty("ConsumptionPointDesc", s(shop, "ConsumptionPointDesc"));
            d.addProperty("DishImagePrefix", r.url("img/dish/"));
            d.addProperty("DiscountTips", s(shop, "DiscountInfo"));
            d.addProperty("IsAllDishNoProperty", 1);
            d.addProperty("MaxSepecialDishNum", -1);
            d.addProperty("IsCookingDiscount", 0);
            return d;
        });

        server.on("Order/GetHotDishList", r -> hotDishes(st, SysShop.needShop(st, r.p("ShopId")).get("ShopId").getAsString(), 10));

        server.on("Order/GetOtherPeopleDishList", r -> {
            String shopId = r.p("ShopId");
            User me = st.current(r);
            List<JsonObject> meals = new ArrayList<JsonObject>();
            for (JsonObject c : st.list("consumptions")) if (s(c, "ShopId").equals(shopId)) meals.add(c);
            for (Order o : st.orders) {
                if (o.ShopId.equals(shopId) && o.dishes.size() > 0 && !"6".equals(o.OrderStatus) && (me == null || !me.UserId.equals(o.UserId))) {
                    JsonObject c = new JsonObject();
                    c.addProperty("OrderId", o.OnlineOrderId);
                    c.addProperty("ConsumptionDate", o.ArriveTime.substring(0, 10));
                    c.addProperty("PeopleNum", num(o.PeopleNum, 1));
                    c.addProperty("Comment", o.Remark);
                    c.add("Dishes", o.dishes);
                    meals.add(c);
                }
            }
            if (meals.isEmpty()) throw new Fail("Nobody has ordered at this restaurant yet.");
            int at = 0;
            for (int k = 0; k < meals.size(); k++) if (s(meals.get(k), "OrderId").equals(r.p("OrderID"))) at = (k + 1) % meals.size();
            JsonObject meal = meals.get(at);
            double total = 0;
            JsonArray ids = new JsonArray();
            for (JsonElement e : meal.getAsJsonArray("Dishes")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject dish = st.dish(shopId, s(line, "DishId"));
                if (dish == null) continue;
                ids.add(s(line, "DishId"));
                double cookingPrice = 0;
                for (JsonObject cooking : st.cookings(shopId, s(line, "CookingId"))) cookingPrice += dbl(cooking, "CookingPrice");
                total += (dbl(st.portion(dish, s(line, "PortionsId")), "DishPrice") + cookingPrice) * dbl(line, "DishNum");
            }
            int people = Math.max(1, n(meal, "PeopleNum"));
            JsonObject d = new JsonObject();
            d.addProperty("OrderId", s(meal, "OrderId"));
            d.addProperty("ConsumptionDateDesc", s(meal, "ConsumptionDate"));
            d.addProperty("PeopleNum", people);
            d.addProperty("TotalMoney", total);
            d.addProperty("AvgPrice", Math.round(total / people * 100) / 100.0);
            d.addProperty("Comment", s(meal, "Comment"));
            d.add("DishList", ids);
            return d;
        });

        server.on("Order/GetMyHistoryDishList", r -> {
            User u = st.need(r);
            Map<String, Double> counts = new LinkedHashMap<String, Double>();
            for (Order o : st.orders) {
                if (!o.UserId.equals(u.UserId) || !o.ShopId.equals(r.p("ShopId")) || "6".equals(o.OrderStatus)) continue;
                for (JsonElement e : o.dishes) counts.merge(s(e.getAsJsonObject(), "DishId"), dbl(e.getAsJsonObject(), "DishNum"), Double::sum);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Double> e : counts.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("DishId", e.getKey());
                o.addProperty("Count", String.valueOf(e.getValue().intValue()));
                list.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("DishList", list);
            return d;
        });

        server.on("Order/DoOrder", r -> {
            JsonObject shop = SysShop.needShop(st, r.p("ShopId"));
            for (Order o : st.orders) {
                if (!r.p("OrderToken").isEmpty() && r.p("OrderToken").equals(o.OrderToken) && o.ShopId.equals(s(shop, "ShopId"))) {
                    return orderAnswer(st, r, o, users(st, o));
                }
            }
            User u = st.current(r);
            String mobile = r.p("Mobile");
            if (u == null) {
                st.checkCode(mobile, r.p("VerifyCode"), true);
                u = st.byMobile(mobile);
                if (u == null) {
                    u = st.newUser("", mobile, r.p("VerifyCode"));
                    u.passwordSet = false;
                    u.RealName = r.p("RealName");
                    u.Sex = r.i("UserSex", 1);
                }
                st.login(r, u);
            }
            Order o = new Order();
            o.OnlineOrderId = st.id();
            o.OrderNum = String.valueOf(100000001 + st.orders.size());
            o.OrderToken = r.p("OrderToken");
            o.UserId = u.UserId;
            o.ShopId = s(shop, "ShopId");
            o.CreatedOn = Store.now();
            fill(st, r, shop, o);
            o.VerifyCode = r.p("VerifyCode");
            st.orders.add(o);
            int points = st.seed.getAsJsonObject("pointRules").get("Order").getAsInt();
            if (points > 0) st.addPoints(u, points, "Order at " + s(shop, "ShopName"));
            st.message(u, "Order submitted", "Your " + (o.OrderProperty == 4 ? "dish order" : "booking") + " at " + s(shop, "ShopName")
                    + " for " + o.ArriveTime.substring(0, 16) + " is submitted. Order number " + o.OrderNum + ".", 4, o.ShopId);
            return orderAnswer(st, r, o, u);
        });

        server.on("Order/ChangeOrder", r -> {
            User u = st.need(r);
            Order o = changeable(st, u, r.p("OnlineOrderId"));
            fill(st, r, SysShop.needShop(st, o.ShopId), o);
            JsonObject d = new JsonObject();
            d.addProperty("OnlineOrderId", o.OnlineOrderId);
            d.addProperty("OrderNum", o.OrderNum);
            return d;
        });

        server.on("Order/CancelOrder", r -> {
            User u = st.need(r);
            Order o = mine(st, u, r.p("OnlineOrderId"));
            if (!"1".equals(o.OrderStatus)) throw new Fail("This order can no longer be cancelled.", "40024");
            o.OrderStatus = "6";
            st.message(u, "Order cancelled", "Your order " + o.OrderNum + " at " + s(st.shop(o.ShopId), "ShopName") + " is cancelled.", 4, o.ShopId);
            return "";
        });

        server.on("Order/DeleteOrder", r -> {
            User u = st.need(r);
            mine(st, u, r.p("OnlineOrderId")).deleted = true;
            return "";
        });

        server.on("Order/GetMyDishMenuList", r -> {
            User u = st.need(r);
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject m : st.dishMenus) if (s(m, "UserId").equals(u.UserId)) list.add(dishMenu(st, m));
            return Store.page(list, r.i("PageIndex", 1), r.i("PageSize", 15));
        });

        server.on("Order/GetDishMenuDetail", r -> dishMenu(st, myMenu(st, st.need(r), r.p("DishMenuId"))));

        server.on("Order/DeleteDishMenu", r -> {
            st.dishMenus.remove(myMenu(st, st.need(r), r.p("DishMenuId")));
            return "";
        });

        server.on("Order/GetMyOrderList", r -> {
            User u = st.need(r);
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (Order o : st.orders) {
                if (!o.UserId.equals(u.UserId) || o.deleted) continue;
                JsonObject shop = st.shop(o.ShopId);
                JsonObject m = new JsonObject();
                m.addProperty("OrderNum", o.OrderNum);
                m.addProperty("UserId", o.UserId);
                m.addProperty("ShopId", o.ShopId);
                m.addProperty("OnlineOrderId", o.OnlineOrderId);
                m.addProperty("ShopName", s(shop, "ShopName"));
                m.addProperty("OrderProperty", o.OrderProperty);
                m.addProperty("ShopLogo", r.url(s(shop, "ShopLogo")));
                m.addProperty("OrderStatus", o.OrderStatus);
                m.addProperty("ArriveTime", o.ArriveTime);
                m.addProperty("CreatedOn", o.CreatedOn);
                m.addProperty("BookingType", o.OrderProperty == 4 ? 4 : 1);
                m.addProperty("PayStatus", "0");
                m.addProperty("MiniNumCharge", "0");
                m.addProperty("BookMoney", s(shop, "BookMoney"));
                m.addProperty("Message", "");
                list.add(0, m);
            }
            JsonObject d = new JsonObject();
            d.add("OrderList", ApiServer.GSON.toJsonTree(Store.page(list, r.i("PageIndex", 1), r.i("PageSize", 30))));
            return d;
        });

        server.on("Order/GetOrderInfo", r -> detail(st, r, mine(st, st.need(r), r.p("OnlineOrderId"))));

        server.on("Order/GetOrderInfoForChange", r -> {
            User u = st.need(r);
            return detail(st, r, changeable(st, u, r.p("OnlineOrderId")));
        });

        server.on("Order/GetOrderInfoJson", r -> {
            User u = st.need(r);
            Order o = mine(st, u, r.p("OnlineOrderId"));
            JsonObject shop = st.shop(o.ShopId);
            JsonObject d = base(st, o);
            d.addProperty("IsShopCollect", u.collected.contains(o.ShopId) ? 1 : 0);
            d.addProperty("OrderProperty", o.OrderProperty);
            d.addProperty("UserTel", o.Mobile);
            d.addProperty("LastVerifyCode", o.VerifyCode);
            d.addProperty("OrderSerial", o.OrderNum);
            d.addProperty("OrderMenuName", "");
            d.addProperty("TableName", "");
            d.addProperty("RepastNumber", num(o.PeopleNum, 0));
            d.addProperty("TableFee", 0);
            d.addProperty("OpenTimeStr", SysShop.openTimeStr(shop));
            d.add("DishInfo", orderDishes(st, o));
            d.addProperty("MinimumCharge", 0);
            d.addProperty("MinimumChargeType", 0);
            d.addProperty("IsFreeMinimumCharge", 1);
            d.addProperty("MinPeopleNum", "1");
            d.addProperty("MaxPeopleNum", "20");
            return d;
        });

        server.on("Order/GetMemberCardTradeList", r -> {
            User u = st.need(r);
            Card card = null;
            for (Card c : st.cards) if (u.UserId.equals(c.UserId) && c.MemberCardId.equals(r.p("MemberCardId"))) card = c;
            if (card == null) throw new Fail("This member card was not found.");
            JsonObject d = new JsonObject();
            d.add("TradeList", card.trades == null ? new JsonArray() : card.trades);
            return d;
        });

        server.on("Order/ObtainMemberCard", r -> {
            User u = st.need(r);
            JsonObject shop = SysShop.needShop(st, r.p("ShopId"));
            if (n(shop, "SupportCard") != 1) throw new Fail("This restaurant has no member card.");
            if (r.p("MemberName").isEmpty()) throw new Fail("Please enter your name.");
            if (SysShop.cardAt(st, u, s(shop, "MerchantId")) != null) throw new Fail("You already have a member card of this restaurant.");
            JsonObject type = null;
            for (JsonObject t : st.list("cardTypes")) if (type == null && s(t, "MerchantId").equals(s(shop, "MerchantId")) && n(t, "IsEcCard") == 1) type = t;
            if (type == null) throw new Fail("This restaurant issues its cards at the shop.");
            Card c = issueCard(st, u, s(type, "CardTypeId"), r.p("MemberName"));
            JsonObject d = new JsonObject();
            d.add("CardInfo", SysShop.cardModel(st, u, c));
            return d;
        });

        server.on("Order/MemberCardLisence", r -> {
            JsonObject shop = st.shop(r.p("ShopId"));
            return Page.html((shop == null ? "" : "<h3>" + SysShop.esc(s(shop, "ShopName")) + "</h3>") + s(st.seed, "cardAgreement"));
        });
    }

    static Card issueCard(Store st, User u, String cardTypeId, String name) {
        Card c = new Card();
        c.MemberCardId = st.id();
        c.CardTypeId = cardTypeId;
        c.UserId = u.UserId;
        c.Mobile = u.Mobile;
        c.CardNum = st.digits(12);
        c.MemberName = name;
        c.CreatedOn = Store.now();
        c.addedOn = c.CreatedOn;
        c.ValidDate = (Integer.parseInt(c.CreatedOn.substring(0, 4)) + 3) + c.CreatedOn.substring(4);
        st.cards.add(c);
        st.message(u, "New member card", "Your member card " + c.CardNum + " is ready.", 10,
                "{\"MemberCardId\":\"" + c.MemberCardId + "\",\"MerchantId\":\"" + SysShop.merchantOf(st, c) + "\"}");
        return c;
    }

    private static User users(Store st, Order o) {
        return st.users.get(o.UserId);
    }

    /** DoOrder's data: {"OrderInfo":{OnlineOrderId, OrderNum}, "UserInfo", "WeiboList"}. */
    private static JsonObject orderAnswer(Store st, Req r, Order o, User u) {
        JsonObject info = new JsonObject();
        info.addProperty("OnlineOrderId", o.OnlineOrderId);
        info.addProperty("OrderNum", o.OrderNum);
        JsonObject d = Users.userData(st, r, u);
        d.add("OrderInfo", info);
        return d;
    }

    /** Takes the booking and dishes of DoOrder/ChangeOrder's Data into the order, after checking them. */
    private static void fill(Store st, Req r, JsonObject shop, Order o) throws Fail {
        int property = r.i("OrderProperty", 1);
        if (property == 0) property = 1;
        if (property == 1 && n(shop, "SupportOrder") != 1) throw new Fail("This restaurant takes no bookings.");
        if (property == 4 && n(shop, "SupportSelfOrder") != 1) throw new Fail("This restaurant takes no dish orders.");
        Date at = Store.parse(r.p("ArriveTime"));
        // A dish order from the cart (property 4) carries no arrival time: it is taken at the time of ordering.
        if (at == null && property != 4) throw new Fail("Please choose the time of arrival.");
        if (at != null && at.getTime() < System.currentTimeMillis()) throw new Fail("The time of arrival has passed.");
        if (at != null && !SysShop.isOpen(shop, at)) throw new Fail("The restaurant is closed at that time.");
        if (num(r.p("PeopleNum"), 0) <= 0 && property == 1) throw new Fail("Please give the number of people.");
        JsonArray lines = new JsonArray();
        JsonElement info = r.data.get("DishInfo");
        if (info != null && info.isJsonArray()) {
            for (JsonElement e : info.getAsJsonArray()) {
                JsonObject line = e.getAsJsonObject();
                JsonObject dish = st.dish(s(shop, "ShopId"), s(line, "DishId"));
                if (dish == null) throw new Fail("A dish of your order is no longer served.");
                JsonObject l = pick(line, "DishId", "DishNum", "CookingId", "PackageDishList", "PromotionDetailId");
                l.addProperty("PortionsId", s(st.portion(dish, s(line, "PortionsId")), "PortionsId"));
                lines.add(l);
            }
        }
        if (property == 4 && lines.size() == 0) throw new Fail("Please choose your dishes.");
        o.OrderProperty = property;
        o.ArriveTime = at == null ? Store.now() : Store.now().length() == r.p("ArriveTime").length() ? r.p("ArriveTime") : r.p("ArriveTime") + ":00";
        o.PeopleNum = r.p("PeopleNum");
        o.Mobile = r.p("Mobile");
        o.RealName = r.p("RealName");
        o.UserSex = r.i("UserSex", 1);
        o.Remark = r.p("Remark");
        o.IsNeedRoom = r.i("IsNeedRoom", 0);
        o.dishes = lines;
    }

    private static Order mine(Store st, User u, String id) throws Fail {
        for (Order o : st.orders) if (o.OnlineOrderId.equals(id) && o.UserId.equals(u.UserId) && !o.deleted) return o;
        throw new Fail("This order was not found.", "40010");
    }

    private static JsonObject myMenu(Store st, User u, String id) throws Fail {
        for (JsonObject m : st.dishMenus) if (s(m, "DishMenuId").equals(id) && s(m, "UserId").equals(u.UserId)) return m;
        throw new Fail("This dish menu was not found.");
    }

    /** DishMenuJsonViewModel of a saved menu: its dishes priced as an order's lines, and their total. */
    private static JsonObject dishMenu(Store st, JsonObject menu) {
        Order lines = new Order();
        lines.ShopId = s(menu, "ShopId");
        lines.dishes = menu.getAsJsonArray("Dishes");
        JsonArray dishes = orderDishes(st, lines);
        double total = 0;
        for (JsonElement e : dishes) total += dbl(e.getAsJsonObject(), "TotalAmount");
        JsonObject d = new JsonObject();
        d.addProperty("DishMenuId", s(menu, "DishMenuId"));
        d.addProperty("TotalAmount", SysShop.money(total));
        d.add("DishViewModelList", dishes);
        return d;
    }

    /** The user's order, if it can still be changed (codes 40010 gone, 40024 state, 40025 time passed). */
    private static Order changeable(Store st, User u, String id) throws Fail {
        Order o = mine(st, u, id);
        if (!"1".equals(o.OrderStatus)) throw new Fail("This order can no longer be changed.", "40024");
        Date at = Store.parse(o.ArriveTime);
        // a dish order from the cart has no time of arrival (it holds its ordering time): it stays changeable while status 1
        if (at != null && o.OrderProperty != 4 && at.getTime() < System.currentTimeMillis()) throw new Fail("The time of this order has passed.", "40025");
        return o;
    }

    /** BaseOrderViewModel fields of an order. */
    private static JsonObject base(Store st, Order o) {
        JsonObject shop = st.shop(o.ShopId);
        JsonObject d = new JsonObject();
        d.addProperty("ShopId", o.ShopId);
        d.addProperty("MerchantId", s(shop, "MerchantId"));
        d.addProperty("UserRealname", o.RealName);
        d.addProperty("UserSex", String.valueOf(o.UserSex));
        d.addProperty("ArriveTime", o.ArriveTime);
        d.addProperty("PeopleNum", o.PeopleNum);
        d.addProperty("PayType", "0");
        d.addProperty("Remark", o.Remark);
        d.addProperty("HasCard", SysShop.cardAt(st, st.users.get(o.UserId), s(shop, "MerchantId")) != null ? "1" : "0");
        d.addProperty("BookMoney", s(shop, "BookMoney"));
        d.addProperty("OrderToken", o.OrderToken);
        d.addProperty("DiscProgramId", "");
        d.addProperty("IsNeedRoom", String.valueOf(o.IsNeedRoom));
        d.addProperty("OnlineOrderId", o.OnlineOrderId);
        d.addProperty("DiningTableName", "");
        d.addProperty("DiningTableId", "");
        d.addProperty("DiningTableTypeId", "");
        d.addProperty("DiningTableTypeName", "");
        d.addProperty("ConfirmDishDescription", "");
        d.addProperty("MinimumChargeDescription", "");
        d.addProperty("FreeDescription", "");
        return d;
    }

    /** OrderDetailViewModel of an order. */
    private static JsonObject detail(Store st, Req r, Order o) {
        User u = st.users.get(o.UserId);
        JsonObject shop = st.shop(o.ShopId);
        JsonObject d = base(st, o);
        JsonArray dishes = orderDishes(st, o);
        double total = 0;
        for (JsonElement e : dishes) total += dbl(e.getAsJsonObject(), "TotalAmount");
        d.addProperty("OrderNum", o.OrderNum);
        d.addProperty("CreatedOn", o.CreatedOn);
        d.addProperty("PointActivityDesc", shop.has("Activity") ? s(shop.getAsJsonObject("Activity"), "ActivityDesc") : "");
        Date at = Store.parse(o.ArriveTime);
        d.addProperty("IsSupportModify", "1".equals(o.OrderStatus) && at != null && (o.OrderProperty == 4 || at.getTime() > System.currentTimeMillis()) ? 1 : 0);
        d.addProperty("IsShopCollect", u != null && u.collected.contains(o.ShopId) ? 1 : 0);
        d.addProperty("UserMobile", o.Mobile);
        d.addProperty("OrderAmount", SysShop.money(total));
        d.addProperty("DiningTableFee", "0");
        d.addProperty("MinimumCharge", "0");
        d.addProperty("PayValidCode", "");
        d.addProperty("SavedAmount", "0");
        d.addProperty("OrderStatus", o.OrderStatus);
        JsonObject disc = new JsonObject();
        disc.addProperty("DiscountDesc", s(shop, "DiscountInfo"));
        disc.addProperty("DiscProgramId", "");
        d.add("DiscountInfo", disc);
        d.add("OrderDishList", dishes);
        d.add("PackageDishList", new JsonArray());
        JsonArray coupons = new JsonArray();
        for (JsonElement e : SysShop.couponSubs(st, o.ShopId)) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("OnlineOrderId", o.OnlineOrderId);
            coupons.add(c);
        }
        d.add("CouponList", coupons);
        return d;
    }

    /** [DishViewModel] of an order's dish lines, with portion, cooking and amount. */
    private static JsonArray orderDishes(Store st, Order o) {
        JsonArray out = new JsonArray();
        for (JsonElement e : o.dishes) {
            JsonObject line = e.getAsJsonObject();
            JsonObject dish = st.dish(o.ShopId, s(line, "DishId"));
            if (dish == null) continue;
            JsonObject m = dishModel(st, dish);
            JsonObject portion = st.portion(dish, s(line, "PortionsId"));
            List<String> cookingIds = new ArrayList<String>(), cookingNames = new ArrayList<String>();
            double cookingPrice = 0;
            for (JsonObject cooking : st.cookings(o.ShopId, s(line, "CookingId"))) {
                cookingIds.add(s(cooking, "CookingId"));
                cookingNames.add(s(cooking, "CookingName"));
                cookingPrice += dbl(cooking, "CookingPrice");
            }
            double count = dbl(line, "DishNum");
            m.addProperty("DishNum", count);
            m.addProperty("Count", String.valueOf((int) count));
            m.addProperty("PortionsId", s(portion, "PortionsId"));
            m.addProperty("DishPortionsId", s(portion, "PortionsId"));
            m.addProperty("DishPortions", s(portion, "DishPortions"));
            m.addProperty("DishPrice", dbl(portion, "DishPrice"));
            m.addProperty("CookingId", s(line, "CookingId"));
            // the line's own cookings (DishCooking stays the dish's options); the names joined as the cart shows them
            m.addProperty("DishCookingIds", String.join(",", cookingIds));
            m.addProperty("DishCookingDesc", String.join("  ", cookingNames));
            m.addProperty("TotalAmount", (dbl(portion, "DishPrice") + cookingPrice) * count);
            if (line.has("PackageDishList")) m.add("PackageDishList", line.get("PackageDishList"));
            out.add(m);
        }
        return out;
    }

    /** DishViewModel of a seed dish. */
    static JsonObject dishModel(Store st, JsonObject dish) {
        JsonObject m = pick(dish, "DishId", "DishName", "DishTypeId");
        JsonObject def = st.portion(dish, "");
        m.addProperty("DishPrice", dbl(def, "DishPrice"));
        m.addProperty("Discount", 100);
        m.addProperty("ShowType", 0);
        m.addProperty("IsDisplayed", 1);
        m.addProperty("IsPackage", n(dish, "IsPackage"));
        for (String flag : new String[] {"IsSpecialPrice", "IsRandomPrice", "IsConfirmWeight", "IsMust", "IsTemporary", "IsSpecial", "IsSalesPromotion", "CanReplace"}) {
            m.addProperty(flag, 0);
        }
        m.addProperty("DishCookingIds", s(dish, "CookingIds"));
        m.addProperty("DishCooking", s(dish, "CookingIds"));
        m.addProperty("DishCookingDesc", "");
        m.addProperty("DishPropertyId", "");
        m.addProperty("DishPropertyName", "");
        m.addProperty("SpecialPriceDesc", "");
        for (int k = 1; k <= 6; k++) m.addProperty("Image" + k, s(dish, "Image"));
        JsonArray portions = new JsonArray();
        for (JsonElement e : dish.getAsJsonArray("Portions")) {
            JsonObject p = pick(e.getAsJsonObject(), "PortionsId", "DishPortions", "DishPrice");
            p.addProperty("CurrentDishPrice", dbl(e.getAsJsonObject(), "DishPrice"));
            p.addProperty("Discount", 100);
            p.addProperty("IsDefault", e.getAsJsonObject() == def ? 1 : 0);
            p.addProperty("IsSpecialPrice", 0);
            p.addProperty("SpecialPriceDesc", "");
            p.addProperty("PromotionIds", "");
            portions.add(p);
        }
        m.add("PortionsList", portions);
        return m;
    }

    private static JsonObject packageSub(Store st, String shopId, String dishId, double num, double addPrice) {
        JsonObject dish = st.dish(shopId, dishId);
        JsonObject portion = dish == null ? null : st.portion(dish, "");
        JsonObject o = new JsonObject();
        o.addProperty("DishId", dishId);
        o.addProperty("DishName", s(dish, "DishName"));
        o.addProperty("DishNum", num);
        o.addProperty("DishPortions", s(portion, "DishPortions"));
        o.addProperty("DishPortionsId", s(portion, "PortionsId"));
        o.addProperty("AddPrice", addPrice);
        return o;
    }

    /** [HotDishViewModel{DishId, DishNum}]: the shop's best sellers (seed sales plus the dishes ordered here). */
    static JsonArray hotDishes(Store st, String shopId, int max) {
        final Map<String, Double> sales = new HashMap<String, Double>();
        for (JsonObject d : st.list("dishes")) if (s(d, "ShopId").equals(shopId)) sales.put(s(d, "DishId"), dbl(d, "Sales"));
        for (Order o : st.orders) {
            if (!o.ShopId.equals(shopId) || "6".equals(o.OrderStatus)) continue;
            for (JsonElement e : o.dishes) sales.merge(s(e.getAsJsonObject(), "DishId"), dbl(e.getAsJsonObject(), "DishNum"), Double::sum);
        }
        List<String> ids = new ArrayList<String>(sales.keySet());
        Collections.sort(ids, (a, b) -> Double.compare(sales.get(b), sales.get(a)));
        JsonArray out = new JsonArray();
        for (String id : ids.subList(0, Math.min(max, ids.size()))) {
            JsonObject h = new JsonObject();
            h.addProperty("DishId", id);
            h.addProperty("DishNum", String.valueOf(sales.get(id).intValue()));
            out.add(h);
        }
        return out;
    }

    static int num(String s, int def) {
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
