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
        s.routes.put("auth/create", this::authCreate);
        s.routes.put("user/close", this::userClose);
        s.routes.put("pay/start", this::payStart);
        s.routes.put("pay/alipay", this::payOrder);
        s.routes.put("pay/exchange", this::exchange);
        s.routes.put("withdraw/create", this::withdraw);
        s.routes.put("mall/pet-list", this::petList);
        s.routes.put("mall/pet-view", this::petView);
        s.routes.put("mall/pet-buy", this::petBuy);
        s.routes.put("mall/my-pet-list", this::myPetList);
        s.routes.put("mall/pet-default", this::petDefault);
        s.routes.put("mall/prop-list", this::propList);
        s.routes.put("mall/prop-buy", this::propBuy);
        s.routes.put("limo/list", this::limoList);
        s.routes.put("limo/create", this::limoCreate);
        s.routes.put("limo/set-default", this::limoDefault);
        s.routes.put("noble/create", (p, me) -> noble(p, me, false));
        s.routes.put("noble/renew", (p, me) -> noble(p, me, true));
        s.routes.put("noble/get-prize", this::noblePrize);
        // The noble screen reads the switch's new value from the settings reply.
        ApiServer.Handler setting = s.routes.get("user-setting/create");
        s.routes.put("user-setting/create", (p, me) -> {
            JSONObject reply = setting.handle(p, me);
            if ("ok".equals(reply.getString("status"))) {
                reply.put("value", String.valueOf(intParam(p, "value", 0)));
            }
            return reply;
        });
        // The profile screen sends height and weight under these keys and reads them back as detail_height and detail_weight.
        ApiServer.Handler userSet = s.routes.get("user/set");
        s.routes.put("user/set", (p, me) -> {
            JSONObject reply = userSet.handle(p, me);
            String key = p.getOrDefault("key", "");
            if ("ok".equals(reply.getString("status")) && (key.equals("height") || key.equals("weight"))) {
                me.put("detail_" + key, p.getOrDefault("value", ""));
            }
            return reply;
        });
        s.routes.put("task-log/create", this::taskPrize);
        s.routes.put("user/get-room-fee", this::roomFee);
        s.routes.put("ticket/list", this::ticketList);
        s.routes.put("ticket/view", this::ticketView);
        s.routes.put("ticket/create", (p, me) -> ticketPost(p, me, null));
        s.routes.put("ticket/reply", (p, me) -> ticketPost(p, me, p.get("id")));
        for (Object o : seed.getJSONArray("tickets")) {
            JSONObject ticket = (JSONObject) o;
            for (Object m : ticket.getJSONArray("messages")) {
                ((JSONObject) m).put("at", Lists.now() - ((JSONObject) m).getLongValue("ago"));
                ((JSONObject) m).put("photo_list", new JSONArray());
                ((JSONObject) m).put("video_list", new JSONArray());
            }
            tickets.add(ticket);
        }
        s.routes.put("user-addr/index", this::addrIndex);
        s.routes.put("user-addr/store", (p, me) -> addrSave(p, me, null));
        s.routes.put("user-addr/update", (p, me) -> addrSave(p, me, p.get("addr_id")));
        s.routes.put("user-addr/delete", this::addrDelete);
        s.routes.put("user/get-invite-money", this::inviteMoney);
        s.routes.put("user-report/create", this::report);
        s.routes.put("user/create-skill", this::skillCreate);
        s.routes.put("user/delete-skill", this::skillDelete);
        s.routes.put("photo/create", this::photoCreate);
        s.routes.put("video/create", this::videoCreate);
        s.routes.put("photo/delete", (p, me) -> privateDelete(p, me, "photo"));
        s.routes.put("video/delete", (p, me) -> privateDelete(p, me, "video"));
        if (seed.containsKey("coin_logs")) {
            JSONObject logs = seed.getJSONObject("coin_logs");
            for (String uid : logs.keySet()) {
                for (Object o : logs.getJSONArray(uid)) {
                    JSONObject e = (JSONObject) o;
                    record(s.users.get(Long.parseLong(uid)), e.getLongValue("coins"), e.getLongValue("money"),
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
        record(u, coins, money, text, at);
    }

    /** Logs a change that the user's balances already hold. */
    void record(JSONObject u, long coins, long money, String text, long at) {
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
            case "photo_list":
            case "video_list": {
                JSONArray mine = new JSONArray();
                for (Object o : privateItems(name.substring(0, 5))) {
                    if (((JSONObject) o).getLongValue("uid") == who.getLongValue("uid")) {
                        mine.add(0, o);
                    }
                }
                int from = (Math.max(1, intParam(p, "page", 1)) - 1) * Lists.PAGE_SIZE;
                return new JSONArray(mine.subList(Math.min(from, mine.size()), Math.min(from + Lists.PAGE_SIZE, mine.size())));
            }
            case "pay_config":
            case "pay_type_list": {
                Object v = seed.get(name);
                return v == null ? null : com.alibaba.fastjson.JSON.parse(v.toString().replace("{domain}", s.domain()));
            }
            case "limo":
                return limo(p, who);
            case "mall_data":
            case "money_exchange_data":
            case "withdraw_info":
                return seed.get(name);
            case "rmb":
                return who.getLongValue("money") / MONEY_PER_RMB;
            case "coin_log_list":
                return coinLogList(p, who);
            case "noble_list_data": {
                JSONObject data = new JSONObject(true);
                data.put("detail_name", "贵族规则");
                data.put("intro", seed.getString("noble_intro"));
                data.put("level", String.valueOf(nobleLevel(who)));
                return data;
            }
            case "noble_level_data":
                return nobleLevelData(p, who);
            case "noble_level":
                return String.valueOf(nobleLevel(who));
            case "task_list":
                return taskList(who);
            case "rate_data":
            case "next_day_rate_data":
                return rateData(who, false);
            case "room_rate_data":
            case "next_day_room_rate_data":
                return rateData(who, true);
            case "now_rate_text": // the Me tab's share rows: the rate that the rate screens work out
                return rateData(who, false).getString("rate") + "%";
            case "room_rate_text":
                return rateData(who, true).getString("rate") + "%";
            case "black_list":
                return s.lists.page(s.lists.users(Lists.arr(who, "blacklist")), p, me);
            case "view_list":
                return s.lists.page(s.lists.users(Lists.arr(who, "visitors")), p, me);
            case "inviter_user":
            case "inviter_user2": {
                java.util.Set<Long> level1 = s.lists.invitees(java.util.Arrays.asList(who.getLong("uid")));
                JSONArray uids = new JSONArray();
                uids.addAll(name.endsWith("2") ? s.lists.invitees(level1) : level1);
                return s.lists.page(s.lists.users(uids), p, me);
            }
            case "inviter_data": {
                JSONObject data = new JSONObject(true);
                java.util.Set<Long> level1 = s.lists.invitees(java.util.Arrays.asList(who.getLong("uid")));
                data.put("downline", String.valueOf(level1.size()));
                data.put("downline2", String.valueOf(s.lists.invitees(level1).size()));
                data.put("money", String.valueOf(who.getLongValue("invite_money")));
                long sum = 0;
                long today = 0;
                for (Object o : Lists.arr(who, "invite_log")) {
                    JSONObject e = (JSONObject) o;
                    sum += e.getLongValue("money");
                    today += e.getString("created_at_text").startsWith(today()) ? e.getLongValue("money") : 0;
                }
                data.put("sum_money", String.valueOf(sum));
                data.put("today_money", String.valueOf(today));
                data.put("intro", INVITE_RULE);
                data.put("tips", "");
                data.put("percent_pic", "");
                data.put("winner_pic", "");
                return data;
            }
            case "inviter_log":
                return firstPage(p, "inviter_log", Lists.arr(who, "invite_log")).getJSONArray("inviter_log");
            case "inviter_share_info": {
                // What a share of the inviter's invitation says: a link to the stand-in naming the inviter, whose id is the invite code.
                JSONObject inviter = p.getOrDefault("inviter", "").matches("\\d+") ? s.users.get(Long.parseLong(p.get("inviter"))) : who;
                return inviter == null ? null : new JSONObject(true).fluentPut("title", inviter.getString("nickname") + "邀请你一起玩")
                        .fluentPut("intro", "注册后填写邀请码" + inviter.getString("uid") + "，" + INVITE_RULE).fluentPut("link", s.domain() + "invite/share?inviter=" + inviter.getString("uid"))
                        .fluentPut("image", inviter.getString("avatar"));
            }
            case "reward_list_for_share": {
                // The users that sharing has rewarded, most first: each with its invitees and the invite rewards of its log.
                java.util.List<JSONObject> rewarded = new java.util.ArrayList<>();
                for (JSONObject u : s.users.values()) {
                    if (inviteSum(u) > 0) {
                        rewarded.add(u);
                    }
                }
                rewarded.sort((a, b) -> Long.compare(inviteSum(b), inviteSum(a)));
                JSONArray rows = s.lists.top(rewarded, Lists.PAGE_SIZE, p, me);
                for (int i = 0; i < rows.size(); i++) {
                    JSONObject u = s.users.get(rows.getJSONObject(i).getLong("uid"));
                    rows.getJSONObject(i).fluentPut("text", "邀请了" + s.lists.invitees(java.util.Arrays.asList(u.getLong("uid"))).size() + "位好友")
                            .fluentPut("reward_text", "获得" + inviteSum(u) + "积分");
                }
                return new JSONObject(true).fluentPut("content", "邀请好友：" + INVITE_RULE).fluentPut("data", rows);
            }
            case "join_club_list": {
                // The fan groups the user joined: each names its owner.
                JSONArray list = new JSONArray();
                for (Object o : Lists.arr(who, "clubs")) {
                    JSONObject club = (JSONObject) o;
                    JSONObject owner = s.users.get(club.getLong("uid"));
                    JSONObject item = new JSONObject(true);
                    for (String k : new String[]{"uid", "nickname", "avatar", "gender", "age", "live_level", "is_live"}) {
                        item.put(k, owner.getString(k));
                    }
                    item.put("title", owner.getString("nickname") + "的粉丝团");
                    item.put("text", club.getString("name") + " Lv" + club.getString("level"));
                    item.put("text2", "有效期至" + club.getString("end_at"));
                    JSONObject data = new JSONObject(true);
                    data.put("club_level", club.getString("level"));
                    data.put("name", club.getString("name"));
                    data.put("end_at", club.getString("end_at"));
                    data.put("badge", club.getString("badge"));
                    item.put("join_club_data", data);
                    list.add(item);
                }
                return firstPage(p, "l", list).getJSONArray("l");
            }
            case "gift_order_list": {
                // Airdrop gift orders sent to the user, with the sender's data.
                JSONArray list = new JSONArray();
                for (Object o : Lists.arr(who, "gift_orders")) {
                    JSONObject order = (JSONObject) o;
                    JSONObject fan = s.users.get(order.getLong("fans_uid"));
                    JSONObject item = new JSONObject(true);
                    item.putAll(order);
                    item.put("uid", who.getString("uid"));
                    item.put("fans_name", fan.getString("nickname"));
                    item.put("fans_avatar", fan.getString("avatar"));
                    item.put("fans_gender", fan.getString("gender"));
                    item.put("fans_age", fan.getIntValue("age"));
                    item.put("fans_wealth_level", fan.getString("wealth_level"));
                    item.put("fans_live_level", fan.getString("live_level"));
                    list.add(item);
                }
                return firstPage(p, "l", list).getJSONArray("l");
            }
            case "wealth_level_list_data":
            case "live_level_list_data": {
                // The coins (or points) each level needs, the rule the wealth (live) levels follow.
                boolean wealth = name.startsWith("wealth");
                JSONObject data = new JSONObject(true);
                data.put("intro_title", wealth ? "财富等级" : "主播等级");
                data.put("intro", wealth ? "消费金币提升财富等级" : "收到礼物的积分提升主播等级");
                data.put("list_title", wealth ? "升级所需金币" : "升级所需积分");
                JSONArray list = new JSONArray();
                for (int level = 1; level <= 10; level++) {
                    JSONObject row = new JSONObject(true);
                    row.put("code", String.valueOf(level));
                    row.put("number_text", (wealth ? level * 10000L : level * 5000L) + (wealth ? "金币" : "积分"));
                    list.add(row);
                }
                data.put("list", list);
                return data;
            }
            case "exp":
                return String.valueOf(who.getLongValue("coins"));
            case "income":
                return String.valueOf(who.getLongValue("charm"));
            case "live_next_level":
                return who.getIntValue("live_level") + 1;
            case "live_next_level_need_money":
                return Math.max(0, (who.getIntValue("live_level") + 1) * 5000L - who.getLongValue("charm"));
            case "live_next_level_progress":
                return String.valueOf(Math.min(100, who.getLongValue("charm") * 100 / ((who.getIntValue("live_level") + 1) * 5000L)));
            case "skill_list":
                return Lists.arr(who, "skills");
            case "job": // the profile screen's job list needs a job, empty until chosen
                return who.containsKey("job") ? who.get("job") : "";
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

    /** The invite reward's rule: what the inviter earns of the invitees' recharges. */
    static final String INVITE_RULE = "好友充值你得10%，好友的徒弟充值你得5%";

    /** The invite rewards a user has earned: the money of the user's invite log. */
    static long inviteSum(JSONObject u) {
        long sum = 0;
        for (Object o : Lists.arr(u, "invite_log")) {
            sum += ((JSONObject) o).getLongValue("money");
        }
        return sum;
    }

    /**
     * coin_log_list: the user's log, of coins (type=coins) or points (otherwise), in or out (flow), one day
     * (day=yyyy-MM-dd), or summed per day or month (sum=day|month).
     */
    JSONArray coinLogList(Map<String, String> p, JSONObject who) {
        String type = p.getOrDefault("type", "");
        String flow = p.getOrDefault("flow", "all");
        String day = p.getOrDefault("day", "");
        JSONArray all = new JSONArray();
        for (Object o : coinLogs.getOrDefault(who.getLong("uid"), new JSONArray())) {
            JSONObject e = (JSONObject) o;
            long v = type.equals("coins") ? e.getLongValue("coins") : e.getLongValue("money");
            if (v == 0 || flow.equals("in") && v < 0 || flow.equals("out") && v > 0
                    || !day.isEmpty() && !e.getString("date").startsWith(day)) {
                continue;
            }
            if (p.containsKey("sum")) {
                String key = e.getString("date").substring(0, p.get("sum").equals("month") ? 7 : 10);
                JSONObject last = all.isEmpty() ? null : all.getJSONObject(all.size() - 1);
                if (last == null || !last.getString("date").equals(key)) {
                    last = new JSONObject(true);
                    last.put("date", key);
                    last.put("money", 0L);
                    last.put("coins", 0L);
                    all.add(last);
                }
                last.put("money", last.getLongValue("money") + e.getLongValue("money"));
                last.put("coins", last.getLongValue("coins") + e.getLongValue("coins"));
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

    static JSONObject action(String action, String text, String params) {
        JSONObject a = new JSONObject(true);
        a.put("action", action);
        a.put("button_text", text);
        a.put("params", params);
        return a;
    }

    static JSONArray actions(JSONObject... list) {
        JSONArray a = new JSONArray();
        java.util.Collections.addAll(a, list);
        return a;
    }

    JSONObject pet(Map<String, String> p) {
        for (Object o : seed.getJSONArray("pets")) {
            if (((JSONObject) o).getString("id").equals(p.get("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The first page lists everything; later pages are empty. */
    static JSONObject firstPage(Map<String, String> p, String name, JSONArray list) {
        JSONObject reply = ApiServer.ok();
        reply.put(name, intParam(p, "page", 1) > 1 ? new JSONArray() : list);
        return reply;
    }

    /** mall/pet-list: the pets on sale. */
    JSONObject petList(Map<String, String> p, JSONObject me) {
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray("pets")) {
            JSONObject pet = (JSONObject) o;
            JSONObject item = new JSONObject(true);
            item.put("name", pet.getString("name"));
            item.put("pic", pet.getString("pic"));
            item.put("price_text", pet.getJSONArray("options").getJSONObject(0).getString("price") + "金币起");
            item.put("actions", actions(action("mall/pet-view", "购买", "id=" + pet.getString("id"))));
            list.add(item);
        }
        return firstPage(p, "pet_list", list);
    }

    /** mall/pet-view: one pet with its terms and prices. */
    JSONObject petView(Map<String, String> p, JSONObject me) {
        JSONObject pet = pet(p);
        if (pet == null) {
            return ApiServer.error("pet_error", "宠物不存在");
        }
        JSONObject reply = ApiServer.ok();
        reply.put("name", pet.getString("name"));
        reply.put("pic", pet.getString("pic"));
        reply.put("avatar_pic", pet.getString("pic"));
        reply.put("effect_pic", pet.getString("pic"));
        JSONArray options = new JSONArray();
        for (Object o : pet.getJSONArray("options")) {
            JSONObject term = (JSONObject) o;
            JSONObject option = new JSONObject(true);
            option.put("name", term.getString("days") + "天");
            option.put("price_text", term.getString("price") + "金币");
            option.put("params", "id=" + pet.getString("id") + "&days=" + term.getString("days"));
            options.add(option);
        }
        reply.put("option", options);
        reply.put("actions", actions(action("mall/pet-buy", "购买", "")));
        return reply;
    }

    /** mall/pet-buy: takes the term's price when the user has the coins, and adds the days to the pet. */
    JSONObject petBuy(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        JSONObject pet = pet(p);
        JSONObject term = null;
        for (int i = 0; pet != null && i < pet.getJSONArray("options").size(); i++) {
            if (pet.getJSONArray("options").getJSONObject(i).getString("days").equals(p.get("days"))) {
                term = pet.getJSONArray("options").getJSONObject(i);
            }
        }
        if (term == null) {
            return ApiServer.error("pet_error", "请选择购买时长");
        }
        if (me.getLongValue("coins") < term.getLongValue("price")) {
            return ApiServer.error("coins_not_enough", "金币不足");
        }
        log(me, -term.getLongValue("price"), 0, "购买宠物" + pet.getString("name"), Lists.now());
        JSONObject pets = me.getJSONObject("pets");
        if (pets == null) {
            pets = new JSONObject(true);
            me.put("pets", pets);
        }
        long from = Math.max(Lists.now(), pets.getLongValue(pet.getString("id")));
        pets.put(pet.getString("id"), from + term.getLongValue("days") * 86400);
        JSONObject reply = ApiServer.ok();
        reply.put("msg", "购买成功");
        return reply;
    }

    /** mall/my-pet-list: the user's pets that have not expired. */
    JSONObject myPetList(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        JSONArray list = new JSONArray();
        JSONObject pets = me.getJSONObject("pets") == null ? new JSONObject() : me.getJSONObject("pets");
        for (String id : pets.keySet()) {
            long left = pets.getLongValue(id) - Lists.now();
            JSONObject pet = pet(java.util.Collections.singletonMap("id", id));
            if (left <= 0 || pet == null) {
                continue;
            }
            JSONObject item = new JSONObject(true);
            item.put("name", pet.getString("name"));
            item.put("pic", pet.getString("pic"));
            item.put("expires_in_text", "剩余" + (left + 86399) / 86400 + "天");
            item.put("is_default", id.equals(me.getString("pet_default")) ? "1" : "0");
            item.put("actions", actions(action("mall/pet-default", "使用", "id=" + id), action("mall/pet-view", "续费", "id=" + id)));
            list.add(item);
        }
        return firstPage(p, "my_pet_list", list);
    }

    /** mall/pet-default: the pet the user shows. */
    JSONObject petDefault(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        JSONObject pets = me.getJSONObject("pets");
        if (pets == null || pets.getLongValue(p.getOrDefault("id", "")) <= Lists.now()) {
            return ApiServer.error("pet_error", "宠物已过期");
        }
        me.put("pet_default", p.get("id"));
        return ApiServer.ok();
    }

    /** mall/prop-list: the props on sale. */
    JSONObject propList(Map<String, String> p, JSONObject me) {
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray("props")) {
            JSONObject prop = (JSONObject) o;
            JSONObject item = new JSONObject(true);
            item.put("name", prop.getString("name"));
            item.put("intro", prop.getString("intro"));
            item.put("pic", prop.getString("pic"));
            item.put("price_text", prop.getString("price") + "金币");
            item.put("actions", actions(action("mall/prop-buy", "购买", "id=" + prop.getString("id"))));
            list.add(item);
        }
        return firstPage(p, "prop_list", list);
    }

    /** mall/prop-buy: the rename card: takes its price when the user has the coins and sets the name given. */
    JSONObject propBuy(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        JSONObject prop = null;
        for (Object o : seed.getJSONArray("props")) {
            if (((JSONObject) o).getString("id").equals(p.get("id"))) {
                prop = (JSONObject) o;
            }
        }
        String name = p.getOrDefault("name", "").trim();
        if (prop == null || name.isEmpty()) {
            return ApiServer.error("prop_error", "请填写新昵称");
        }
        if (me.getLongValue("coins") < prop.getLongValue("price")) {
            return ApiServer.error("coins_not_enough", "金币不足");
        }
        log(me, -prop.getLongValue("price"), 0, "购买" + prop.getString("name"), Lists.now());
        me.put("nickname", name);
        JSONObject reply = ApiServer.ok();
        reply.put("msg", "购买成功");
        return reply;
    }

    /** A car on sale, by the request's id. */
    JSONObject car(Map<String, String> p) {
        for (Object o : seed.getJSONArray("cars")) {
            if (((JSONObject) o).getString("id").equals(p.get("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The user's cars: car id to the second it runs out. */
    static JSONObject cars(JSONObject u) {
        if (u.getJSONObject("cars") == null) {
            u.put("cars", new JSONObject(true));
        }
        return u.getJSONObject("cars");
    }

    /** limo/list: the cars on sale, with the days the user still holds each. */
    JSONObject limoList(Map<String, String> p, JSONObject me) {
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray("cars")) {
            JSONObject car = (JSONObject) o;
            JSONObject item = new JSONObject(true);
            for (String k : new String[]{"id", "name", "image", "animation_android", "animation_android_time", "sound"}) {
                item.put(k, car.get(k));
            }
            item.put("price", car.getString("price") + "金币/" + car.getString("days") + "天");
            long left = me == null ? 0 : cars(me).getLongValue(car.getString("id")) - Lists.now();
            item.put("rest", left > 0 ? (left + 86399) / 86400 : 0);
            item.put("active", me != null && car.getString("id").equals(me.getString("limo_default")) && left > 0 ? "1" : "0");
            list.add(item);
        }
        return firstPage(p, "data", list);
    }

    /** limo/create: takes the car's price when the user has the coins, and adds its days. */
    JSONObject limoCreate(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        JSONObject car = car(p);
        if (car == null) {
            return ApiServer.error("limo_error", "座驾不存在");
        }
        if (me.getLongValue("coins") < car.getLongValue("price")) {
            return ApiServer.error("coins_not_enough", "金币不足");
        }
        log(me, -car.getLongValue("price"), 0, "购买座驾" + car.getString("name"), Lists.now());
        long from = Math.max(Lists.now(), cars(me).getLongValue(car.getString("id")));
        cars(me).put(car.getString("id"), from + car.getLongValue("days") * 86400);
        return ApiServer.ok();
    }

    /** user/info limo: the user's cars that have not run out. */
    JSONArray limo(Map<String, String> p, JSONObject who) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Object> held : cars(who).entrySet()) {
            JSONObject car = car(java.util.Collections.singletonMap("id", held.getKey()));
            long end = ((Number) held.getValue()).longValue();
            if (car == null || end <= Lists.now() || intParam(p, "page", 1) > 1) {
                continue;
            }
            JSONObject item = new JSONObject(true);
            for (String k : new String[]{"id", "name", "image", "animation_android", "animation_android_time", "sound"}) {
                item.put(k, car.get(k));
            }
            item.put("end_at", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(end * 1000)) + "到期");
            item.put("is_default", held.getKey().equals(who.getString("limo_default")) ? "1" : "0");
            list.add(item);
        }
        return list;
    }

    /** limo/set-default: drive=1 rides the car into rooms, drive=0 leaves it in the garage. */
    JSONObject limoDefault(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        if (cars(me).getLongValue(p.getOrDefault("id", "")) <= Lists.now()) {
            return ApiServer.error("limo_error", "座驾已过期");
        }
        if ("1".equals(p.get("drive"))) {
            me.put("limo_default", p.get("id"));
        } else if (p.get("id").equals(me.getString("limo_default"))) {
            me.remove("limo_default");
        }
        return ApiServer.ok();
    }

    /** The user's noble level while it lasts, else 0. */
    static int nobleLevel(JSONObject u) {
        return u.getLongValue("noble_end_at") > Lists.now() ? u.getIntValue("noble") : 0;
    }

    JSONObject nobleOf(int level) {
        JSONArray levels = seed.getJSONArray("nobles");
        return level >= 1 && level <= levels.size() ? levels.getJSONObject(level - 1) : null;
    }

    static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    /** noble_level_data&level=N: one level as the user sees it (its privileges; to buy, or owned: renew, daily prize, stealth). */
    JSONObject nobleLevelData(Map<String, String> p, JSONObject who) {
        JSONObject noble = nobleOf(intParam(p, "level", 1));
        if (noble == null) {
            return null;
        }
        boolean owned = nobleLevel(who) == noble.getIntValue("level");
        boolean claimed = today().equals(who.getString("noble_prize_day"));
        JSONObject data = new JSONObject(true);
        data.put("icon", noble.getString("icon"));
        // a level has its own privileges and those of every level below it
        JSONArray privileges = new JSONArray();
        for (int level = 1; level <= noble.getIntValue("level"); level++) {
            privileges.addAll(nobleOf(level).getJSONArray("privileges"));
        }
        data.put("intro_list", privileges);
        data.put("text", noble.getString("price") + "金币/月");
        data.put("text2", "续费" + noble.getString("renew") + "金币/月");
        data.put("text3", "每日可领" + noble.getString("prize") + "金币");
        data.put("is", owned ? "1" : "0");
        if (owned) {
            data.put("tips", "有效期至" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(who.getLongValue("noble_end_at") * 1000)));
            data.put("button_text", claimed ? "今日已领取" : "领取每日奖励");
            data.put("button_click", claimed ? "0" : "1");
            JSONObject setting = who.getJSONObject("user_setting");
            data.put("is_stealth", setting != null && setting.getIntValue("stealth") == 1 ? "1" : "0");
        } else {
            data.put("tips", "");
            data.put("button_text", "开通" + noble.getString("name"));
            data.put("button_click", "1");
            data.put("is_stealth", "-1");
        }
        return data;
    }

    /** noble/create and noble/renew: takes the month's price when the user has the coins. */
    JSONObject noble(Map<String, String> p, JSONObject me, boolean renew) {
        if (me == null) {
            return signedOut();
        }
        JSONObject noble = nobleOf(intParam(p, "level", 0));
        if (noble == null) {
            return ApiServer.error("level_error", "贵族等级不存在");
        }
        int level = noble.getIntValue("level");
        if (renew && nobleLevel(me) != level) {
            return ApiServer.error("noble_error", "您还不是" + noble.getString("name"));
        }
        if (!renew && nobleLevel(me) >= level) {
            return ApiServer.error("noble_error", "您已是更高或同级贵族");
        }
        long price = noble.getLongValue(renew ? "renew" : "price");
        if (me.getLongValue("coins") < price) {
            return ApiServer.error("coins_not_enough", "金币不足");
        }
        log(me, -price, 0, (renew ? "续费" : "开通") + noble.getString("name"), Lists.now());
        long from = renew ? me.getLongValue("noble_end_at") : Lists.now();
        me.put("noble", level);
        me.put("noble_level", String.valueOf(level));
        me.put("noble_end_at", from + 30 * 86400);
        return ApiServer.ok();
    }

    /** noble/get-prize: the owned level's coins, once a day. */
    JSONObject noblePrize(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        JSONObject noble = nobleOf(intParam(p, "level", 0));
        if (noble == null || nobleLevel(me) != noble.getIntValue("level")) {
            return ApiServer.error("noble_error", "您还不是该等级贵族");
        }
        if (today().equals(me.getString("noble_prize_day"))) {
            return ApiServer.error("prize_taken", "今日已领取");
        }
        me.put("noble_prize_day", today());
        log(me, noble.getLongValue("prize"), 0, noble.getString("name") + "每日奖励", Lists.now());
        JSONObject prize = new JSONObject(true);
        prize.put("name", "金币");
        prize.put("number", noble.getString("prize"));
        prize.put("pic", "img/coin.png");
        JSONObject reply = ApiServer.ok();
        reply.put("prize", actions(prize));
        return reply;
    }

    /** Whether the user has done the task: its "done_if" names a field the user has filled (or none). */
    static boolean done(JSONObject task, JSONObject u) {
        String field = task.getString("done_if");
        return field == null || u.getString(field) != null && !u.getString(field).isEmpty() && !"0".equals(u.getString(field));
    }

    static boolean claimed(JSONObject task, JSONObject u) {
        JSONArray claimed = u.getJSONArray("tasks_claimed");
        return claimed != null && claimed.contains(task.getString("id"));
    }

    /** task_list: the tasks, each done or not and claimed or not. */
    JSONArray taskList(JSONObject who) {
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray("tasks")) {
            JSONObject task = (JSONObject) o;
            boolean done = done(task, who);
            boolean claimed = claimed(task, who);
            JSONObject item = new JSONObject(true);
            item.put("id", task.getString("id"));
            item.put("code", task.getString("code"));
            item.put("title", task.getString("title"));
            item.put("intro", task.getString("intro"));
            item.put("prize_intro", "+" + task.getString("prize") + "金币");
            item.put("button_text", claimed ? "已领取" : done ? "领取" : "未完成");
            item.put("button_click", done && !claimed ? "1" : "0");
            item.put("button_lock", "0");
            item.put("percent", done ? 100 : 0);
            item.put("action", "");
            list.add(item);
        }
        return list;
    }

    /** task-log/create: a done task's coins, once. */
    JSONObject taskPrize(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        for (Object o : seed.getJSONArray("tasks")) {
            JSONObject task = (JSONObject) o;
            if (!task.getString("id").equals(p.get("task_id"))) {
                continue;
            }
            if (!done(task, me)) {
                return ApiServer.error("task_undone", "任务未完成");
            }
            if (claimed(task, me)) {
                return ApiServer.error("task_claimed", "奖励已领取");
            }
            if (me.getJSONArray("tasks_claimed") == null) {
                me.put("tasks_claimed", new JSONArray());
            }
            me.getJSONArray("tasks_claimed").add(task.getString("id"));
            log(me, task.getLongValue("prize"), 0, "任务奖励：" + task.getString("title"), Lists.now());
            JSONObject prize = new JSONObject(true);
            prize.put("name", "金币");
            prize.put("number", task.getString("prize"));
            prize.put("pic", "img/coin.png");
            JSONObject reply = ApiServer.ok();
            reply.put("prize", actions(prize));
            return reply;
        }
        return ApiServer.error("task_error", "任务不存在");
    }

    /**
     * rate_data / room_rate_data: the user's income (or room) share, the default rate plus each
     * done step of the seed's rate steps; the room one also tells the room fee waiting to be claimed.
     */
    JSONObject rateData(JSONObject who, boolean room) {
        JSONObject rates = seed.getJSONObject(room ? "room_rates" : "rates");
        int rate = rates.getIntValue("default_rate");
        JSONArray steps = new JSONArray();
        for (Object o : rates.getJSONArray("steps")) {
            JSONObject step = (JSONObject) o;
            boolean done = done(step, who);
            rate += done ? step.getIntValue("rate") : 0;
            JSONObject item = new JSONObject(true);
            item.put("content", step.getString("content"));
            item.put("percent", done ? 100 : 0);
            item.put("rate_text", step.getString("rate") + "%");
            item.put("state_text", done ? "已完成" : "未完成");
            steps.add(item);
        }
        JSONObject task = new JSONObject(true);
        task.put("title", "提升分成");
        task.put("list", steps);
        JSONObject data = new JSONObject(true);
        data.put("default_rate", rates.getString("default_rate"));
        data.put("rate", String.valueOf(Math.min(rate, rates.getIntValue("max_rate"))));
        data.put("max_rate", rates.getString("max_rate"));
        data.put("intro", rates.getString("intro"));
        data.put("task", actions(task));
        if (room) {
            data.put("money", String.valueOf(who.getLongValue("room_fee")));
            data.put("rate_text1", "可领取房间分成");
            data.put("rate_text2", "积分");
        }
        return data;
    }

    /** user/get-room-fee: moves the room fee waiting for the user into the user's points. */
    JSONObject roomFee(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        long fee = me.getLongValue("room_fee");
        if (fee <= 0) {
            return ApiServer.error("no_room_fee", "暂无可领取的房间分成");
        }
        me.put("room_fee", 0);
        log(me, 0, fee, "房间分成", Lists.now());
        JSONObject prize = new JSONObject(true);
        prize.put("name", "积分");
        prize.put("number", String.valueOf(fee));
        prize.put("pic", "img/money.png");
        JSONObject reply = ApiServer.ok();
        reply.put("prize", actions(prize));
        return reply;
    }

    /** Work orders: each a list of messages, the user's and the staff's. */
    final JSONArray tickets = new JSONArray();

    JSONObject ticket(String id, JSONObject me) {
        for (Object o : tickets) {
            JSONObject ticket = (JSONObject) o;
            if (ticket.getString("id").equals(id) && ticket.getLongValue("uid") == me.getLongValue("uid")) {
                return ticket;
            }
        }
        return null;
    }

    static JSONObject ticketRow(JSONObject ticket, JSONObject message) {
        JSONObject row = new JSONObject(true);
        row.put("id", ticket.getString("id"));
        row.put("title", message.getString("title"));
        row.put("admin_id", message.getString("admin_id"));
        row.put("created_at_text", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(message.getLongValue("at") * 1000)));
        JSONArray messages = ticket.getJSONArray("messages");
        row.put("state_text", "0".equals(messages.getJSONObject(messages.size() - 1).getString("admin_id")) ? "待回复" : "已回复");
        row.put("photo_list", message.getJSONArray("photo_list"));
        row.put("video_list", message.getJSONArray("video_list"));
        return row;
    }

    /** ticket/list: the user's work orders, newest first, each under its first message. */
    JSONObject ticketList(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        JSONArray list = new JSONArray();
        for (Object o : tickets) {
            JSONObject ticket = (JSONObject) o;
            if (ticket.getLongValue("uid") == me.getLongValue("uid")) {
                list.add(0, ticketRow(ticket, ticket.getJSONArray("messages").getJSONObject(0)));
            }
        }
        return firstPage(p, "list", list);
    }

    /** ticket/view: one work order's messages. */
    JSONObject ticketView(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        JSONObject ticket = ticket(p.getOrDefault("id", ""), me);
        if (ticket == null) {
            return ApiServer.error("ticket_error", "工单不存在");
        }
        JSONArray list = new JSONArray();
        for (Object o : ticket.getJSONArray("messages")) {
            list.add(ticketRow(ticket, (JSONObject) o));
        }
        return firstPage(p, "list", list);
    }

    /** ticket/create and ticket/reply: a new work order, or a message added to the user's own one. */
    JSONObject ticketPost(Map<String, String> p, JSONObject me, String id) {
        if (me == null) {
            return signedOut();
        }
        String title = p.getOrDefault("title", "").trim();
        JSONArray photos = new JSONArray();
        for (String f : p.getOrDefault("photos", "").split(",")) {
            if (!f.isEmpty()) {
                JSONObject photo = new JSONObject(true);
                photo.put("filename", f);
                photos.add(photo);
            }
        }
        JSONArray videos = new JSONArray();
        if (!p.getOrDefault("video_url", "").isEmpty()) {
            JSONObject video = new JSONObject(true);
            video.put("url", p.get("video_url"));
            video.put("cover", p.getOrDefault("video_cover", ""));
            video.put("length", p.getOrDefault("video_length", "0"));
            videos.add(video);
        }
        if (title.isEmpty() && photos.isEmpty() && videos.isEmpty()) {
            return ApiServer.error("ticket_error", "图片或文字不能都为空");
        }
        JSONObject ticket;
        if (id == null) {
            ticket = new JSONObject(true);
            ticket.put("id", String.valueOf(tickets.size() + 1));
            ticket.put("uid", me.getLongValue("uid"));
            ticket.put("contact", p.getOrDefault("contact_content", ""));
            ticket.put("messages", new JSONArray());
            tickets.add(ticket);
        } else if ((ticket = ticket(id, me)) == null) {
            return ApiServer.error("ticket_error", "工单不存在");
        }
        JSONObject message = new JSONObject(true);
        message.put("title", title);
        message.put("admin_id", "0");
        message.put("at", Lists.now());
        message.put("photo_list", photos);
        message.put("video_list", videos);
        ticket.getJSONArray("messages").add(message);
        return ApiServer.ok();
    }

    /** The address id a request names; the app may glue its own query after it ("3?p=..."), read as 3. */
    static String addrId(Map<String, String> p) {
        return p.getOrDefault("addr_id", "").replaceAll("^(\\d*).*$", "$1");
    }

    /** user-addr/index: the user's delivery addresses. */
    JSONObject addrIndex(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        return firstPage(p, "data", Lists.arr(me, "addresses"));
    }

    /** user-addr/store and user-addr/update: a new address, or a change to one of the user's; one may be the default. */
    JSONObject addrSave(Map<String, String> p, JSONObject me, String id) {
        if (me == null) {
            return signedOut();
        }
        JSONArray list = Lists.arr(me, "addresses");
        JSONObject addr = null;
        if (id != null) {
            for (Object o : list) {
                if (((JSONObject) o).getString("addr_id").equals(addrId(p))) {
                    addr = (JSONObject) o;
                }
            }
            if (addr == null) {
                return ApiServer.error("addr_error", "地址不存在");
            }
        }
        for (String k : new String[]{"name", "phone", "province", "city", "address"}) {
            if (p.getOrDefault(k, "").trim().isEmpty()) {
                return ApiServer.error("addr_error", "请填写完整的收货地址");
            }
        }
        if (addr == null) {
            addr = new JSONObject(true);
            me.put("next_addr_id", me.getIntValue("next_addr_id") + 1);
            addr.put("addr_id", String.valueOf(me.getIntValue("next_addr_id")));
            list.add(addr);
        }
        for (String k : new String[]{"name", "phone", "province", "city", "address"}) {
            addr.put(k, p.get(k).trim());
        }
        boolean isDefault = "1".equals(p.get("is_default"));
        if (isDefault) {
            for (Object o : list) {
                ((JSONObject) o).put("is_default", "0");
            }
        }
        addr.put("is_default", isDefault ? "1" : "0");
        return ApiServer.ok();
    }

    /** user-addr/delete: removes one of the user's addresses. */
    JSONObject addrDelete(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        JSONArray list = Lists.arr(me, "addresses");
        for (Object o : list) {
            if (((JSONObject) o).getString("addr_id").equals(addrId(p))) {
                list.remove(o);
                return ApiServer.ok();
            }
        }
        return ApiServer.error("addr_error", "地址不存在");
    }

    /** user/get-invite-money: moves the invite money waiting for the user into the user's points. */
    JSONObject inviteMoney(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        long money = me.getLongValue("invite_money");
        if (money <= 0) {
            return ApiServer.error("no_invite_money", "暂无可领取的邀请奖励");
        }
        me.put("invite_money", 0);
        log(me, 0, money, "邀请奖励", Lists.now());
        JSONObject reply = ApiServer.ok();
        reply.put("invite_money", "0");
        return reply;
    }

    /** Reports users sent, for the staff to read. */
    final JSONArray reports = new JSONArray();

    /** user-report/create: a report on a user or room, with its reason. */
    JSONObject report(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        String content = p.getOrDefault("content", "").trim();
        String toUid = p.getOrDefault("to_uid", "");
        if (content.isEmpty()) {
            return ApiServer.error("report_error", "请填写一个举报原因");
        }
        if (!toUid.matches("\\d+") || !s.users.containsKey(Long.parseLong(toUid))) {
            return ApiServer.error("report_error", "被举报的用户不存在");
        }
        JSONObject report = new JSONObject(true);
        report.put("uid", me.getLongValue("uid"));
        report.put("type", p.getOrDefault("type", "user"));
        report.put("type_id", p.getOrDefault("type_id", ""));
        report.put("to_uid", Long.parseLong(toUid));
        report.put("content", content);
        report.put("pics", p.getOrDefault("pics", ""));
        report.put("created_at", Lists.now());
        reports.add(report);
        me.put("report_count", me.getIntValue("report_count") + 1);
        return ApiServer.ok();
    }

    /** A gift of the gift list the room part serves, or null. */
    JSONObject gift(String id, Map<String, String> p, JSONObject me) {
        for (Part part : s.parts) {
            Object gifts = part == this ? null : part.computed("gift_list", p, me, me);
            if (gifts instanceof JSONArray) {
                for (Object o : (JSONArray) gifts) {
                    if (((JSONObject) o).getString("id").equals(id)) {
                        return (JSONObject) o;
                    }
                }
            }
        }
        return null;
    }

    /** user/create-skill: a talent the user offers, priced in one gift. */
    JSONObject skillCreate(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        String content = p.getOrDefault("content", "").trim();
        JSONObject gift = gift(p.getOrDefault("gift_id", ""), p, me);
        if (content.isEmpty() || gift == null) {
            return ApiServer.error("skill_error", "请填写才艺并选择礼物");
        }
        me.put("next_skill_id", me.getIntValue("next_skill_id") + 1);
        JSONObject skill = new JSONObject(true);
        skill.put("skill_id", String.valueOf(me.getIntValue("next_skill_id")));
        skill.put("content", content);
        skill.put("gift_id", gift.getString("id"));
        skill.put("gift_num", "1");
        skill.put("gift_name", gift.getString("name"));
        skill.put("gift_filename", gift.getString("filename"));
        skill.put("gift_price", gift.getString("price"));
        skill.put("count", "0");
        skill.put("checked_at", String.valueOf(Lists.now()));
        Lists.arr(me, "skills").add(skill);
        return ApiServer.ok();
    }

    /** user/delete-skill: removes one of the user's talents. */
    JSONObject skillDelete(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return signedOut();
        }
        JSONArray skills = Lists.arr(me, "skills");
        for (Object o : skills) {
            if (((JSONObject) o).getString("skill_id").equals(p.get("skill_id"))) {
                skills.remove(o);
                return ApiServer.ok();
            }
        }
        return ApiServer.error("skill_error", "才艺不存在");
    }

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

    /** The private photos or videos, kept in seed-chat.json's lists that photo/view and video/view read. */
    JSONArray privateItems(String kind) {
        for (Part part : s.parts) {
            if (part instanceof ChatApi) {
                return ((ChatApi) part).seed.getJSONArray(kind + "s");
            }
        }
        return new JSONArray();
    }

    /** A new private photo or video of the user, in review (public_at 0), with the next id of its kind. */
    JSONObject privateItem(JSONObject me, String kind, String filename) {
        JSONArray items = privateItems(kind);
        int id = 0;
        for (Object o : items) {
            id = Math.max(id, ((JSONObject) o).getIntValue("id"));
        }
        JSONObject item = new JSONObject(true);
        item.put("id", id + 1);
        item.put("uid", me.getLongValue("uid"));
        item.put("filename", filename);
        item.put("price", seed.getJSONObject("private_prices").getLongValue(kind));
        item.put("public_at", 0);
        items.add(item);
        return item;
    }

    /** photo/create: photos is the uploaded file names joined by "|" (a trailing one too). */
    JSONObject photoCreate(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        JSONArray created = new JSONArray();
        for (String f : p.getOrDefault("photos", "").split("\\|")) {
            if (!f.trim().isEmpty()) {
                JSONObject photo = privateItem(me, "photo", f.trim());
                photo.put("cover", photo.getString("filename"));
                created.add(photo);
            }
        }
        if (created.isEmpty()) {
            return ApiServer.error("param_error", "请上传照片");
        }
        JSONObject reply = ApiServer.ok();
        reply.put("photo_list", created);
        return reply;
    }

    /** video/create: the uploaded video and cover file names and the length in milliseconds. */
    JSONObject videoCreate(Map<String, String> p, JSONObject me) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        String filename = p.getOrDefault("filename", "").trim();
        String cover = p.getOrDefault("cover_filename", "").trim();
        if (filename.isEmpty() || cover.isEmpty()) {
            return ApiServer.error("param_error", "请上传视频");
        }
        JSONObject video = privateItem(me, "video", filename);
        video.put("cover", cover);
        video.put("cover_filename", cover);
        video.put("length", intParam(p, "length", 0));
        JSONObject reply = ApiServer.ok();
        reply.put("video", video);
        return reply;
    }

    /** photo/delete and video/delete: removes one of the user's own items by id. */
    JSONObject privateDelete(Map<String, String> p, JSONObject me, String kind) {
        if (me == null) {
            return ApiServer.error("uid_or_token_err", "请重新登录");
        }
        for (Object o : privateItems(kind)) {
            JSONObject item = (JSONObject) o;
            if (item.getString("id").equals(p.get("id")) && item.getLongValue("uid") == me.getLongValue("uid")) {
                privateItems(kind).remove(item);
                return ApiServer.ok();
            }
        }
        return ApiServer.error("404", "404");
    }
}
