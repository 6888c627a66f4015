/*
 * Stand-in (test sources only, never shipped with the app): the app's backend (reader-api and
 * app-api on one host) and its news feed, which cannot be had. One JDK HTTP server on 127.0.0.1
 * does their work in memory: accounts with md5 passwords, SMS codes "sent" into an outbox, OAuth
 * password-grant tokens, coins and balance, check-in, read history and awards, invite codes,
 * rank list, income details, payouts, feedback; the news feed, ads, article and help pages come
 * from stubs/data/news.json. Tests start it, call pointAppAtMe() and read its state through the
 * public methods below.
 */
package com.melvilor.reader.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    // the app's OAuth client (HttpHelper's Basic header)
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static final int SMS_DAILY_LIMIT = 5;
    public static final long SMS_TTL_MILLIS = 10 * 60 * 1000L;
    // coins per event (first share / first read match App's shareReward / readReward)
    public static final int CHECK_IN_GOLD = 10;
    public static final int READ_GOLD = 10;
    public static final int FIRST_READ_GOLD = 20;
    public static final int FIRST_SHARE_GOLD = 50;
    public static final int FIRST_INVITE_GOLD = 1000;
    // yuan per coin: at the first request of a new day the coins of the earlier days become balance
    public static final String RATE = "0.001";
    // payout amounts table: {income in yuan, saleFlag (1 or 3 = out of stock)}
    public static final int[][] INCOME_SET = {{1, 0}, {5, 0}, {10, 0}, {50, 1}};

    private static final String READER = "/reader-api/api/reader/";
    private static final String QMTT = "/app-api/api/qmtt/";
    private static final String JSON = "application/json;charset=UTF-8";
    private static final String HTML = "text/html;charset=UTF-8";

    private final HttpServer server;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final JsonObject data;
    private final Map<String, User> users = new LinkedHashMap<>();
    /**
     * All state lives only in these fields, so reset() or the end of the test process loses every
     * account, token and coin, unlike a real backend.
     */
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final List<Sms> outbox = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, String> channelSwitch = new LinkedHashMap<>();
    private long clockOffset, tokenLifetimeSeconds, paidOutCents;
    private int readDuration, dailyAwardCap;
    private int nextId = 1000;

    static class User {
        String phone, pwd, inviteCode;
        int gold, students, firstShare, firstInvite, firstRead, awardsToday;
        long totalGold, cents;
        String checkInDay, awardDay, settledDay;
        final Set<String> awarded = new HashSet<>();
        final List<Read> reads = new ArrayList<>();
        final List<Map<String, Object>> coinLog = new ArrayList<>(), cashLog = new ArrayList<>(), payouts = new ArrayList<>();
        final List<String> feedback = new ArrayList<>();
    }

    static class Read {
        String id, pk, data;
        long time;
    }

    static class Token {
        String access, refresh, phone;
        long expires;
    }

    static class Sms {
        String phone, code;
        long time;
        boolean used;
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private StubServer() throws IOException {
        data = loadData();
        reset();
        // Listens on loopback at a port the OS picks, not on the backend's own host. url() reads
        // the chosen port, and pointAppAtMe() hands it to the app.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    // ---------------------------------------------------------------- public API for tests

    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void pointAppAtMe() {
        for (String key : new String[]{"reader.server", "reader.news", "reader.pages", "reader.web"}) {
            System.setProperty(key, url());
        }
    }

    /** Forgets every user, token, SMS and request and puts the settings back (a fresh backend). */
    public synchronized void reset() {
        users.clear();
        tokens.clear();
        outbox.clear();
        requests.clear();
        clockOffset = 0;
        tokenLifetimeSeconds = 7 * 24 * 3600L;
        readDuration = 10;
        dailyAwardCap = 20;
        channelSwitch.clear();
        channelSwitch.put("official", "1");
        paidOutCents = 0;
    }

    /** A registered user, as doRegister makes one; md5Password is what the app sends (Md5Utils.md5). */
    public synchronized void addUser(String phone, String md5Password) {
        if (!validPhone(phone) || users.containsKey(phone)) {
            throw new IllegalArgumentException("bad or taken phone: " + phone);
        }
        newUser(phone, md5Password);
    }

    public synchronized boolean hasUser(String phone) {
        return users.containsKey(phone);
    }

    /** The stored md5 password, or null. */
    public synchronized String password(String phone) {
        User u = users.get(phone);
        return u == null ? null : u.pwd;
    }

    /** The code most recently "texted" to phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).phone.equals(phone)) return outbox.get(i).code;
        }
        return null;
    }

    /** SMS texted to phone today. */
    public synchronized int smsCount(String phone) {
        int n = 0;
        for (Sms s : outbox) if (s.phone.equals(phone) && day(s.time).equals(day(now()))) n++;
        return n;
    }

    /** Moves the server's clock on (days for check-in, daily caps and coin exchange; token expiry). */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    /** Sets the configData entry of an install channel ("official" is "1" at start; null: an entry that is no object). */
    public synchronized void setChannelSwitch(String channel, String verAndMarketSwitch) {
        channelSwitch.put(channel, verAndMarketSwitch);
    }

    /** queryInitConfig's duration (seconds of reading before the award) and frequency (awards a day). */
    public synchronized void setReadConfig(int durationSeconds, int awardsPerDay) {
        readDuration = durationSeconds;
        dailyAwardCap = awardsPerDay;
    }

    /** expires_in of the tokens issued from now on. */
    public synchronized void setTokenLifetime(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** Lets every access token of phone run out now. */
    public synchronized void expireTokens(String phone) {
        for (Token t : tokens.values()) if (t.phone.equals(phone)) t.expires = now();
    }

    public synchronized boolean isTokenValid(String accessToken) {
        Token t = tokens.get(accessToken);
        return t != null && t.expires > now();
    }

    public synchronized int gold(String phone) {
        return user(phone).gold;
    }

    public synchronized double balance(String phone) {
        return user(phone).cents / 100.0;
    }

    public synchronized void addGold(String phone, int gold) {
        User u = user(phone);
        settle(u);
        earn(u, gold, "系统奖励");
    }

    public synchronized void addBalance(String phone, double yuan) {
        User u = user(phone);
        long cents = Math.round(yuan * 100);
        u.cents += cents;
        u.cashLog.add(0, record("2", "+" + money(cents), "系统奖励"));
    }

    public synchronized String inviteCode(String phone) {
        return user(phone).inviteCode;
    }

    public synchronized int readHistoryCount(String phone) {
        return user(phone).reads.size();
    }

    public synchronized List<String> feedback(String phone) {
        return new ArrayList<>(user(phone).feedback);
    }

    /** queryIncomeDetail's records: type "1" coins, "2" balance, "3" payout requests; newest first. */
    public synchronized List<Map<String, Object>> incomeDetails(String phone, String type) {
        return new ArrayList<>(log(user(phone), type));
    }

    /** "METHOD /path?query" of every request so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Map<String, String> p = params(ex);
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                reply = route(ex, ex.getRequestURI().getPath(), p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = errorPage(500, "Internal Server Error");
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.equals("/reader-api/oauth/token")) {
            return token(ex, p);
        }
        if (path.startsWith(READER)) {
            String name = path.substring(READER.length());
            Reply r = api(name, p);
            if (r != null) return r;
            JsonObject page = data.getAsJsonObject("pages").getAsJsonObject(name);
            return page == null ? errorPage(404, "Not Found") : page(page, null);
        }
        if (path.equals(QMTT + "doShareUrl")) {
            return api("doShareUrl", p);
        }
        if (path.equals(QMTT + "queryRankGold")) {
            return rankList();
        }
        if (path.equals("/newspool/topnews")) {
            JsonArray items = new JsonArray();
            JsonArray list = data.getAsJsonObject("news").getAsJsonArray(String.valueOf(p.get("type")));
            if (list != null && p.get("qid") != null) {
                for (JsonElement e : list) items.add(feedItem(e.getAsJsonObject()));
            }
            JsonObject o = new JsonObject();
            o.add("data", items);
            return json(200, o);
        }
        if (path.startsWith("/article/")) {
            JsonObject a = article(path.substring("/article/".length()));
            return a == null ? errorPage(404, "Not Found") : articlePage(a);
        }
        if (path.startsWith("/news/")) {
            JsonElement type = data.getAsJsonObject("channels").get(path.substring("/news/".length()));
            return type == null ? errorPage(404, "Not Found") : channelPage(type.getAsString());
        }
        if (path.startsWith("/download/") && path.endsWith(".apk") && data.toString().contains("\"" + path + "\"")) {
            return new Reply(200, "application/vnd.android.package-archive", apk(path));
        }
        return errorPage(404, "Not Found");
    }

    /** reader-api endpoints; null when name is none of them. */
    private Reply api(String name, Map<String, String> p) {
        switch (name) {
            case "doSms":
                return doSms(p.get("phoneNum"), p.get("msgCode"));
            case "doRegister":
                return doRegister(p);
            case "doResetPwd":
                return doResetPwd(p);
            case "queryInitConfig":
                return initConfig();
            case "queryAdvList":
                return adverts(p.get("tagName"));
            case "doDailyCheckIn":
            case "doReadHis":
            case "queryReadHis":
            case "doReadAward":
            case "doSocialShare":
            case "doShareUrl":
            case "queryOwnInfo":
            case "queryIncomeDetail":
            case "queryIncomeSet":
            case "doWithdraw":
            case "doFeedback":
            case "doLogout":
                Object who = authenticate(p);
                if (who instanceof Reply) return (Reply) who;
                User u = (User) who;
                settle(u);
                return userApi(name, u, p);
            default:
                return null;
        }
    }

    private Reply userApi(String name, User u, Map<String, String> p) {
        switch (name) {
            case "doDailyCheckIn": {
                String today = day(now());
                if (today.equals(u.checkInDay)) return fail(210, "今日已签到");
                u.checkInDay = today;
                earn(u, CHECK_IN_GOLD, "签到奖励");
                return ok("签到成功", map("gold", CHECK_IN_GOLD));
            }
            case "doReadHis": {
                String pk = p.get("primaryKey"), text = p.get("data");
                if (empty(pk) || empty(text)) return fail(201, "阅读记录不完整");
                u.reads.removeIf(r -> r.pk.equals(pk));
                Read r = new Read();
                r.id = String.valueOf(nextId++);
                r.pk = pk;
                r.data = text;
                r.time = now();
                u.reads.add(0, r);
                return ok("成功", map("readHisId", r.id, "isAward", u.awarded.contains(pk) ? 1 : 0));
            }
            case "queryReadHis": {
                List<Object> list = new ArrayList<>();
                for (Read r : u.reads) {
                    list.add(map("readHisId", r.id, "primaryKey", r.pk, "data", r.data, "createDate", date(r.time)));
                }
                return list.isEmpty() ? reply(201, "暂无阅读记录", list) : ok("成功", list);
            }
            case "doReadAward":
                return readAward(u, p.get("primaryKey"), p.get("readHisId"));
            case "doSocialShare":
                if (u.firstShare != 0) return fail(209, "已获取首次分享奖励");
                u.firstShare = 1;
                earn(u, FIRST_SHARE_GOLD, "首次分享奖励");
                return ok("成功", map("gold", FIRST_SHARE_GOLD));
            case "doShareUrl":
                return ok("成功", u.inviteCode);
            case "queryOwnInfo":
                return ok("成功", map("balance", money(u.cents), "gold", String.valueOf(u.gold), "students", u.students,
                        "rate", RATE, "appUserVo", map("firstShare", u.firstShare, "firstInvite", u.firstInvite, "firstRead", u.firstRead)));
            case "queryIncomeDetail": {
                List<Map<String, Object>> log = log(u, String.valueOf(p.get("type")));
                return log == null ? fail(201, "收入类型错误") : ok("成功", log);
            }
            case "queryIncomeSet": {
                List<Object> list = new ArrayList<>();
                for (int[] row : INCOME_SET) list.add(map("income", String.valueOf(row[0]), "saleFlag", row[1]));
                return ok("成功", list);
            }
            case "doWithdraw":
                return withdraw(u, p);
            case "doFeedback": {
                String content = p.get("content");
                if (empty(content) || content.trim().isEmpty()) return fail(201, "反馈内容为空");
                u.feedback.add(content);
                return ok("提交成功", null);
            }
            case "doLogout":
                tokens.remove(p.get("access_token"));
                return ok("退出成功", null);
            default:
                throw new IllegalStateException(name);
        }
    }

    // ---------------------------------------------------------------- accounts and tokens

    private Reply doSms(String phone, String code) {
        if (!validPhone(phone)) return fail(201, "手机号码不正确");
        if (code == null || !code.matches("\\d{4,6}")) return fail(201, "验证码不正确");
        if (smsCount(phone) >= SMS_DAILY_LIMIT) return fail(201, "已超每日信息上限");
        Sms s = new Sms();
        s.phone = phone;
        s.code = code;
        s.time = now();
        // Nothing is texted. The code only waits in the outbox, where lastSmsCode() lets a test
        // read it.
        outbox.add(s);
        return ok("发送成功", null);
    }

    /** Why a code texted to phone does not allow a register/reset now, or null (then it is used up). */
    private String codeProblem(String phone, String msgCode) {
        Sms last = null;
        for (Sms s : outbox) if (s.phone.equals(phone) && !s.used) last = s;
        if (last == null) return "请先获取验证码";
        if (now() - last.time > SMS_TTL_MILLIS) return "验证码已过期";
        if (!last.code.equals(msgCode)) return "验证码不正确";
        for (Sms s : outbox) if (s.phone.equals(phone)) s.used = true;
        return null;
    }

    private Reply doRegister(Map<String, String> p) {
        String phone = p.get("phoneNum"), pwd = p.get("userPwd");
        if (!validPhone(phone)) return fail(201, "手机号码不正确");
        if (empty(pwd)) return fail(201, "密码不能为空");
        if (users.containsKey(phone)) return fail(202, "该手机号已注册");
        String problem = codeProblem(phone, p.get("msgCode"));
        if (problem != null) return fail(201, problem);
        User u = newUser(phone, pwd);
        // a friend's invite code makes this user that friend's student
        for (User inviter : users.values()) {
            if (inviter != u && inviter.inviteCode.equalsIgnoreCase(String.valueOf(p.get("inviteCode")))) {
                settle(inviter);
                inviter.students++;
                if (inviter.firstInvite == 0) {
                    inviter.firstInvite = 1;
                    earn(inviter, FIRST_INVITE_GOLD, "首次邀请好友奖励");
                }
            }
        }
        return ok("注册成功", map("gold", u.gold));
    }

    private Reply doResetPwd(Map<String, String> p) {
        String phone = p.get("phoneNum"), pwd = p.get("userPwd");
        User u = users.get(phone);
        if (u == null) return fail(203, "用户不存在");
        if (empty(pwd)) return fail(201, "密码不能为空");
        String problem = codeProblem(phone, p.get("msgCode"));
        if (problem != null) return fail(201, problem);
        u.pwd = pwd;
        return ok("修改成功", null);
    }

    private User newUser(String phone, String md5Password) {
        User u = new User();
        u.phone = phone;
        u.pwd = md5Password;
        u.inviteCode = Long.toString(60466176L + users.size() * 7919L, 36).toUpperCase(Locale.US);
        u.settledDay = day(now());
        users.put(phone, u);
        return u;
    }

    private Reply token(HttpExchange ex, Map<String, String> p) {
        String basic = "Basic " + Base64.getEncoder().encodeToString((CLIENT_ID + ":" + CLIENT_SECRET).getBytes(StandardCharsets.UTF_8));
        if (!basic.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            return json(401, map("error", "unauthorized", "error_description", "Bad client credentials"));
        }
        String grant = p.get("grant_type");
        if (!"password".equals(grant)) {
            return json(400, map("error", "unsupported_grant_type", "error_description", "Unsupported grant type: " + grant));
        }
        User u = users.get(p.get("username"));
        if (u == null || !u.pwd.equalsIgnoreCase(String.valueOf(p.get("password")))) {
            return json(400, map("error", "invalid_grant", "error_description", "Bad credentials"));
        }
        Token t = new Token();
        t.phone = u.phone;
        t.refresh = UUID.randomUUID().toString();
        t.access = UUID.randomUUID().toString();
        t.expires = now() + tokenLifetimeSeconds * 1000;
        tokens.put(t.access, t);
        return json(200, map("access_token", t.access, "token_type", "bearer", "refresh_token", t.refresh,
                "expires_in", tokenLifetimeSeconds, "scope", "read write"));
    }

    /** The user of the request's access_token, or the OAuth error reply. */
    private Object authenticate(Map<String, String> p) {
        String access = p.get("access_token");
        if (empty(access)) {
            return json(401, map("error", "unauthorized", "error_description", "Full authentication is required to access this resource"));
        }
        Token t = tokens.get(access);
        if (t == null) return json(401, map("error", "invalid_token", "error_description", "Invalid access token: " + access));
        if (t.expires <= now()) return json(401, map("error", "invalid_token", "error_description", "Access token expired: " + access));
        String phone = p.get("phoneNum");
        if (!empty(phone) && !phone.equals(t.phone)) {
            if (!users.containsKey(phone)) return fail(201, "用户不存在");
            return json(401, map("error", "invalid_token", "error_description", "Access token does not belong to " + phone));
        }
        return users.get(t.phone);
    }

    // ---------------------------------------------------------------- coins and money

    /** At the first request of a new day the coins of the earlier days are exchanged into balance. */
    private void settle(User u) {
        String today = day(now());
        if (today.equals(u.settledDay)) return;
        u.settledDay = today;
        long cents = (long) Math.floor(u.gold * Double.parseDouble(RATE) * 100 + 1e-9);
        if (cents > 0) {
            u.gold -= (int) Math.round(cents / (Double.parseDouble(RATE) * 100));
            u.cents += cents;
            u.cashLog.add(0, record("2", "+" + money(cents), "金币兑换零钱"));
        }
    }

    private void earn(User u, int gold, String remark) {
        u.gold += gold;
        u.totalGold += gold;
        u.coinLog.add(0, record("1", (gold >= 0 ? "+" : "") + gold, remark));
    }

    private Reply readAward(User u, String pk, String readHisId) {
        Read read = null;
        for (Read r : u.reads) if (r.id.equals(number(readHisId))) read = r;
        if (read == null || !read.pk.equals(pk)) return fail(201, "阅读记录不存在");
        if (u.awarded.contains(pk)) return ok("成功", "文章已获取奖励，跳过处理");
        String today = day(now());
        if (!today.equals(u.awardDay)) {
            u.awardDay = today;
            u.awardsToday = 0;
        }
        if (u.awardsToday >= dailyAwardCap) return fail(211, "今日阅读奖励已达上限");
        boolean first = u.firstRead == 0;
        int gold = first ? FIRST_READ_GOLD : READ_GOLD;
        u.firstRead = 1;
        u.awarded.add(pk);
        u.awardsToday++;
        earn(u, gold, first ? "首次有效阅读奖励" : "阅读奖励");
        return ok("成功", map("gold", gold, "awardType", first ? 1 : 0));
    }

    private Reply withdraw(User u, Map<String, String> p) {
        String type = String.valueOf(p.get("type")), account = p.get("account"), name = p.get("name");
        String way = type.equals("1") ? "话费充值" : type.equals("2") ? "支付宝提现" : type.equals("4") ? "Q币充值" : null;
        if (way == null || empty(account) || (type.equals("2") && empty(name))) return fail(201, "提现信息不完整");
        int[] row = null;
        for (int[] r : INCOME_SET) if (String.valueOf(r[0]).equals(p.get("amount"))) row = r;
        if (row == null) return fail(201, "提现额度不存在");
        if (row[1] == 1 || row[1] == 3) return fail(201, "当前提现额度缺货");
        long cents = row[0] * 100L;
        if (u.cents < cents) return fail(201, "余额不足");
        u.cents -= cents;
        paidOutCents += cents;
        Map<String, Object> rec = record("3", "-" + row[0], way + " 审核中");
        rec.put("account", account);
        rec.put("name", empty(name) ? "" : name);
        rec.put("state", "审核中");
        // No payment is ever made, and nothing here moves the record out of "审核中".
        u.payouts.add(0, rec);
        return ok("提交成功", null);
    }

    private List<Map<String, Object>> log(User u, String type) {
        return type.equals("1") ? u.coinLog : type.equals("2") ? u.cashLog : type.equals("3") ? u.payouts : null;
    }

    private Reply rankList() {
        List<User> ranked = new ArrayList<>(users.values());
        ranked.sort((a, b) -> Long.compare(b.totalGold, a.totalGold));
        List<Object> list = new ArrayList<>();
        for (User u : ranked.subList(0, Math.min(10, ranked.size()))) {
            list.add(map("phoneNum", u.phone, "gold", (int) u.totalGold));
        }
        return ok("成功", map("sum", money(paidOutCents), "list", list));
    }

    // ---------------------------------------------------------------- config, feed, pages

    private Reply initConfig() {
        Map<String, Object> channels = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : channelSwitch.entrySet()) {
            channels.put(e.getKey(), e.getValue() == null ? "" : map("verAndMarketSwitch", e.getValue()));
        }
        return ok("成功", map("duration", String.valueOf(readDuration), "frequency", dailyAwardCap, "faqUrl", "faq",
                "inviteUrl", url() + READER + "inviteRules", "registerInfoUrl", "agreement",
                "appVersionVo", map("configData", gson.toJson(channels))));
    }

    private Reply adverts(String tag) {
        JsonArray out = new JsonArray();
        JsonArray ads = tag == null ? null : data.getAsJsonObject("ads").getAsJsonArray(tag);
        if (ads != null) {
            for (JsonElement e : ads) {
                JsonObject ad = e.getAsJsonObject().deepCopy();
                ad.addProperty("advUrl", url() + ad.get("advUrl").getAsString());
                List<String> imgs = new ArrayList<>();
                for (String img : ad.get("advImgs").getAsString().split(",")) imgs.add(url() + img);
                ad.addProperty("advImgs", String.join(",", imgs));
                out.add(ad);
            }
        }
        return ok("成功", out);
    }

    private JsonObject feedItem(JsonObject item) {
        JsonObject o = new JsonObject();
        String url = url() + item.get("url").getAsString();
        o.addProperty("pk", md5(url));
        for (String key : new String[]{"url", "title", "date", "author_name", "thumbnail_pic_s", "thumbnail_pic_s2", "thumbnail_pic_s3"}) {
            JsonElement v = item.get(key);
            if (v != null) o.addProperty(key, v.getAsString().startsWith("/") ? url() + v.getAsString() : v.getAsString());
        }
        return o;
    }

    /** A news item or ad with this article id, as {title, author_name, date, image}. */
    private JsonObject article(String id) {
        String path = "/article/" + id;
        for (Map.Entry<String, JsonElement> type : data.getAsJsonObject("news").entrySet()) {
            for (JsonElement e : type.getValue().getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("url").getAsString().equals(path)) {
                    JsonObject a = item.deepCopy();
                    if (item.has("thumbnail_pic_s")) a.addProperty("image", item.get("thumbnail_pic_s").getAsString());
                    return a;
                }
            }
        }
        for (Map.Entry<String, JsonElement> tag : data.getAsJsonObject("ads").entrySet()) {
            for (JsonElement e : tag.getValue().getAsJsonArray()) {
                JsonObject ad = e.getAsJsonObject();
                if (ad.get("advUrl").getAsString().equals(path)) {
                    JsonObject a = new JsonObject();
                    a.addProperty("title", ad.get("advTitle").getAsString());
                    a.addProperty("author_name", "广告");
                    a.addProperty("date", ad.get("createDate").getAsString());
                    a.addProperty("image", ad.get("advImgs").getAsString().split(",")[0]);
                    return a;
                }
            }
        }
        return null;
    }

    private Reply articlePage(JsonObject a) {
        StringBuilder body = new StringBuilder();
        body.append("<h1>").append(esc(a.get("title").getAsString())).append("</h1>\n<p class=\"info\"><span class=\"source_name\" data-source-name=\"")
                .append(esc(a.get("author_name").getAsString())).append("\">").append(esc(a.get("author_name").getAsString()))
                .append("</span> <span class=\"date\">").append(esc(a.get("date").getAsString())).append("</span></p>\n");
        String image = a.has("image") ? url() + esc(a.get("image").getAsString()) : null;
        if (image != null) body.append("<img src=\"").append(image).append("\">\n");
        String meta = image == null ? "" : "<meta property=\"og:image\" content=\"" + image + "\">";
        return html(a.get("title").getAsString(), meta, body.toString());
    }

    private Reply channelPage(String type) {
        StringBuilder body = new StringBuilder("<ul>\n");
        for (JsonElement e : data.getAsJsonObject("news").getAsJsonArray(type)) {
            JsonObject item = e.getAsJsonObject();
            if (!item.get("url").getAsString().startsWith("/article/")) continue;
            body.append("<li><a href=\"").append(url()).append(esc(item.get("url").getAsString())).append("\">")
                    .append(esc(item.get("title").getAsString())).append("</a></li>\n");
        }
        return html("新闻", "", body.append("</ul>\n").toString());
    }

    private Reply page(JsonObject page, String meta) {
        StringBuilder body = new StringBuilder("<h1>" + esc(page.get("title").getAsString()) + "</h1>\n");
        for (JsonElement para : page.getAsJsonArray("body")) body.append("<p>").append(esc(para.getAsString())).append("</p>\n");
        return html(page.get("title").getAsString(), meta == null ? "" : meta, body.toString());
    }

    private Reply html(String title, String head, String body) {
        String text = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>" + head
                + "</head>\n<body>\n" + body + "</body></html>\n";
        return new Reply(200, HTML, text.getBytes(StandardCharsets.UTF_8));
    }

    private Reply errorPage(int status, String reason) {
        String text = "<html><head><title>Error</title></head><body><h1>HTTP Status " + status + " - " + reason + "</h1></body></html>";
        return new Reply(status, HTML, text.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- JSON answers

    private Reply ok(String message, Object data) {
        return reply(200, message, data);
    }

    private Reply fail(int code, String message) {
        return reply(code, message, null);
    }

    private Reply reply(int code, String message, Object data) {
        Map<String, Object> m = map("code", code, "message", message);
        m.put("data", data);
        return json(200, m);
    }

    private Reply json(int status, Object body) {
        return new Reply(status, JSON, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private Map<String, Object> record(String type, String amount, String remark) {
        return map("type", type, "amount", amount, "remark", remark, "createDate", date(now()));
    }

    // ---------------------------------------------------------------- helpers

    private long now() {
        // This is the wall clock plus the offset from advanceClock(). Tests can move days, daily
        // caps, SMS age and token expiry forward, which a real server's clock does not allow.
        return System.currentTimeMillis() + clockOffset;
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private static String money(long cents) {
        return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
    }

    private static String number(String id) {
        try {
            return String.valueOf((long) Double.parseDouble(id));
        } catch (RuntimeException e) {
            return String.valueOf(id);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private User user(String phone) {
        User u = users.get(phone);
        if (u == null) throw new IllegalArgumentException("no user " + phone);
        return u;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query parameters and, for a form body, its fields (URL-decoded, UTF-8). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String text, Map<String, String> p) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static JsonObject loadData() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/news.json");
        if (in == null) {
            // not on the test class path: read it from the project folder
            in = Files.newInputStream(new File("stubs/data/news.json").toPath());
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** A small zip (an apk is one) of about 40 KB, the same bytes for the same path. */
    private static byte[] apk(String path) throws IOException {
        byte[] payload = new byte[40 * 1024];
        // classes.dex holds random bytes seeded by the path. The download is a valid zip and
        // repeats byte for byte, but it is not an installable app.
        new Random(path.hashCode()).nextBytes(payload);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry manifest = new ZipEntry("AndroidManifest.xml");
            ZipEntry dex = new ZipEntry("classes.dex");
            manifest.setTime(1262304000000L); // fixed entry times, else each answer carries the current time
            dex.setTime(1262304000000L);
            zip.putNextEntry(manifest);
            zip.write("<manifest package=\"com.melvilor.reader\"/>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(dex);
            zip.write(payload);
        }
        return out.toByteArray();
    }
}
