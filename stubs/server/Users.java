/*
 * Registers one handler per endpoint path on the given ApiServer, and every handler works on the
 * single Store held by that server, so accounts, sessions, cards, points, gifts and messages
 * changed by one call are seen by the next. Each handler reads its request parameters, throws Fail
 * with a readable message when the input or the session is rejected, and otherwise returns a
 * JsonObject, a plain string, an HTML or redirect Page, or an envelope. Helpers at the end build
 * the user payload, grant the registration points and check names, passwords and mobile numbers.
 */
package server;

/*
 * Part of the API server stand-in (see ApiServer): the User/*, PointMall/*, Message/* and Push/* endpoints
 * (accounts, sessions, verify codes, favourites, member cards, points, gifts, messages and pushes),
 * written from the app's callers (UserService, UserDataAccess, ShopService, MemberCardService,
 * PointService, PointMallService, GiftExchangeService, MessageService, StartupService, LoginWeiboActivity).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer.Fail;
import server.ApiServer.Page;
import server.ApiServer.Req;
import server.Store.Card;
import server.Store.Message;
import server.Store.User;

import static server.Store.n;
import static server.Store.pick;
import static server.Store.s;

class Users {
    static void register(ApiServer server) {
        final Store st = server.store;

        server.on("User/DoLogin", r -> {
            User u = st.byAccountOrMobile(r.p("UserAccount"));
            if (u == null || u.password == null || !u.password.equals(r.p("UserPWD"))) throw new Fail("Wrong account or password.");
            st.login(r, u);
            return userData(st, r, u);
        });

        server.on("User/Logout", r -> {
            if (r.sessionId != null) st.sessions.remove(r.sessionId);
            return "";
        });

        server.on("User/GetUserInfo", r -> {
            User u = st.need(r);
            JsonObject d = userData(st, r, u);
            d.addProperty("HasNewCard", newCards(st, u) > 0 ? 1 : 0);
            return d;
        });

        server.on("User/DoRegister", r -> {
            String account = r.p("UserAccount");
            checkAccount(st, account, null);
            checkPassword(r.p("UserPWD"));
            String mobile = r.p("Mobile");
            if (!mobile.isEmpty()) {
                if (st.byMobile(mobile) != null) throw new Fail("This mobile number is already registered.");
                st.checkCode(mobile, r.p("VerifyCode"), true);
            }
            return registered(st, r, st.newUser(account, mobile, r.p("UserPWD")));
        });

        server.on("User/DoMobileRegister", r -> {
            String mobile = r.p("Mobile");
            checkMobile(mobile);
            if (st.byMobile(mobile) != null) throw new Fail("This mobile number is already registered.");
            checkPassword(r.p("UserPWD"));
            st.checkCode(mobile, r.p("VerifyCode"), true);
            User u = st.newUser("", mobile, r.p("UserPWD"));
            u.UserAccount = "user" + u.UserId; // a user name to start with (the avatar upload sends it), changed later
            return registered(st, r, u);
        });

        server.on("User/GetVerifyCode", r -> {
            String mobile = r.p("Mobile");
            checkMobile(mobile);
            String type = r.p("VerifyCodeType").isEmpty() ? "3" : r.p("VerifyCodeType");
            if ("1".equals(type) && st.byMobile(mobile) != null) throw new Fail("This mobile number is already registered.");
            if ("2".equals(type) && st.byMobile(mobile) == null) throw new Fail("No account uses this mobile number.");
            if ("3".equals(type) && st.byMobile(mobile) != null) throw new Fail("This mobile number is already bound to an account.");
            Store.Code c = st.makeCode(mobile, type);
            System.out.println("[server] verify code for " + mobile + " (type " + type + "): " + c.code);
            return "";
        });

        server.on("User/CheckVerifyCode", r -> {
            st.checkCode(r.p("Mobile"), r.p("VerifyCode"), false);
            return "";
        });

        server.on("User/ResetPwdByMobile", r -> {
            User u = st.byMobile(r.p("Mobile"));
            if (u == null) throw new Fail("No account uses this mobile number.");
            checkPassword(r.p("NewPwd"));
            st.checkCode(r.p("Mobile"), r.p("VerifyCode"), true);
            u.password = r.p("NewPwd");
            u.passwordSet = true;
            return "";
        });

        server.on("User/DoChangePwd", r -> {
            User u = st.need(r);
            if (u.passwordSet && !r.p("OldPwd").equals(u.password)) throw new Fail("The old password is wrong.");
            checkPassword(r.p("NewPwd"));
            u.password = r.p("NewPwd");
            u.passwordSet = true;
            return "";
        });

        server.on("User/IsChangedPWD", r -> {
            User u = st.current(r);
            if (u == null) u = st.users.get(r.p("UserId"));
            if (u == null) throw Fail.login();
            JsonObject d = new JsonObject();
            d.addProperty("IsChanged", u.passwordSet ? "1" : "0");
            return d;
        });

        server.on("User/ChangeForThirdUser", r -> {
            User u = st.current(r);
            if (u == null) u = st.users.get(r.p("UserId"));
            if (u == null) throw Fail.login();
            if (!r.p("UserAccount").isEmpty()) {
                checkAccount(st, r.p("UserAccount"), u);
                u.UserAccount = r.p("UserAccount");
            }
            if (!r.p("UserPwd").isEmpty()) {
                if (u.passwordSet && !r.p("OldPwd").isEmpty() && !r.p("OldPwd").equals(u.password)) throw new Fail("The old password is wrong.");
                checkPassword(r.p("UserPwd"));
                u.password = r.p("UserPwd");
                u.passwordSet = true;
            }
            return userData(st, r, u);
        });

        server.on("User/UpdateUserRealName", r -> {
            User u = st.need(r);
            if (r.p("RealName").isEmpty()) throw new Fail("Please enter your name.");
            u.RealName = r.p("RealName");
            return "";
        });

        server.on("User/UpdateUserSex", r -> {
            User u = st.need(r);
            u.Sex = r.i("Sex", 1) == 0 ? 0 : 1;
            return "";
        });

        server.on("User/UpdateUserAccount", r -> {
            User u = st.need(r);
            checkAccount(st, r.p("UserAccount"), u);
            u.UserAccount = r.p("UserAccount");
            return "";
        });

        server.on("User/UpdateBindMobile", r -> {
            User u = st.need(r);
            String mobile = r.p("Mobile");
            checkMobile(mobile);
            User other = st.byMobile(mobile);
            if (other != null && other != u) throw new Fail("This mobile number is already bound to an account.");
            st.checkCode(mobile, r.p("VerifyCode"), true);
            u.Mobile = mobile;
            return "";
        });

        server.on("User/UploadPhoto", r -> {
            User u = st.need(r);
            if (r.files.isEmpty()) throw new Fail("No picture was sent.");
            String name = "photo" + u.UserId + "_" + st.hex(4) + ".jpg";
            st.files.put(name, r.files.values().iterator().next());
            u.UserImage = r.url("files/" + name);
            JsonObject d = new JsonObject();
            d.addProperty("UserImage", u.UserImage);
            return d;
        });

        // The sign-in page of the third party can't be had: this page stands for it and lets the flow reach the app's callback.
        server.on("User/WeiboAuthorizeRequest", r -> {
            String type = "2".equals(r.p("WeiboType")) ? "QQ" : "Sina Weibo";
            return Page.html("<h3>Sign in with " + type + "</h3><form method=\"get\" action=\"SnsAuthorize\">"
                    + "<input type=\"hidden\" name=\"WeiboType\" value=\"" + SysShop.esc(r.p("WeiboType")) + "\">"
                    + "<p>" + type + " account: <input name=\"WeiboAccount\"></p><p><input type=\"submit\" value=\"Authorize\"></p></form>");
        });

        server.on("User/SnsAuthorize", r -> {
            String account = r.p("WeiboAccount");
            int type = r.i("WeiboType", 1);
            Page p = new Page();
            p.httpStatus = 302;
            if (account.isEmpty()) {
                p.location = r.url("User/SnsCallBack?Status=0&message=" + enc("Authorization was refused."));
                return p;
            }
            User u = null;
            for (User x : st.users.values()) if (account.equals(x.weiboAccount) && x.WeiboType == type) u = x;
            if (u == null) {
                u = st.newUser("", "", null);
                u.weiboAccount = account;
                u.WeiboType = type;
            }
            st.login(r, u);
            p.location = r.url("User/SnsCallBack?Status=1&UserId=" + u.UserId + "&UserAccount=" + enc(u.UserAccount) + "&message=");
            return p;
        });

        server.on("User/SnsCallBack", r -> Page.html("<p>" + ("1".equals(r.p("Status")) ? "Signed in." : SysShop.esc(r.p("message"))) + "</p>"));

        server.on("User/getlisence", r -> Page.html(s(st.seed, "userAgreement")));

        server.on("User/DoCollectShop", r -> {
            User u = st.need(r);
            String shopId = SysShop.needShop(st, r.p("ShopId")).get("ShopId").getAsString();
            if (r.i("CollectType", 1) == 2) u.collected.remove(shopId);
            else if (!u.collected.contains(shopId)) u.collected.add(0, shopId);
            JsonObject d = new JsonObject();
            d.addProperty("ServerCurrentTime", Store.now());
            return d;
        });

        server.on("User/GetCollectShopList", r -> {
            User u = st.need(r);
            List<JsonObject> shops = new ArrayList<JsonObject>();
            for (String id : u.collected) shops.add(st.shop(id));
            JsonObject d = new JsonObject();
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonObject shop : shops) items.add(SysShop.listItem(st, r, shop, r.d("Latitude"), r.d("Longitude")));
            d.add("ShopList", ApiServer.GSON.toJsonTree(Store.page(items, r.i("PageIndex", 1), r.i("PageSize", 15))));
            return d;
        });

        server.on("User/GetMemberCardList", r -> {
            User u = st.need(r);
            JsonArray list = new JsonArray();
            for (Card c : st.cards) if (u.UserId.equals(c.UserId) && c.ApplicationStatus == 1) list.add(SysShop.cardModel(st, u, c));
            JsonObject d = new JsonObject();
            d.addProperty("Timestamp", Store.now());
            d.addProperty("NewCardNum", newCards(st, u));
            d.add("CardList", list);
            return d;
        });

        server.on("User/UpdateCardReadStatus", r -> {
            User u = st.need(r);
            u.cardReadTime = r.p("Timestamp").isEmpty() ? Store.now() : r.p("Timestamp");
            return "";
        });

        server.on("User/GetShopCard", r -> {
            User u = st.need(r);
            Card c = SysShop.cardAt(st, u, r.p("MerchantId"));
            JsonObject d = new JsonObject();
            d.addProperty("MemberCardId", c == null ? "" : c.MemberCardId);
            d.addProperty("ApplicationStatus", c == null ? -1 : c.ApplicationStatus);
            d.addProperty("FailureReason", "");
            d.addProperty("FailureType", 0);
            return d;
        });

        server.on("User/ObtainMemberCard", r -> {
            User u = st.need(r);
            JsonObject shop = SysShop.needShop(st, r.p("ShopId"));
            JsonObject type = st.find("cardTypes", "CardTypeId", r.p("CardTypeId"));
            if (type == null || !s(type, "MerchantId").equals(s(shop, "MerchantId"))) throw new Fail("This card is not issued here.");
            if (n(type, "IsEcCard") != 1) throw new Fail("This card is issued at the restaurant.");
            if (r.p("RealName").isEmpty()) throw new Fail("Please enter your name.");
            for (Card c : st.cards) if (u.UserId.equals(c.UserId) && c.CardTypeId.equals(s(type, "CardTypeId"))) throw new Fail("You already have this card.");
            Orders.issueCard(st, u, s(type, "CardTypeId"), r.p("RealName"));
            // ShopService reads the data through Gson as a String: a JSON string, quoted
            return ApiServer.GSON.toJson("Your " + s(type, "CardTypeName") + " card is ready.");
        });

        server.on("User/BindCardMobile", r -> {
            User u = st.need(r);
            String mobile = r.p("Mobile");
            st.checkCode(mobile, r.p("VerifyCode"), true);
            int bound = 0;
            for (Card c : st.cards) {
                if (mobile.equals(c.Mobile) && c.UserId == null) {
                    c.UserId = u.UserId;
                    c.addedOn = Store.now();
                    bound++;
                }
            }
            if (bound == 0) throw new Fail("No member card is registered under this mobile number.");
            u.IsConfirmAddCard = 0;
            return "";
        });

        server.on("User/ConfirmAddCard", r -> {
            st.need(r).IsConfirmAddCard = 1;
            return "";
        });

        server.on("User/MyPoint", r -> {
            User u = st.need(r);
            JsonObject d = new JsonObject();
            d.addProperty("CurrentPoint", String.valueOf(u.CurrentPoint));
            d.add("PointDetailList", ApiServer.GSON.toJsonTree(Store.page(u.points, r.i("PageIndex", 1), r.i("PageSize", 15))));
            return d;
        });

        // ---- PointMall ----

        server.on("PointMall/GetGiftList", r -> {
            User u = st.current(r);
            JsonArray list = new JsonArray();
            for (JsonObject g : st.list("gifts")) {
                if (n(g, "Status") == 0 || list.size() >= 14) continue;
                JsonObject o = pick(g, "GiftId", "GiftName", "Point", "ExpireDateDesc", "GiftDesc");
                o.addProperty("GiftImage", r.url(s(g, "GiftImage")));
                o.addProperty("Quantity", st.giftStock.get(s(g, "GiftId")));
                list.add(o);
            }
            JsonObject d = new JsonObject();
            d.addProperty("CurrentPoint", u == null ? "0" : String.valueOf(u.CurrentPoint));
            d.add("GiftList", list);
            return d;
        });

        server.on("PointMall/ExchangeGift", r -> {
            User u = st.need(r);
            JsonObject g = st.find("gifts", "GiftId", r.p("GiftId"));
            if (g == null || n(g, "Status") == 0) throw new Fail("This gift is not offered.");
            int left = st.giftStock.get(s(g, "GiftId"));
            if (left <= 0 || n(g, "Status") == 2) throw new Fail("This gift is sold out.");
            if (u.CurrentPoint < n(g, "Point")) throw new Fail("You don't have enough points.");
            if (n(g, "NeedMobile") == 1 && u.Mobile.isEmpty() && r.p("Mobile").isEmpty()) throw new Fail("Please bind a mobile number first.");
            st.giftStock.put(s(g, "GiftId"), left - 1);
            st.addPoints(u, -n(g, "Point"), "Gift: " + s(g, "GiftName"));
            JsonObject mine = pick(g, "GiftId", "GiftName", "UseDesc");
            mine.addProperty("GiftNO", st.digits(10));
            mine.addProperty("GiftPassword", st.digits(6));
            u.gifts.add(0, mine);
            st.message(u, "Gift exchanged", "You exchanged " + n(g, "Point") + " points for " + s(g, "GiftName") + ".", 6, u.UserId); // a pushed action 5/6/7/18 names its user (MessageRouter)
            JsonObject out = mine.deepCopy();
            out.addProperty("CurrentPoint", String.valueOf(u.CurrentPoint)); // read by GiftApi.exchangeGift
            return out;
        });

        server.on("PointMall/GetGiftDetail", r -> {
            JsonObject g = st.find("gifts", "GiftId", r.p("GiftId"));
            if (g == null) throw new Fail("This gift is not offered.");
            JsonObject o = pick(g, "GiftId", "GiftName", "Point", "GiftDesc", "Status", "NeedMobile");
            o.addProperty("ValidDateDesc", s(g, "ExpireDateDesc"));
            o.addProperty("GiftImage", r.url(s(g, "GiftImage")));
            o.addProperty("Quantity", st.giftStock.get(s(g, "GiftId")));
            return o;
        });

        // ---- Addresses (AddressApi) ----

        server.on("User/AddAddress", r -> {
            User u = st.need(r);
            if (r.p("Address").isEmpty()) throw new Fail("Please enter an address.");
            String id = st.id();
            u.addresses.put(id, r.p("Address"));
            return id;
        });

        server.on("User/UpdateAddress", r -> {
            User u = st.need(r);
            if (!u.addresses.containsKey(r.p("AddressId"))) throw new Fail("This address was not found.");
            u.addresses.put(r.p("AddressId"), r.p("Address"));
            return "";
        });

        server.on("PointMall/GetMyGiftList", r -> {
            User u = st.need(r);
            JsonObject d = new JsonObject();
            d.add("GiftList", ApiServer.GSON.toJsonTree(Store.page(u.gifts, r.i("PageIndex", 1), r.i("PageSize", 15))));
            return d;
        });

        // ---- Message and Push ----

        server.on("Message/GetNewMessageList", r -> {
            User u = st.need(r);
            List<Message> mine = new ArrayList<Message>();
            for (Message m : st.messages) if (m.UserId.equals(u.UserId) && !m.deleted) mine.add(0, m);
            return Store.page(mine, r.i("PageIndex", 1), r.i("PageSize", 15));
        });

        server.on("Message/UpdateMessageStatus", r -> {
            User u = st.need(r);
            for (String id : r.p("MessageIds").split("[^0-9A-Za-z]+")) {
                for (Message m : st.messages) if (m.UserId.equals(u.UserId) && m.MessageId.equals(id)) m.IsRead = 1;
            }
            return "";
        });

        server.on("Message/RemoveMessage", r -> {
            User u = st.need(r);
            int removed = 0;
            for (String id : r.p("MessageIds").split("[^0-9A-Za-z]+")) {
                for (Message m : st.messages) {
                    if (m.UserId.equals(u.UserId) && m.MessageId.equals(id) && !m.deleted) {
                        m.deleted = true;
                        removed++;
                    }
                }
            }
            if (removed == 0) throw new Fail("This message was not found.");
            return "";
        });

        server.on("Message/HasNewMessage", r -> {
            User u = st.need(r);
            int unread = 0;
            for (Message m : st.messages) if (m.UserId.equals(u.UserId) && !m.deleted && m.IsRead == 0) unread++;
            return new ApiServer.Env("1", String.valueOf(unread), String.valueOf(unread));
        });

        server.on("Push/GetPushMsg", r -> {
            String device = r.p("Imei");
            User u = st.current(r);
            if (u != null && st.devices.containsKey(device)) st.devices.put(device, u.UserId);
            String userId = st.devices.get(device);
            if (userId == null) userId = "";
            for (Message m : st.messages) {
                if (m.UserId.equals(userId) && !m.delivered && !m.deleted && m.IsPushMessage) {
                    JsonObject d = new JsonObject();
                    d.addProperty("Content", m.Content);
                    d.addProperty("Action", m.Action);
                    d.addProperty("ActionData", m.ActionData);
                    d.addProperty("MessageId", m.MessageId);
                    d.addProperty("Title", m.Title);
                    return d;
                }
            }
            return "";
        });

        server.on("Push/PushMsgCallBack", r -> {
            for (Message m : st.messages) if (m.MessageId.equals(r.p("Messageid"))) {
                m.delivered = true;
                return "";
            }
            throw new Fail("This message was not found.");
        });
    }

    /** {"UserInfo":UserInfoModel, "WeiboList":[WeiboInfoModel]} of a user. */
    static JsonObject userData(Store st, Req r, User u) {
        JsonObject info = ApiServer.GSON.toJsonTree(u).getAsJsonObject();
        info.addProperty("AppSign", "PMH");
        info.addProperty("LoginStatus", 1);
        JsonArray weibo = new JsonArray();
        if (u.weiboAccount != null) {
            JsonObject w = new JsonObject();
            w.addProperty("WeiboType", String.valueOf(u.WeiboType));
            w.addProperty("WeiboAccount", u.weiboAccount);
            w.addProperty("StatusCode", "1");
            weibo.add(w);
        }
        JsonObject d = new JsonObject();
        d.add("UserInfo", info);
        d.add("WeiboList", weibo);
        return d;
    }

    private static JsonObject registered(Store st, Req r, User u) {
        int points = st.seed.getAsJsonObject("pointRules").get("Register").getAsInt();
        if (points > 0) st.addPoints(u, points, "Welcome bonus");
        st.message(u, "Welcome", "Welcome to PMH! " + points + " points have been added to your account.", 5, u.UserId);
        st.login(r, u);
        return userData(st, r, u);
    }

    private static int newCards(Store st, User u) {
        int count = 0;
        for (Card c : st.cards) if (u.UserId.equals(c.UserId) && c.addedOn.compareTo(u.cardReadTime) > 0) count++;
        return count;
    }

    private static void checkAccount(Store st, String account, User self) throws Fail {
        if (account.length() < 2 || account.length() > 20 || account.matches("\\d+")) throw new Fail("The user name must be 2 to 20 characters and not only digits.");
        User other = st.byAccountOrMobile(account);
        if (other != null && other != self) throw new Fail("This user name is already taken.");
    }

    private static void checkPassword(String pwd) throws Fail {
        if (pwd.length() < 6 || pwd.length() > 16) throw new Fail("The password must be 6 to 16 characters.");
    }

    private static void checkMobile(String mobile) throws Fail {
        if (!mobile.matches("1\\d{10}")) throw new Fail("Please enter a valid mobile number.");
    }

    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }
}
