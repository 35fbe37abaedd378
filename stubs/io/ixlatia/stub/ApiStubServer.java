// Stand-in for the app's backend HTTP API (which cannot be had) and for the Qiniu upload host and
// image CDN: a small server on 127.0.0.1 serving every ApiService endpoint from in-memory state.
// It never calls anything off the machine.
package io.ixlatia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Start with {@code new ApiStubServer().start(0)}; {@link #url()} is both the API base URL and the
 * image / upload host. Codes "sent" by /account/getCode are printed and readable via
 * {@link #lastCode(String)}.
 */
public class ApiStubServer {

    /** Feed categories as the app sends them: 1 disclosure (爆料), 2 express (快讯), 3 symbol discussion. */
    public static final int CATEGORY_DISCLOSURE = 1, CATEGORY_EXPRESS = 2, CATEGORY_DISCUSS = 3;
    public static final int SIGN_CREDITS = 5, SHARE_CREDITS = 10;
    static final double RMB_PER_USD = 7.0;
    static final String DEFAULT_AVATAR = "seed/avatar0";

    private HttpServer server;
    private ExecutorService executor;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final byte[] qiniuSecret = new byte[20];
    private long lastId = 1000;

    private final Map<String, String> codes = new HashMap<>();          // phone -> code
    private final Map<String, String> tokens = new HashMap<>();         // login token -> user id
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Feed> feeds = new LinkedHashMap<>();      // in id (= time) order
    private final Map<String, Comment> feedComments = new HashMap<>();
    private final Map<String, Integer> categories = new LinkedHashMap<>(); // name -> sort
    private final Map<String, Symbol> symbols = new LinkedHashMap<>();
    private final Map<String, Review> reviews = new LinkedHashMap<>();  // symbol comments = the review stream
    private final Map<String, List<String>> portfolios = new HashMap<>(); // actor -> symbol ids
    private final List<Map<String, Object>> ads = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String[]> reports = new ArrayList<>();
    private final List<String[]> suggestions = new ArrayList<>();
    private int androidLastVersion = 1, androidMinVersion = 0;
    private String androidUpdateContext = "";

    // ---------------------------------------------------------------- model

    static class Votes {
        int likes, hates;
        final Set<String> liked = new HashSet<>(), hated = new HashSet<>();
    }

    static class User {
        String id, phone = "", deviceId = "", username, avatar = DEFAULT_AVATAR, signDay = "";
        int gender, isAdmin, credits;
        long createdAt, birthAt, nextShareTime;
    }

    static class Comment {
        String id, feedId, userId, deviceId = "", content;
        long createdAt;
        final Votes votes = new Votes();
    }

    static class Feed {
        String id, userId, deviceId = "", content, media = "", sourceName = "", sourceTitle = "",
                sourceImage = "", sourceUrl = "", quotationId = "";
        int category, type, isRed, shares;
        long createdAt;
        final Votes votes = new Votes();
        final List<Comment> comments = new ArrayList<>();
    }

    static class Market {
        String name;
        double usd, change;
        final List<Object[]> klines = new ArrayList<>(); // date, usd, amount, vol
    }

    static class Symbol {
        String id, name, abbreviate, icon, category, information, website = "", twitter = "", facebook = "";
        int sort;
        double supply, circulation;
        final List<Market> markets = new ArrayList<>();
        final Votes votes = new Votes();
    }

    static class Review {
        String id, symbolId, userId, content;
        boolean anonymous;
        float point;
        long createdAt;
        int shares;
        final Votes votes = new Votes();
    }

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Req {
        String path, actor;
        Map<String, String> p;
        User user;

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int getInt(String k, int def) {
            try {
                return get(k).isEmpty() ? def : (int) Double.parseDouble(get(k));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "参数" + k + "无效");
            }
        }

        User requireUser() {
            if (user == null) throw new ApiError(401, "请先登录");
            return user;
        }
    }

    // ---------------------------------------------------------------- lifecycle

    public ApiStubServer() {
        random.nextBytes(qiniuSecret);
        seed();
    }

    public synchronized ApiStubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** The last code "sent by SMS" to this phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** What /api.json offers as the newest Android release (versionCode, minimum versionCode, notes). */
    public synchronized void setVersion(int lastVersion, int minVersion, String updateText) {
        androidLastVersion = lastVersion;
        androidMinVersion = minVersion;
        androidUpdateContext = updateText;
    }

    /** Moves a symbol's price (its first exchange, the one the lists show): USD and percent change. */
    public synchronized void setPrice(String abbreviate, double usd, double change) {
        for (Symbol s : symbols.values()) {
            if (s.abbreviate.equals(abbreviate)) {
                s.markets.get(0).usd = usd;
                s.markets.get(0).change = change;
            }
        }
    }

    /** Drops a symbol's price history on every exchange, as for a newly listed coin. */
    public synchronized void clearKlines(String abbreviate) {
        for (Symbol s : symbols.values()) {
            if (s.abbreviate.equals(abbreviate)) {
                for (Market k : s.markets) k.klines.clear();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiStubServer s = new ApiStubServer().start(port);
        System.out.println("ApiStubServer listening on " + s.url());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if ("POST".equals(method) && type != null && type.startsWith("multipart/form-data")) {
                upload(ex, body, type);
                return;
            }
            Req req = new Req();
            req.path = path;
            req.p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), req.p);
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), req.p);
            }
            Object data;
            int code = 200;
            String msg = "success";
            synchronized (this) {
                if ("/api.json".equals(path)) {
                    send(ex, 200, "application/json", gson.toJson(apiJson()).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if ("GET".equals(method) && !isApiPath(path)) {
                    serveImage(ex, path);
                    return;
                }
                identify(ex, req);
                try {
                    data = dispatch(req);
                } catch (ApiError e) {
                    data = null;
                    code = e.code;
                    msg = e.getMessage();
                }
            }
            Map<String, Object> envelope = map("code", code, "msg", msg, "data", data);
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static boolean isApiPath(String path) {
        return path.matches("/(account|user|feed|dynamic|quotation|main|message|share|qiniu)/[A-Za-z]+");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(k, v);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // a malformed pair is left out
            }
        }
    }

    /** Who is calling: the user of the Bearer token (or the token field), else the device. */
    private void identify(HttpExchange ex, Req req) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : req.get("token");
        String userId = tokens.get(token);
        req.user = userId == null ? null : users.get(userId);
        if (req.user != null) req.actor = "u:" + req.user.id;
        else if (!req.get("deviceId").isEmpty()) req.actor = "d:" + req.get("deviceId");
        else req.actor = "ip:" + ex.getRemoteAddress().getAddress().getHostAddress();
    }

    private Object dispatch(Req r) {
        switch (r.path) {
            case "/account/getCode": return getCode(r);
            case "/account/login": return login(r);
            case "/account/suggest": return suggest(r);
            case "/user/update": return updateUser(r);
            case "/user/sign": return sign(r);
            case "/user/credits": return dbJson(r.requireUser(), 0);
            case "/qiniu/token": return qiniuToken();
            case "/feed/add": return addFeed(r);
            case "/feed/list": return feedList(r);
            case "/feed/detail": return feedJson(feed(r.get("id")), r.actor);
            case "/feed/like": return voteFeed(r, true);
            case "/feed/hate": return voteFeed(r, false);
            case "/feed/comment": return commentFeed(r);
            case "/feed/report": return report(r);
            case "/feed/source": return source(r);
            case "/dynamic/list": return dynamicList(r);
            case "/message/feedNewest": return feedNewest();
            case "/main/init": return mainInit(r);
            case "/quotation/list":
            case "/quotation/price": return symbolList(new ArrayList<>(symbols.values()), r, false);
            case "/quotation/all": return symbolList(byCategory(r.get("category")), r, true);
            case "/quotation/portfolio": return symbolList(portfolioSymbols(r.actor), r, true);
            case "/quotation/detail": return symbolDetail(r);
            case "/quotation/like": return voteSymbol(r, true);
            case "/quotation/hate": return voteSymbol(r, false);
            case "/quotation/comment": return commentSymbol(r);
            case "/quotation/add": return portfolioAdd(r);
            case "/quotation/remove": return portfolioRemove(r);
            case "/quotation/sort": return portfolioSort(r);
            case "/share/feedInfo": return shareInfo(r.user, feed(r.get("id")).shares);
            case "/share/dynamicInfo": return shareInfo(r.user, review(r.get("id")).shares);
            case "/share/feed": return share(r.requireUser(), ++feed(r.get("id")).shares);
            case "/share/dynamic": return share(r.requireUser(), ++review(r.get("id")).shares);
            default: throw new ApiError(404, "接口不存在: " + r.path);
        }
    }

    // ---------------------------------------------------------------- account and user

    private Object getCode(Req r) {
        String phone = r.get("mobilephone").trim();
        if (phone.isEmpty()) throw new ApiError(400, "请输入手机号");
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("[ApiStubServer] SMS to " + phone + ": verification code " + code);
        return null;
    }

    private Object login(Req r) {
        String token = r.get("token");
        User user;
        if ("3".equals(r.get("type"))) {
            int colon = token.lastIndexOf(':');
            String phone = colon < 0 ? "" : token.substring(0, colon).trim();
            String code = colon < 0 ? "" : token.substring(colon + 1).trim();
            if (phone.isEmpty() || code.isEmpty()) throw new ApiError(400, "请输入手机号和验证码");
            if (!code.equals(codes.get(phone))) throw new ApiError(400, "验证码错误");
            codes.remove(phone);
            user = null;
            for (User u : users.values()) if (phone.equals(u.phone)) user = u;
            if (user == null) {
                user = new User();
                user.id = nextId();
                user.phone = phone;
                user.deviceId = r.get("deviceId");
                user.username = "用户" + phone.substring(Math.max(0, phone.length() - 4));
                user.createdAt = now();
                users.put(user.id, user);
            }
            token = randomHex(16);
            tokens.put(token, user.id);
        } else if ("1".equals(r.get("type"))) {
            String userId = tokens.get(token);
            if (userId == null) throw new ApiError(401, "登录已失效，请重新登录");
            user = users.get(userId);
        } else {
            throw new ApiError(400, "不支持的登录方式");
        }
        return map("loginToken", token, "user", userJson(user), "serverTime", now(),
                "signCredits", SIGN_CREDITS, "nextShareTime", user.nextShareTime);
    }

    private Object suggest(Req r) {
        String content = r.get("content").trim();
        if (content.isEmpty()) throw new ApiError(400, "反馈内容不能为空");
        suggestions.add(new String[]{r.actor, content});
        return null;
    }

    private Object updateUser(Req r) {
        User u = r.requireUser();
        // The app sends "" or 0 for what it leaves unchanged.
        if (!r.get("username").trim().isEmpty()) u.username = r.get("username").trim();
        if (!r.get("avatar").isEmpty()) u.avatar = r.get("avatar");
        if (r.getInt("gender", 0) != 0) u.gender = r.getInt("gender", 0);
        if (r.getInt("birthAt", 0) != 0) u.birthAt = r.getInt("birthAt", 0);
        return userJson(u);
    }

    private Object sign(Req r) {
        User u = r.requireUser();
        String today = day(now());
        if (today.equals(u.signDay)) throw new ApiError(400, "今天已经签到过了");
        u.signDay = today;
        u.credits += SIGN_CREDITS;
        return dbJson(u, SIGN_CREDITS);
    }

    private Map<String, Object> dbJson(User u, int added) {
        return map("addCredits", added, "credits", u.credits, "isSign", day(now()).equals(u.signDay),
                "isShare", now() < u.nextShareTime);
    }

    private Map<String, Object> userJson(User u) {
        return map("_id", u.id, "deviceId", u.deviceId, "username", u.username, "mobilephone", u.phone,
                "avatar", u.avatar, "gender", u.gender, "isAdmin", u.isAdmin, "createdAt", u.createdAt,
                "promoUserId", "", "birthAt", u.birthAt, "credits", u.credits);
    }

    private Map<String, Object> apiJson() {
        return map("apiUrl", url(), "imageUrl", url(), "androidLastVersion", androidLastVersion,
                "androidMinVersion", androidMinVersion, "androidUpdateUrl", url() + "download/app-release.apk",
                "androidUpdateContext", androidUpdateContext);
    }

    // ---------------------------------------------------------------- shares

    private Object shareInfo(User u, int shares) {
        return map("credits", SHARE_CREDITS, "expires", u == null ? 0L : u.nextShareTime, "shares", shares,
                "isShare", u != null && now() < u.nextShareTime);
    }

    private Object share(User u, int shares) {
        int added = 0;
        if (now() >= u.nextShareTime) {
            added = SHARE_CREDITS;
            u.credits += added;
            u.nextShareTime = now() + 24 * 3600;
        }
        return map("addCredits", added, "totalCredits", u.credits, "shares", shares);
    }

    // ---------------------------------------------------------------- feeds

    private Feed feed(String id) {
        Feed f = feeds.get(id);
        if (f == null) throw new ApiError(404, "内容不存在或已删除");
        return f;
    }

    private Object addFeed(Req r) {
        User u = r.requireUser();
        String content = r.get("content").trim();
        if (content.isEmpty()) throw new ApiError(400, "内容不能为空");
        String media = r.get("media").trim();
        parseMedia(media);
        if (!r.get("quotationId").isEmpty() && !symbols.containsKey(r.get("quotationId"))) {
            throw new ApiError(404, "代币不存在");
        }
        Feed f = newFeed(r.getInt("category", CATEGORY_DISCLOSURE), u, content, media, now());
        f.type = r.getInt("type", media.isEmpty() ? 1 : 2);
        f.deviceId = r.get("deviceId");
        f.sourceName = r.get("sourceName");
        f.sourceTitle = r.get("sourceTitle");
        f.sourceImage = r.get("sourceImage");
        f.sourceUrl = r.get("sourceUrl");
        f.quotationId = r.get("quotationId");
        return feedJson(f, r.actor);
    }

    private Feed newFeed(int category, User u, String content, String media, long createdAt) {
        Feed f = new Feed();
        f.id = nextId();
        f.category = category;
        f.userId = u.id;
        f.content = content;
        f.media = media;
        f.type = media.isEmpty() ? 1 : 2;
        f.createdAt = createdAt;
        feeds.put(f.id, f);
        return f;
    }

    /** "key,WxH;key,WxH" as ImageModel maps; a malformed entry is refused. */
    private static List<Map<String, Object>> parseMedia(String media) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (media.isEmpty()) return list;
        for (String item : media.split(";")) {
            Matcher m = Pattern.compile("(.+),(\\d+)x(\\d+)").matcher(item.trim());
            if (!m.matches()) throw new ApiError(400, "图片信息格式错误: " + item);
            list.add(map("key", m.group(1), "width", Integer.parseInt(m.group(2)),
                    "height", Integer.parseInt(m.group(3)), "complement", true));
        }
        return list;
    }

    private Object feedList(Req r) {
        int category = r.getInt("category", 0);
        long offset;
        try {
            offset = r.get("offset").isEmpty() ? 0 : Long.parseLong(r.get("offset"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "offset无效");
        }
        int count = r.getInt("count", 20);
        if (count <= 0) count = 20;
        String quotationId = r.get("quotationId");
        List<Feed> all = new ArrayList<>(feeds.values());
        List<Object> out = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && out.size() < count; i--) {
            Feed f = all.get(i);
            if (category != 0 && f.category != category) continue;
            if (!quotationId.isEmpty() && !quotationId.equals(f.quotationId)) continue;
            if (offset > 0 && Long.parseLong(f.id) >= offset) continue;
            out.add(feedJson(f, r.actor));
        }
        return out;
    }

    private Map<String, Object> feedJson(Feed f, String actor) {
        User u = users.get(f.userId);
        List<Object> comments = new ArrayList<>();
        for (int i = f.comments.size() - 1; i >= 0; i--) comments.add(commentJson(f.comments.get(i), actor));
        Map<String, Object> m = map("_id", f.id, "category", f.category, "type", f.type, "userId", f.userId,
                "username", u.username, "useravatar", u.avatar, "deviceId", f.deviceId, "content", f.content,
                "media", f.media, "images", parseMedia(f.media), "sourceName", f.sourceName,
                "sourceTitle", f.sourceTitle,
                "sourceImage", f.sourceImage.startsWith("seed/") ? url() + f.sourceImage : f.sourceImage,
                "sourceUrl", f.sourceUrl, "quotationId", f.quotationId, "isRed", f.isRed);
        putVotes(m, f.votes, actor);
        m.putAll(map("comments", f.comments.size(), "shares", f.shares, "commentList", comments,
                "createdAt", f.createdAt));
        return m;
    }

    private Map<String, Object> commentJson(Comment c, String actor) {
        User u = users.get(c.userId);
        Map<String, Object> m = map("_id", c.id, "userId", c.userId, "useravatar", u.avatar,
                "username", u.username, "deviceId", c.deviceId, "content", c.content);
        putVotes(m, c.votes, actor);
        m.put("createdAt", c.createdAt);
        return m;
    }

    private Object voteFeed(Req r, boolean like) {
        String id = r.get("id");
        Votes v;
        if (r.getInt("type", 1) == 2) {
            Comment c = feedComments.get(id);
            if (c == null) throw new ApiError(404, "评论不存在");
            v = c.votes;
        } else {
            v = feed(id).votes;
        }
        return vote(v, r.actor, like);
    }

    /** Once per actor: a repeated like (or hate) leaves the counts as they are; a like withdraws a hate. */
    private static Map<String, Object> vote(Votes v, String actor, boolean like) {
        if (like && v.liked.add(actor)) {
            v.likes++;
            if (v.hated.remove(actor)) v.hates--;
        } else if (!like && v.hated.add(actor)) {
            v.hates++;
            if (v.liked.remove(actor)) v.likes--;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        putVotes(m, v, actor);
        return m;
    }

    private static void putVotes(Map<String, Object> m, Votes v, String actor) {
        m.put("likes", v.likes);
        m.put("liked", v.liked.contains(actor));
        m.put("hates", v.hates);
        m.put("hated", v.hated.contains(actor));
    }

    private Object commentFeed(Req r) {
        User u = r.requireUser();
        Feed f = feed(r.get("id"));
        String content = r.get("content").trim();
        if (content.isEmpty()) throw new ApiError(400, "评论内容不能为空");
        return commentJson(addFeedComment(f, u, content, now()), r.actor);
    }

    private Comment addFeedComment(Feed f, User u, String content, long createdAt) {
        Comment c = new Comment();
        c.id = nextId();
        c.feedId = f.id;
        c.userId = u.id;
        c.content = content;
        c.createdAt = createdAt;
        f.comments.add(c);
        feedComments.put(c.id, c);
        return c;
    }

    private Object report(Req r) {
        String target = r.get("targetId");
        if (!feeds.containsKey(target) && !feedComments.containsKey(target)) throw new ApiError(404, "举报对象不存在");
        if (r.get("content").trim().isEmpty()) throw new ApiError(400, "举报理由不能为空");
        reports.add(new String[]{r.actor, target, r.get("content").trim()});
        return null;
    }

    /** Built from the link alone (nothing is fetched): host as name, last path segment as title. */
    private Object source(Req r) {
        String link = r.get("link").trim();
        if (link.isEmpty()) throw new ApiError(400, "链接不能为空");
        URI uri;
        try {
            uri = new URI(link);
        } catch (Exception e) {
            throw new ApiError(400, "链接无效");
        }
        if (uri.getHost() == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            throw new ApiError(400, "链接无效");
        }
        String host = uri.getHost().startsWith("www.") ? uri.getHost().substring(4) : uri.getHost();
        String title = host;
        String path = uri.getPath() == null ? "" : uri.getPath();
        for (String seg : path.split("/")) {
            if (!seg.isEmpty()) title = seg;
        }
        title = title.replaceAll("\\.[A-Za-z]{2,5}$", "").replace('-', ' ').replace('_', ' ');
        return map("title", title.equals(host) ? host : title + " - " + host, "image", url() + "seed/link",
                "url", link, "name", host);
    }

    private Object feedNewest() {
        String review = "";
        for (String id : reviews.keySet()) review = id;
        return map("kuaixunId", newestFeedId(CATEGORY_EXPRESS), "baoliaoId", newestFeedId(CATEGORY_DISCLOSURE),
                "dianpingId", review);
    }

    private String newestFeedId(int category) {
        String id = "";
        for (Feed f : feeds.values()) if (f.category == category) id = f.id;
        return id;
    }

    // ---------------------------------------------------------------- market

    private Symbol symbol(String id) {
        Symbol s = symbols.get(id);
        if (s == null) throw new ApiError(404, "代币不存在");
        return s;
    }

    private Review review(String id) {
        Review v = reviews.get(id);
        if (v == null) throw new ApiError(404, "点评不存在");
        return v;
    }

    private Object mainInit(Req r) {
        List<Object> cats = new ArrayList<>();
        for (Map.Entry<String, Integer> e : categories.entrySet()) cats.add(map("name", e.getKey(), "sort", e.getValue()));
        List<Object> adList = new ArrayList<>();
        for (Map<String, Object> ad : ads) {
            Map<String, Object> m = new LinkedHashMap<>(ad);
            m.put("quotation", symbolJson(symbol((String) ad.get("data")), r.actor, null, 1, 0));
            adList.add(m);
        }
        return map("category", cats, "ad", adList);
    }

    /** An empty or unknown category (the app's fixed tabs) lists every symbol. */
    private List<Symbol> byCategory(String category) {
        List<Symbol> list = new ArrayList<>();
        for (Symbol s : symbols.values()) {
            if (!categories.containsKey(category) || category.equals(s.category)) list.add(s);
        }
        return list;
    }

    private List<Symbol> portfolioSymbols(String actor) {
        List<Symbol> list = new ArrayList<>();
        for (String id : portfolio(actor)) list.add(symbols.get(id));
        return list;
    }

    private List<String> portfolio(String actor) {
        List<String> p = portfolios.get(actor);
        if (p == null) portfolios.put(actor, p = new ArrayList<>());
        return p;
    }

    /** sort: change, rmb, usd, point, name or likes; orderby asc or desc; page from 1 (0 = all). */
    private Object symbolList(List<Symbol> list, Req r, boolean sortable) {
        final String sort = r.get("sort");
        if (sortable && !sort.isEmpty()) {
            Comparator<Symbol> c = new Comparator<Symbol>() {
                public int compare(Symbol a, Symbol b) {
                    if ("name".equals(sort)) return a.abbreviate.compareTo(b.abbreviate);
                    return Double.compare(sortValue(a, sort), sortValue(b, sort));
                }
            };
            Collections.sort(list, "desc".equalsIgnoreCase(r.get("orderby")) ? Collections.reverseOrder(c) : c);
        }
        int page = r.getInt("page", 0), count = r.getInt("count", 0);
        if (page > 0 && count > 0) {
            int from = Math.min(list.size(), (page - 1) * count);
            list = list.subList(from, Math.min(list.size(), from + count));
        }
        List<Object> out = new ArrayList<>();
        for (Symbol s : list) out.add(symbolJson(s, r.actor, null, 1, 0));
        return out;
    }

    private double sortValue(Symbol s, String sort) {
        switch (sort) {
            case "change": return s.markets.get(0).change;
            case "rmb":
            case "usd": return s.markets.get(0).usd;
            case "point": return point(s);
            case "likes": return s.votes.likes;
            default: throw new ApiError(400, "不支持的排序: " + sort);
        }
    }

    private Object symbolDetail(Req r) {
        Symbol s = symbol(r.get("id"));
        List<Review> list = new ArrayList<>();
        for (Review v : reviews.values()) if (v.symbolId.equals(s.id)) list.add(0, v);
        return symbolJson(s, r.actor, list, Math.max(1, r.getInt("page", 1)), r.getInt("count", 20));
    }

    private float point(Symbol s) {
        float sum = 0;
        int n = 0;
        for (Review v : reviews.values()) {
            if (v.symbolId.equals(s.id)) {
                sum += v.point;
                n++;
            }
        }
        return n == 0 ? 0f : Math.round(sum / n * 10) / 10f;
    }

    private Map<String, Object> symbolJson(Symbol s, String actor, List<Review> comments, int page, int count) {
        Market first = s.markets.get(0);
        List<Object> markets = new ArrayList<>();
        for (Market k : s.markets) markets.add(marketJson(k));
        int total = 0;
        for (Review v : reviews.values()) if (v.symbolId.equals(s.id)) total++;
        List<Object> commentPage = new ArrayList<>();
        if (comments != null) {
            int size = count > 0 ? count : 20, from = Math.min(comments.size(), (page - 1) * size);
            for (Review v : comments.subList(from, Math.min(comments.size(), from + size))) {
                commentPage.add(reviewJson(v, actor));
            }
        }
        Map<String, Object> m = map("_id", s.id, "name", s.name, "abbreviate", s.abbreviate, "icon", s.icon,
                "category", s.category, "sort", s.sort, "point", point(s));
        m.putAll(marketJson(first));
        m.remove("name");
        m.remove("kline");
        m.putAll(map("name", s.name, "market", markets, "portfolied", portfolio(actor).contains(s.id)));
        putVotes(m, s.votes, actor);
        m.putAll(map("comments", total, "commentList", commentPage, "information", s.information,
                "value_format", money(first.usd * s.circulation), "valueCurrency_format", money(first.usd * s.supply),
                "currency_format", money(s.supply), "circulation_format", money(s.circulation),
                "website", s.website, "twitter", s.twitter, "facebook", s.facebook));
        return m;
    }

    private static Map<String, Object> marketJson(Market k) {
        List<Object> kline = new ArrayList<>();
        for (Object[] p : k.klines) {
            double usd = (Double) p[1];
            kline.add(map("date", p[0], "usd", (float) round(usd), "rmb", (float) round(usd * RMB_PER_USD),
                    "amount", p[2], "vol", p[3]));
        }
        return map("name", k.name, "usd", round(k.usd), "rmb", round(k.usd * RMB_PER_USD), "usd_format", money(k.usd),
                "rmb_format", money(k.usd * RMB_PER_USD), "change", k.change, "kline", kline);
    }

    private Map<String, Object> reviewJson(Review v, String actor) {
        User u = users.get(v.userId);
        Map<String, Object> m = map("_id", v.id, "userId", v.anonymous ? "" : v.userId,
                "useravatar", v.anonymous ? DEFAULT_AVATAR : u.avatar, "username", v.anonymous ? "匿名用户" : u.username,
                "content", v.content, "point", v.point);
        putVotes(m, v.votes, actor);
        m.put("createdAt", v.createdAt);
        return m;
    }

    private Object dynamicList(Req r) {
        int page = Math.max(1, r.getInt("page", 1)), count = r.getInt("count", 20);
        if (count <= 0) count = 20;
        List<Review> all = new ArrayList<>(reviews.values());
        Collections.reverse(all);
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * count; i < all.size() && out.size() < count; i++) {
            Review v = all.get(i);
            Symbol s = symbols.get(v.symbolId);
            Map<String, Object> m = reviewJson(v, r.actor);
            m.putAll(map("targetId", s.id, "abbreviate", s.abbreviate, "name", s.name, "icon", s.icon));
            out.add(m);
        }
        return out;
    }

    /** Likes and hates a review (a symbol comment, as the review stream and comment list send), or else a symbol. */
    private Object voteSymbol(Req r, boolean like) {
        String id = r.get("id");
        Review v = reviews.get(id);
        return vote(v != null ? v.votes : symbol(id).votes, r.actor, like);
    }

    private Object commentSymbol(Req r) {
        User u = r.requireUser();
        Symbol s = symbol(r.get("id"));
        String content = r.get("content").trim();
        if (content.isEmpty()) throw new ApiError(400, "点评内容不能为空");
        float point;
        try {
            point = Float.parseFloat(r.get("point"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "请评分");
        }
        if (point < 0 || point > 10) throw new ApiError(400, "评分应在0到10之间");
        return reviewJson(addReview(s, u, point, content, "1".equals(r.get("anonymous")), now()), r.actor);
    }

    private Review addReview(Symbol s, User u, float point, String content, boolean anonymous, long createdAt) {
        Review v = new Review();
        v.id = nextId();
        v.symbolId = s.id;
        v.userId = u.id;
        v.point = point;
        v.content = content;
        v.anonymous = anonymous;
        v.createdAt = createdAt;
        reviews.put(v.id, v);
        return v;
    }

    private Object portfolioAdd(Req r) {
        Symbol s = symbol(r.get("id"));
        if (!portfolio(r.actor).contains(s.id)) portfolio(r.actor).add(s.id);
        return null;
    }

    private Object portfolioRemove(Req r) {
        if (!portfolio(r.actor).remove(symbol(r.get("id")).id)) throw new ApiError(400, "该代币不在自选中");
        return null;
    }

    /** portfolio: the ids in their new order, comma separated (a JSON array is read too). */
    private Object portfolioSort(Req r) {
        List<String> p = portfolio(r.actor);
        List<String> sorted = new ArrayList<>();
        for (String id : r.get("portfolio").replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (p.contains(id) && !sorted.contains(id)) sorted.add(id);
        }
        for (String id : p) if (!sorted.contains(id)) sorted.add(id);
        p.clear();
        p.addAll(sorted);
        return null;
    }

    // ---------------------------------------------------------------- images (Qiniu stand-in)

    private Object qiniuToken() {
        long deadline = now() + 3600;
        String policy = b64("{\"scope\":\"stub-bucket\",\"deadline\":" + deadline + "}");
        return map("token", "stub-ak:" + sign(policy) + ":" + policy, "expires", deadline);
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(qiniuSecret, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean tokenValid(String token) {
        String[] t = token == null ? new String[0] : token.split(":");
        // Only the access key, the signature and the deadline are checked here. The policy's scope
        // is never compared with a bucket or a key, unlike Qiniu, which holds an upload to the
        // scope named in its policy.
        if (t.length != 3 || !"stub-ak".equals(t[0]) || !sign(t[2]).equals(t[1])) return false;
        try {
            String policy = new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\"deadline\":(\\d+)").matcher(policy);
            return m.find() && Long.parseLong(m.group(1)) >= now();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The Qiniu form upload: multipart fields token, key (optional) and file. */
    private void upload(HttpExchange ex, byte[] body, String type) throws IOException {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        Map<String, byte[]> parts = bm.find() ? multipart(body, bm.group(1)) : new HashMap<String, byte[]>();
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        Map<String, Object> out = new LinkedHashMap<>();
        int status;
        synchronized (this) {
            byte[] file = parts.get("file");
            if (!tokenValid(token)) {
                status = 401;
                out.put("error", "bad token");
            } else if (file == null) {
                status = 400;
                out.put("error", "file is missing");
            } else {
                // Here the hash is the hex SHA-1 of the file. Qiniu instead returns its own
                // URL-safe Base64 etag.
                String hash = hex(sha1(file));
                String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
                // A file already stored under this key is overwritten silently. Qiniu refuses to
                // replace a different file under an existing key unless the token's scope names
                // that key.
                images.put(key, file);
                status = 200;
                out.put("key", key);
                out.put("hash", hash);
            }
        }
        ex.getResponseHeaders().set("X-Reqid", randomHex(8));
        ex.getResponseHeaders().set("X-Log", "stub");
        send(ex, status, "application/json", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        while (start >= 0) {
            int partStart = start + delim.length;
            if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') break;
            int next = indexOf(body, delim, partStart);
            if (next < 0) break;
            byte[] crlf2 = {'\r', '\n', '\r', '\n'};
            int headEnd = indexOf(body, crlf2, partStart);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, partStart, headEnd - partStart, StandardCharsets.UTF_8);
                Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                int contentEnd = next - 2; // the CRLF before the delimiter
                if (nm.find() && contentEnd >= headEnd + 4) {
                    byte[] content = new byte[contentEnd - headEnd - 4];
                    System.arraycopy(body, headEnd + 4, content, 0, content.length);
                    parts.put(nm.group(1), content);
                }
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** GET /<key> and /<key>-<style>.jpg (the style is ignored). */
    private void serveImage(HttpExchange ex, String path) throws IOException {
        String key = path.substring(1);
        byte[] data = images.get(key);
        if (data == null) {
            Matcher m = Pattern.compile("(.+)-[^-/]+\\.jpg").matcher(key);
            if (m.matches()) data = images.get(m.group(1));
        }
        if (data == null) {
            send(ex, 404, "text/plain", ("no image " + key).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The type is guessed from the first bytes: PNG, JPEG, or else octet-stream. Qiniu instead
        // serves the MIME type it recorded at upload.
        String type = data.length > 3 && data[1] == 'P' && data[2] == 'N' ? "image/png"
                : data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? "image/jpeg"
                : "application/octet-stream";
        send(ex, 200, type, data);
    }

    /** A w x h PNG: a disc of the given colour on white. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            double r = Math.min(w, h) / 2.0 - 1;
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    double dx = x - w / 2.0 + 0.5, dy = y - h / 2.0 + 0.5;
                    int c = dx * dx + dy * dy <= r * r ? rgb : 0xffffff;
                    raw.write(c >> 16 & 0xff);
                    raw.write(c >> 8 & 0xff);
                    raw.write(c & 0xff);
                }
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(idat);
            z.write(raw.toByteArray());
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                    (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        crc.update(t);
        crc.update(data);
        int n = data.length;
        long c = crc.getValue();
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(t);
        out.write(data);
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String day(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(seconds * 1000));
    }

    private static double round(double v) {
        return v >= 100 ? Math.round(v * 100) / 100.0 : Math.round(v * 10000) / 10000.0;
    }

    private static String money(double v) {
        return String.format(v >= 1 ? "%,.2f" : "%.4f", v);
    }

    private String randomHex(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String b64(String s) {
        return b64(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- seed data

    private User seedUser(String name, String avatar, int color) {
        User u = new User();
        u.id = nextId();
        u.username = name;
        u.avatar = avatar;
        u.createdAt = now() - 90 * 86400;
        users.put(u.id, u);
        images.put(avatar, png(96, 96, color));
        return u;
    }

    private Symbol seedSymbol(String abbr, String name, String category, double usd, double change,
                              double supply, double circulation, String website, String info, int color) {
        Symbol s = new Symbol();
        s.id = nextId();
        s.abbreviate = abbr;
        s.name = name;
        s.category = category;
        s.sort = symbols.size() + 1;
        s.icon = "seed/icon-" + abbr.toLowerCase();
        s.supply = supply;
        s.circulation = circulation;
        s.website = website;
        s.information = info;
        images.put(s.icon, png(64, 64, color));
        Random walk = new Random(abbr.hashCode());
        String[][] exchanges = {{"Binance", "0"}, {"Huobi", "0.004"}};
        for (String[] e : exchanges) {
            Market k = new Market();
            k.name = e[0];
            k.usd = usd * (1 + Double.parseDouble(e[1]));
            k.change = s.markets.isEmpty() ? change : Math.round((change + walk.nextGaussian() * 0.3) * 100) / 100.0;
            double price = k.usd;
            List<Object[]> points = new ArrayList<>();
            for (int d = 0; d < 30; d++) {
                points.add(0, new Object[]{day(now() - d * 86400L), price,
                        Math.round(circulation * 0.002 * (1 + walk.nextDouble())) * 1.0,
                        Math.round(price * circulation * 0.002 * (1 + walk.nextDouble())) * 1.0});
                price = price * (1 + walk.nextGaussian() * 0.03);
            }
            k.klines.addAll(points);
            s.markets.add(k);
        }
        symbols.put(s.id, s);
        return s;
    }

    private void seed() {
        images.put(DEFAULT_AVATAR, png(96, 96, 0x9e9e9e));
        images.put("seed/link", png(64, 64, 0x607d8b));
        User driver = seedUser("币圈老司机", "seed/avatar1", 0xf57c00);
        User watcher = seedUser("链上观察员", "seed/avatar2", 0x1976d2);
        User rookie = seedUser("小韭菜", "seed/avatar3", 0x388e3c);

        categories.put("主流币", 1);
        categories.put("平台币", 2);
        Symbol btc = seedSymbol("BTC", "比特币", "主流币", 6512.35, 2.35, 21000000, 17300000,
                "https://bitcoin.org", "比特币是第一个去中心化的点对点电子现金系统。", 0xf7931a);
        btc.twitter = "https://twitter.com/bitcoin";
        Symbol eth = seedSymbol("ETH", "以太坊", "主流币", 208.61, -1.21, 102000000, 102000000,
                "https://ethereum.org", "以太坊是支持智能合约的开源区块链平台。", 0x627eea);
        seedSymbol("XRP", "瑞波币", "主流币", 0.4563, 0.82, 100000000000.0, 40000000000.0,
                "https://ripple.com", "瑞波币用于跨境支付网络。", 0x23292f);
        seedSymbol("LTC", "莱特币", "主流币", 54.92, -3.12, 84000000, 59000000,
                "https://litecoin.org", "莱特币是基于比特币代码的加密货币。", 0xbfbbbb);
        Symbol bnb = seedSymbol("BNB", "币安币", "平台币", 10.48, 4.61, 200000000, 140000000,
                "https://www.binance.com", "币安币是币安交易平台发行的平台币。", 0xf3ba2f);
        seedSymbol("HT", "火币积分", "平台币", 1.21, -0.53, 500000000, 50000000,
                "https://www.huobi.com", "火币积分是火币平台发行的平台币。", 0x2a3069);

        long t = now() - 3 * 86400;
        addReview(btc, driver, 8, "长期看好，回调就是上车机会。", false, t += 3600);
        addReview(eth, watcher, 6, "生态很强，但短期压力不小。", false, t += 3600);
        Review r = addReview(bnb, rookie, 9, "平台币里最稳的一个。", false, t += 3600);
        r.votes.likes = 3;
        addReview(btc, rookie, 7, "波动太大，小仓位玩玩。", true, t += 3600);

        t = now() - 2 * 86400;
        Feed f = newFeed(CATEGORY_DISCLOSURE, driver, "听说某交易所下周要上线新的平台币，消息未经证实。", "", t += 1800);
        f.votes.likes = 5;
        addFeedComment(f, watcher, "坐等官方公告。", t + 600);
        addFeedComment(f, rookie, "又是小道消息吧。", t + 900);
        images.put("seed/photo1", png(320, 240, 0x00897b));
        newFeed(CATEGORY_DISCLOSURE, watcher, "链上监测到一笔大额转账进入交易所，注意风险。", "seed/photo1,320x240", t += 1800);
        f = newFeed(CATEGORY_DISCLOSURE, rookie, "这个项目的白皮书和另一个项目几乎一样。", "", t += 1800);
        f.sourceName = "example.org";
        f.sourceTitle = "whitepaper compare - example.org";
        f.sourceImage = "seed/link";
        f.sourceUrl = "https://example.org/whitepaper-compare";

        f = newFeed(CATEGORY_EXPRESS, driver, "【行情】比特币短线拉升，24小时涨幅超过2%。", "", t += 1800);
        f.votes.likes = 12;
        f.votes.hates = 2;
        newFeed(CATEGORY_EXPRESS, watcher, "【公告】某交易所将于今晚进行系统维护。", "", t += 1800);
        f = newFeed(CATEGORY_EXPRESS, driver, "【重要】监管部门发布关于虚拟货币交易风险的提示。", "", t += 1800);
        f.isRed = 1;
        addFeedComment(f, rookie, "谨慎投资。", t + 300);
        newFeed(CATEGORY_EXPRESS, watcher, "【数据】以太坊链上活跃地址数创一个月新高。", "", t += 1800);

        f = newFeed(CATEGORY_DISCUSS, rookie, "BTC 这个位置还能追吗？", "", t += 1800);
        f.quotationId = btc.id;
        f = newFeed(CATEGORY_DISCUSS, watcher, "ETH 升级之后手续费会降吗？", "", t += 1800);
        f.quotationId = eth.id;

        images.put("seed/ad-banner", png(640, 200, 0x3949ab));
        // The search screen's ad (category 3) shows its image field as a line of text.
        String[][] adSpecs = {{"3", btc.id, "比特币：市值第一的数字货币"}, {"2", eth.id, "seed/ad-banner"}};
        for (String[] spec : adSpecs) {
            ads.add(map("type", 2, "category", Integer.parseInt(spec[0]), "data", spec[1], "image", spec[2]));
        }
    }
}
