/*
 * Part of the stand-in for the app's API server (see ApiServer and Part): the me pages, wallet and payments, shop, noble, levels, tasks, invites, follows and work orders.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class MeApi implements Part {
    final ApiServer s;
    final JSONObject seed;

    MeApi(ApiServer server) {
        s = server;
        seed = s.partSeed("me");
        if (seed.containsKey("users")) {
            for (Object o : seed.getJSONArray("users")) {
                JSONObject u = s.users.get(((JSONObject) o).getLong("uid"));
                u.put("last_active_time", Lists.now());
            }
        }
        s.routes.put("auth/create", this::authCreate);
        s.routes.put("user/close", this::userClose);
        s.routes.put("avatar/create", this::avatarCreate);
        s.routes.put("pay/start", this::payStart);
        s.routes.put("pay/alipay", this::payOrder);
        s.routes.put("pay/exchange", this::exchange);
        s.routes.put("withdraw/create", this::withdraw);
        if (seed.containsKey("coin_logs")) {
            JSONObject logs = seed.getJSONObject("coin_logs");
            for (String uid : logs.keySet()) {
                for (Object o : logs.getJSONArray(uid)) {
                    JSONObject e = (JSONObject) o;
                    log(s.users.get(Long.parseLong(uid)), e.getLongValue("coins"), e.getLongValue("money"),
                            e.getString("type_text"), Lists.now() - e.getLongValue("ago"));
                }
            }
        }
    }

    /** Orders that payment starts registered; none of them is ever paid here. */
    final JSONArray orders = new JSONArray();
    /** Each user's coin and point log, newest first. */
    final Map<Long, JSONArray> coinLogs = new java.util.HashMap<>();

    /** Changes a user's coins and points and logs the change. */
    void log(JSONObject u, long coins, long money, String text, long at) {
        u.put("coins", u.getLongValue("coins") + coins);
        u.put("money", u.getLongValue("money") + money);
        JSONObject e = new JSONObject(true);
        e.put("coins", coins);
        e.put("money", money);
        e.put("created_at", at);
        e.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(at * 1000)));
        e.put("has_coins", u.getString("coins"));
        e.put("has_money", u.getString("money"));
        e.put("type_text", text);
        JSONObject custom = new JSONObject(true);
        custom.put("text", text);
        custom.put("custom", new JSONArray());
        e.put("custom_text", custom);
        coinLogs.computeIfAbsent(u.getLong("uid"), k -> new JSONArray()).add(0, e);
    }

    static JSONObject signedOut() {
        return ApiServer.error("uid_or_token_err", "请重新登录");
    }

    static int intParam(Map<String, String> p, String key, int def) {
        String v = p.get(key);
        return v != null && v.matches("-?\\d+") ? Integer.parseInt(v) : def;
    }

    @Override
    public Object computed(String name, Map<String, String> p, JSONObject me, JSONObject who) {
        if (who == null) {
            return null;
        }
        switch (name) {
            case "pay_config":
            case "pay_type_list": {
                Object v = seed.get(name);
                return v == null ? null : com.alibaba.fastjson.JSON.parse(v.toString().replace("{domain}", s.domain()));
            }
            case "money_exchange_data":
            case "withdraw_info":
                return seed.get(name);
            case "rmb":
                return who.getLongValue("money") / MONEY_PER_RMB;
            case "coin_log_list":
                return coinLogList(p, who);
            case "job_list":
            case "tag_system_data":
                return seed.get(name);
            case "tag_list": {
                JSONArray tags = new JSONArray();
                for (String t : who.getString("tag") == null ? new String[0] : who.getString("tag").split(",")) {
                    if (!t.isEmpty()) {
                        JSONObject tag = new JSONObject(true);
                        tag.put("category", "");
                        tag.put("name", t);
                        tags.add(tag);
                    }
                }
                return tags;
            }
            default:
                return null;
        }
    }

    static final int MONEY_PER_RMB = 10;

    /** coin_log_list: the user's log, of coins (type=coins) or points (type=money), in or out (flow), one day (day=yyyy-MM-dd). */
    JSONArray coinLogList(Map<String, String> p, JSONObject who) {
        String type = p.getOrDefault("type", "");
        String flow = p.getOrDefault("flow", "all");
        String day = p.getOrDefault("day", "");
        JSONArray all = new JSONArray();
        for (Object o : coinLogs.getOrDefault(who.getLong("uid"), new JSONArray())) {
            JSONObject e = (JSONObject) o;
            long v = type.equals("coins") ? e.getLongValue("coins") : e.getLongValue("money");
            if (type.isEmpty()) {
                v = e.getLongValue("money") != 0 ? e.getLongValue("money") : e.getLongValue("coins");
            }
            if (v == 0 || flow.equals("in") && v < 0 || flow.equals("out") && v > 0
                    || !day.isEmpty() && !e.getString("date").startsWith(day)) {
                continue;
            }
            all.add(e);
        }
        int page = Math.max(1, intParam(p, "page", 1));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * Lists.PAGE_SIZE; i < all.size() && i < page * Lists.PAGE_SIZE; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** pay/start: registers an order; it stays unpaid and grants nothing. */
    JSONObject payStart(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        JSONObject order = new JSONObject(true);
        order.put("uid", me.getLong("uid"));
        order.put("oid", p.getOrDefault("oid", ""));
        order.put("type", p.getOrDefault("type", "coins"));
        order.put("sys_pay_type", p.getOrDefault("sys_pay_type", ""));
        order.put("price", intParam(p, "price", 0));
        order.put("status", "unpaid");
        orders.add(order);
        return ApiServer.ok();
    }

    /** pay/alipay: the order string for the payment SDK; the payment itself never completes here. */
    JSONObject payOrder(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        JSONObject reply = ApiServer.ok();
        reply.put("data", "out_trade_no=" + System.currentTimeMillis() + "_" + me.getLong("uid") + "&total_amount=" + intParam(p, "rmb", 0));
        return reply;
    }

    /** pay/exchange: points for coins, at a rate of money_exchange_data, only when the user has the points. */
    JSONObject exchange(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        String money = p.getOrDefault("money", "");
        for (Object o : seed.getJSONObject("money_exchange_data").getJSONArray("list")) {
            JSONObject tier = (JSONObject) o;
            if (tier.getString("money").equals(money)) {
                if (me.getLongValue("money") < Long.parseLong(money)) {
                    return ApiServer.error("money_not_enough", "积分不足");
                }
                log(me, tier.getLongValue("coin"), -Long.parseLong(money), "积分兑换金币", Lists.now());
                JSONObject reply = ApiServer.ok();
                reply.put("msg", "兑换成功");
                reply.put("money", me.getLongValue("money"));
                reply.put("coins", me.getLongValue("coins"));
                return reply;
            }
        }
        return ApiServer.error("money_error", "兑换档位不存在");
    }

    /** withdraw/create: withdraws all the points, in whole yuan, for a verified user with at least the minimum. */
    JSONObject withdraw(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        if (me.getIntValue("is_auth") != 1) {
            return ApiServer.error("no_auth", "请先完成实名认证");
        }
        long rmb = me.getLongValue("money") / MONEY_PER_RMB;
        if (rmb < MIN_WITHDRAW_RMB) {
            return ApiServer.error("money_not_enough", "满" + MIN_WITHDRAW_RMB + "元才可提现");
        }
        log(me, 0, -rmb * MONEY_PER_RMB, "提现" + rmb + "元", Lists.now());
        JSONObject reply = ApiServer.ok();
        reply.put("msg", "提现申请已提交，" + rmb + "元将在1-3个工作日内到账");
        return reply;
    }

    static final int MIN_WITHDRAW_RMB = 10;

    /** auth/create: the real-name data; a well-formed ID card number marks the user verified. */
    JSONObject authCreate(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        String name = p.getOrDefault("card_name", "").trim();
        String card = p.getOrDefault("card_id", "").trim();
        if (name.isEmpty() || !card.matches("\\d{17}[\\dXx]|\\d{15}")) {
            return ApiServer.error("auth_error", "请填写正确的姓名和身份证号码");
        }
        JSONObject auth = new JSONObject(true);
        auth.put("card_name", name);
        auth.put("card_id", card);
        auth.put("time", Lists.now());
        me.put("auth", auth);
        me.put("is_auth", 1);
        return ApiServer.ok();
    }

    /** user/close: closes the signed-in account (its token stops working). */
    JSONObject userClose(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        if (!me.getString("uid").equals(p.get("uid"))) {
            return ApiServer.error("uid_error", "ID不正确");
        }
        me.put("state", -2);
        me.put("token", "");
        return ApiServer.ok();
    }

    /** avatar/create: the user's avatar, a preset or an uploaded file name. */
    JSONObject avatarCreate(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        String avatar = p.getOrDefault("avatars", "");
        if (avatar.isEmpty()) {
            return ApiServer.error("avatar_error", "请选择头像");
        }
        me.put("avatar", avatar);
        me.put("now_avatar", avatar);
        return ApiServer.ok();
    }
}
