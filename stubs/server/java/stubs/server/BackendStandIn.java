/*
 * Backend stand-in for tests: a small working server that replaces the app's shop backend (every
 * host name the app calls: the JVM's hosts file, stubs/server/hosts, maps them to 127.0.0.1) and
 * WeChat's sign-in API (a plain stand-in answer). It answers by path, whatever the host, on
 * http://127.0.0.1:80 and, given a keystore, https://127.0.0.1:443, keeping real state in memory
 * loaded from stubs/server/seed.json (users, categories, products, banners, addresses, carts,
 * orders, messages, pushes, version info).
 *
 * From a test: BackendStandIn.start() (once per JVM) and reset() before each test.
 * By hand (as root, from the project directory):
 *   java -Dstandin.keystore=target/server.p12 -cp <these classes>:<gson.jar> stubs.server.BackendStandIn
 * System properties: standin.keystore (PKCS12, password changeit; unset: no https),
 * standin.seed (default stubs/server/seed.json).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Every request goes through handle, which builds a Request and then runs route under this
 * instance's lock, so handlers read and change the in-memory state one at a time. route tries the
 * first three, two, then one path segments against ROUTES, counts the hit by scheme and route, and
 * hands the request to a handler that reads or edits the Gson tree in db in place and returns a
 * Reply. Handlers that act for a user check uid and password through auth and refuse with
 * BAD_LOGIN when that fails. The public control methods work on this instance's own state unless
 * another class loader has already registered an instance under REGISTRY_KEY in the system
 * properties; then each call is forwarded by reflection to that owner, matched by name and
 * argument count, and this instance binds no port. A RuntimeException in a handler becomes a 500
 * reply whose body is the exception's text.
 */
public class BackendStandIn {
    private static final String REGISTRY_KEY = "stubs.server.BackendStandIn";
    private static final String PIC = "http://www.store.example/pic/";
    private static final Gson GSON = new Gson();
    private static final String BAD_LOGIN = "用户名或密码错误";
    private static final List<String> PROFILE_FIELDS = Arrays.asList("nickname", "qq", "realname", "email", "company",
            "position", "bio", "interest", "gender", "resideprovince", "residecity", "birthyear", "birthmonth", "birthday");
    private static final Set<String> ROUTES = Set.of(
            "app/i/applogin", "app/i/appxiaoxilist", "app/i/appxiaoxiview", "app/i/fankuiyijian", "app/i/appeditprofile",
            "app/i/appeditheaderimg", "app/i/appwxlogin", "avatar.php", "app/banner/appbannerlist",
            "app/shop/shangpinlist", "app/shop/shangpinview", "app/shop/typelist", "app/shop/shopcart",
            "app/shop/addshopcart", "app/shop/delshopcart", "app/shop/getdizhilist", "app/shop/addkehudizhi",
            "app/shop/delkehudizhi", "app/shop/addgoumaijilu", "app/shop/wodejiaoyi", "app/shop/maijiajiaoyi",
            "app/shop/jiaoyiview", "app/shop/maijiaxiaoxi", "app/shop/sendxiaoxi", "app/server/androidshebeizhuce",
            "app/index/getdefaultpush", "app/server/androidpush", "app/server/updatepush", "version.xml", "download",
            "pic", "sns/oauth2/access_token", "sns/userinfo", "index/index/shangpinview");

    private static BackendStandIn instance;

    /** The instance that holds the ports when another class loader (e.g. a Robolectric sandbox) started it first. */
    private Object owner;
    private JsonObject db;
    private final Map<Long, byte[]> avatars = new HashMap<>();
    private final Map<String, String> wxTokens = new HashMap<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private boolean offline;

    /** Starts the stand-in once per JVM (binding 127.0.0.1:80, and :443 given standin.keystore) and returns it. */
    public static synchronized BackendStandIn start() {
        if (instance != null) return instance;
        BackendStandIn s = new BackendStandIn();
        synchronized (System.getProperties()) {
            s.owner = System.getProperties().get(REGISTRY_KEY);
            if (s.owner == null) {
                s.reset();
                s.listen();
                System.getProperties().put(REGISTRY_KEY, s);
            }
        }
        instance = s;
        return s;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend stand-in listening on 127.0.0.1:80" + (System.getProperty("standin.keystore") != null ? " and :443" : ""));
        Thread.currentThread().join();
    }

    /** Reloads the whole state from the seed file: each test starts from the seed. */
    public synchronized void reset() {
        if (owner != null) { call("reset"); return; }
        try {
            String seed = System.getProperty("standin.seed", "stubs/server/seed.json");
            db = GSON.fromJson(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed file", e);
        }
        avatars.clear();
        wxTokens.clear();
        hits.clear();
        setOffline(false);
    }

    /** For tests of a lost network: true stops listening, so connections are refused; false (or reset()) listens again. */
    public synchronized void setOffline(boolean off) {
        if (owner != null) { call("setOffline", off); return; }
        if (off && !offline) servers.forEach(s -> s.stop(0));
        if (!off && offline) { servers.clear(); listen(); }
        offline = off;
    }

    /**
     * A copy of one list of the state, by its seed name: users, types, products, banners, addresses,
     * carts, orders, messages (chat messages are those of type 3 and 4), feedback, pushes.
     * Numbers come back as Double.
     */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> list(String name) {
        if (owner != null) return (List<Map<String, Object>>) call("list", name);
        return GSON.fromJson(db.get(name), List.class);
    }

    /** The registered device ids, each with the uid it was registered for. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> devices() {
        if (owner != null) return (Map<String, Object>) call("devices");
        return GSON.fromJson(db.get("devices"), Map.class);
    }

    /** The avatar uploaded for uid, or null. */
    public synchronized byte[] avatar(long uid) {
        if (owner != null) return (byte[]) call("avatar", uid);
        return avatars.get(uid);
    }

    /** How many requests reached a route since the last reset, by scheme and route: "https:version.xml". */
    public synchronized int hits(String schemeAndRoute) {
        if (owner != null) return (Integer) call("hits", schemeAndRoute);
        return hits.getOrDefault(schemeAndRoute, 0);
    }

    /** Sets the version that version.xml names (the app's own is versionCode 1). */
    public synchronized void setVersionCode(int code) {
        if (owner != null) { call("setVersionCode", code); return; }
        JsonObject v = db.getAsJsonObject("version");
        v.addProperty("versioncode", String.valueOf(code));
        v.addProperty("versionname", code + ".0");
    }

    private Object call(String name, Object... args) {
        try {
            for (Method m : owner.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(owner, args);
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void listen() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            serve(http);
            String keystore = System.getProperty("standin.keystore");
            if (keystore != null) {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(keystore)) {
                    ks.load(in, "changeit".toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, "changeit".toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                serve(https);
            }
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("backend stand-in cannot start", e);
        }
    }

    private void serve(HttpServer server) {
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        servers.add(server);
    }

    // ---------------------------------------------------------------- http plumbing

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String type, String s) {
        return new Reply(200, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = new Request(ex);
            synchronized (this) {
                reply = route(r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Finds the longest leading run of path segments that names a route; the segments after it are key/value pairs. */
    private Reply route(Request r) {
        for (int n = Math.min(3, r.segments.size()); n > 0; n--) {
            String key = String.join("/", r.segments.subList(0, n));
            if (!ROUTES.contains(key)) continue;
            String rest = String.join("/", r.segments.subList(n, r.segments.size()));
            r.pathPairs(n);
            hits.merge(r.scheme + ":" + key, 1, Integer::sum);
            switch (key) {
                case "app/i/applogin": return login(r);
                case "app/i/appxiaoxilist": return messageList(r);
                case "app/i/appxiaoxiview": return messageRead(r);
                case "app/i/fankuiyijian": return feedback(r);
                case "app/i/appeditprofile": return editProfile(r);
                case "app/i/appeditheaderimg": return editAvatar(r);
                case "app/i/appwxlogin": return wxLogin(r);
                case "avatar.php": return avatarPicture(r);
                case "app/banner/appbannerlist": return banners(r);
                case "app/shop/shangpinlist": return productList(r);
                case "app/shop/shangpinview": return productView(r);
                case "app/shop/typelist": return json(sorted(all("types"), "paixu", false));
                case "app/shop/shopcart": return cart(r);
                case "app/shop/addshopcart": return addToCart(r);
                case "app/shop/delshopcart": return deleteFromCart(r);
                case "app/shop/getdizhilist": return addressList(r);
                case "app/shop/addkehudizhi": return saveAddress(r);
                case "app/shop/delkehudizhi": return deleteAddress(r);
                case "app/shop/addgoumaijilu": return makeOrder(r);
                case "app/shop/wodejiaoyi": return orders(r, "uid");
                case "app/shop/maijiajiaoyi": return orders(r, "maijiauid");
                case "app/shop/jiaoyiview": return orderView(r);
                case "app/shop/maijiaxiaoxi": return chat(r);
                case "app/shop/sendxiaoxi": return sendMessage(r);
                case "app/server/androidshebeizhuce": return registerDevice(r);
                case "app/index/getdefaultpush": return json(db.get("defaultpush"));
                case "app/server/androidpush": return pushStream(r);
                case "app/server/updatepush": return pushSent(r);
                case "version.xml": return versionXml();
                case "download": return rest.endsWith(".apk") ? apk() : notFound();
                case "pic": return rest.isEmpty() ? notFound()
                        : new Reply(200, "image/png", png(Color.HSBtoRGB((rest.hashCode() & 0xFFFF) % 360 / 360f, 0.45f, 0.85f)));
                case "sns/oauth2/access_token": return wxToken(r);
                case "sns/userinfo": return wxUserInfo(r);
                case "index/index/shangpinview": return productPage(r);
                default: return notFound();
            }
        }
        return notFound();
    }

    // ---------------------------------------------------------------- state helpers

    private JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> all(String name) {
        return where(name, o -> true);
    }

    private List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(name)) {
            if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject byId(String name, String idKey, long id) {
        List<JsonObject> found = where(name, o -> num(o, idKey) == id);
        return found.isEmpty() ? null : found.get(0);
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private long nextId(String name, String idKey) {
        long max = 0;
        for (JsonObject o : all(name)) max = Math.max(max, num(o, idKey));
        return max + 1;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonArray sorted(List<JsonObject> list, String key, boolean descending) {
        Comparator<JsonObject> c = Comparator.comparingDouble(o -> o.get(key).getAsDouble());
        list.sort(descending ? c.reversed() : c);
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private static JsonObject res(int status, String tishi) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("tishi", tishi);
        return o;
    }

    /** One page of a list in the shape of ShangpinList / JiaoyiList / MaijiaXiaoxiList. */
    private static JsonObject page(JsonArray items, long perPage, long page) {
        if (perPage <= 0) perPage = 10;
        if (page <= 0) page = 1;
        JsonObject o = new JsonObject();
        o.addProperty("total", items.size());
        o.addProperty("per_page", perPage);
        o.addProperty("current_page", page);
        o.addProperty("last_page", Math.max(1, (items.size() + perPage - 1) / perPage));
        JsonArray data = new JsonArray();
        for (long i = (page - 1) * perPage; i < Math.min(items.size(), page * perPage); i++) data.add(items.get((int) i));
        o.add("data", data);
        return o;
    }

    /** The user whose uid and password the request names, or null. */
    private JsonObject auth(Request r) {
        JsonObject u = byId("users", "uid", r.num("uid"));
        return u != null && !r.str("password").isEmpty() && str(u, "password").equals(r.str("password")) ? u : null;
    }

    private static String avatarUrl(long uid) {
        return "http://www.store.example/avatar.php?uid=" + uid + "&size=middle";
    }

    private String nickname(long uid) {
        JsonObject u = byId("users", "uid", uid);
        return u == null ? "" : str(u, "nickname");
    }

    /** A product as answered: its seller's current nickname added. */
    private JsonObject product(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.addProperty("nickname", nickname(num(p, "uid")));
        return o;
    }

    /** A message as answered: its sender's current nickname and avatar. */
    private JsonObject message(JsonObject m) {
        JsonObject o = m.deepCopy();
        long from = num(m, "f_uid");
        if (byId("users", "uid", from) != null) {
            o.addProperty("nickname", nickname(from));
            o.addProperty("pic", avatarUrl(from));
        }
        return o;
    }

    // ---------------------------------------------------------------- users, profile, messages

    private Reply login(Request r) {
        List<JsonObject> found = where("users", u -> !r.str("mobile").isEmpty() && str(u, "mobile").equals(r.str("mobile"))
                && str(u, "password").equals(r.str("password")));
        JsonObject o = new JsonObject();
        o.addProperty("jg", found.isEmpty() ? 0 : 1);
        o.addProperty("tishi", found.isEmpty() ? "手机号或密码错误" : "登录成功");
        if (!found.isEmpty()) o.add("logininfo", found.get(0));
        return json(o);
    }

    private Reply messageList(Request r) {
        JsonObject u = auth(r);
        long p = Math.max(0, r.num("p"));
        JsonObject o = u == null ? res(0, BAD_LOGIN) : res(1, "");
        JsonArray mine = u == null ? new JsonArray() : sorted(where("messages", m -> num(m, "t_uid") == num(u, "uid")), "addtime", true);
        JsonArray list = new JsonArray();
        for (long i = p * 10; i < Math.min(mine.size(), p * 10 + 10); i++) list.add(message(mine.get((int) i).getAsJsonObject()));
        o.addProperty("count", mine.size());
        o.addProperty("p", p);
        o.add("list", list);
        return json(o);
    }

    private Reply messageRead(Request r) {
        JsonObject u = auth(r);
        if (u == null) return json(res(0, BAD_LOGIN));
        JsonObject m = byId("messages", "id", r.num("id"));
        if (m == null || num(m, "t_uid") != num(u, "uid")) return json(res(0, "消息不存在"));
        m.addProperty("isnew", 1);
        return json(res(1, "消息已读"));
    }

    private Reply feedback(Request r) {
        JsonObject o = new JsonObject();
        if (r.str("yijian").trim().isEmpty()) {
            o.addProperty("jg", 0);
            o.addProperty("tishi", "意见不能为空");
            return json(o);
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", nextId("feedback", "id"));
        f.addProperty("uid", r.num("uid"));
        f.addProperty("yijian", r.str("yijian"));
        f.addProperty("addtime", now());
        arr("feedback").add(f);
        o.addProperty("jg", 1);
        o.addProperty("tishi", "提交成功");
        return json(o);
    }

    private Reply editProfile(Request r) {
        JsonObject u = auth(r);
        if (u == null) return json(res(0, BAD_LOGIN));
        for (String f : PROFILE_FIELDS) {
            if (r.params.containsKey(f)) u.addProperty(f, r.str(f));
        }
        return json(res(1, "修改成功"));
    }

    private Reply editAvatar(Request r) {
        JsonObject u = auth(r);
        if (u == null) return json(res(0, BAD_LOGIN));
        byte[] pic = r.files.get("pic");
        if (pic == null || pic.length == 0) return json(res(0, "没有上传图片"));
        avatars.put(num(u, "uid"), pic);
        u.addProperty("headerurl", avatarUrl(num(u, "uid")));
        return json(res(1, "头像上传成功"));
    }

    private Reply wxLogin(Request r) {
        JsonObject o = new JsonObject();
        String openid = r.str("openid");
        if (openid.isEmpty()) {
            o.addProperty("jg", 0);
            o.addProperty("tishi", "缺少openid");
            return json(o);
        }
        List<JsonObject> found = where("users", u -> str(u, "openid").equals(openid));
        JsonObject u;
        if (found.isEmpty()) {
            u = new JsonObject();
            u.addProperty("uid", nextId("users", "uid"));
            for (String f : PROFILE_FIELDS) u.addProperty(f, "");
            u.addProperty("username", r.str("nickname"));
            u.addProperty("nickname", r.str("nickname"));
            u.addProperty("gender", r.str("sex"));
            u.addProperty("resideprovince", r.str("province"));
            u.addProperty("residecity", r.str("city"));
            u.addProperty("headerurl", r.str("headimgurl"));
            u.addProperty("mobile", "");
            u.addProperty("password", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            u.addProperty("openid", openid);
            arr("users").add(u);
        } else {
            u = found.get(0);
        }
        o.addProperty("jg", 1);
        o.addProperty("tishi", "登录成功");
        o.add("logininfo", u);
        return json(o);
    }

    private Reply avatarPicture(Request r) {
        byte[] saved = avatars.get(r.num("uid"));
        if (saved == null) return new Reply(200, "image/png", png(0x9E9E9E));
        boolean jpeg = saved.length > 1 && (saved[0] & 0xFF) == 0xFF && (saved[1] & 0xFF) == 0xD8;
        return new Reply(200, jpeg ? "image/jpeg" : "image/png", saved);
    }

    private Reply chat(Request r) {
        JsonObject u = auth(r);
        if (u == null) {
            JsonObject o = page(new JsonArray(), r.num("page_count"), 1);
            o.addProperty("status", 0);
            o.addProperty("tishi", BAD_LOGIN);
            return json(o);
        }
        long me = num(u, "uid"), other = r.num("touid");
        JsonArray list = new JsonArray();
        for (JsonElement e : sorted(where("messages", m -> (num(m, "type") == 3 || num(m, "type") == 4)
                && (num(m, "f_uid") == me && num(m, "t_uid") == other || num(m, "f_uid") == other && num(m, "t_uid") == me)),
                "id", true)) {
            list.add(message(e.getAsJsonObject()));
        }
        return json(page(list, r.num("page_count"), r.num("page")));
    }

    private Reply sendMessage(Request r) {
        JsonObject u = auth(r);
        if (u == null) return json(res(0, BAD_LOGIN));
        if (r.str("content").trim().isEmpty()) return json(res(0, "发送内容不能为空"));
        if (byId("users", "uid", r.num("touid")) == null) return json(res(0, "对方不存在"));
        long type = r.num("type");
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId("messages", "id"));
        m.addProperty("title", str(u, "nickname") + "发来消息");
        m.addProperty("content", r.str("content"));
        m.addProperty("f_uid", num(u, "uid"));
        m.addProperty("t_uid", r.num("touid"));
        m.addProperty("isnew", 0);
        m.addProperty("ispush", 0);
        m.addProperty("addtime", now());
        m.addProperty("type", type);
        m.addProperty("event_id", 0);
        m.addProperty("aid", 0);
        m.addProperty("typename", type == 3 ? "卖家消息" : "买家消息");
        m.addProperty("nickname", str(u, "nickname"));
        m.addProperty("pic", avatarUrl(num(u, "uid")));
        arr("messages").add(m);
        JsonObject push = new JsonObject();
        push.addProperty("id", nextId("pushes", "id"));
        push.addProperty("uid", r.num("touid"));
        push.addProperty("title", str(m, "title"));
        push.addProperty("content", r.str("content"));
        push.addProperty("type", type);
        push.addProperty("event_id", 0);
        push.addProperty("aid", 0);
        push.addProperty("xiaoxi_id", num(m, "id"));
        push.addProperty("sent", 0);
        arr("pushes").add(push);
        JsonObject o = res(1, "发送成功");
        o.add("data", message(m));
        return json(o);
    }

    // ---------------------------------------------------------------- devices and pushes

    private Reply registerDevice(Request r) {
        if (r.str("androidsbid").isEmpty()) return json(res(0, "缺少设备id"));
        db.getAsJsonObject("devices").addProperty(r.str("androidsbid"), r.num("dquid"));
        return json(res(1, "设备已登记"));
    }

    /** The device's unsent pushes (its user's and those for everyone, uid 0), one event each: a "data:{json}" line and the blank line that ends an event. */
    private Reply pushStream(Request r) {
        JsonElement owner = db.getAsJsonObject("devices").get(r.str("shebeizhuce_id"));
        long uid = owner == null ? 0 : owner.getAsLong();
        StringBuilder out = new StringBuilder();
        for (JsonObject p : where("pushes", p -> num(p, "sent") == 0 && (num(p, "uid") == 0 || num(p, "uid") == uid))) {
            JsonObject line = p.deepCopy();
            line.remove("uid");
            line.remove("sent");
            out.append("data:").append(line).append("\n\n");
        }
        return text("text/event-stream", out.toString());
    }

    private Reply pushSent(Request r) {
        JsonObject p = byId("pushes", "id", r.num("id"));
        if (p == null) return json(res(0, "推送不存在"));
        p.addProperty("sent", 1);
        JsonObject m = byId("messages", "id", num(p, "xiaoxi_id"));
        if (m != null) m.addProperty("ispush", 1);
        return json(res(1, "推送已发送"));
    }

    // ---------------------------------------------------------------- banners and products

    private Reply banners(Request r) {
        long area = r.num("qukuaibianhao");
        JsonArray list = sorted(where("banners", b -> num(b, "status") == 1 && num(b, "category") == r.num("category")
                && (area == 0 || num(b, "qukuaibianhao") == area)), "paixu", false);
        if (r.num("dan") == 1 && list.size() > 1) {
            JsonArray one = new JsonArray();
            one.add(list.get(0));
            list = one;
        }
        return json(list);
    }

    private Reply productList(Request r) {
        String tuijian = r.str("tuijian"), keyword = r.str("keyword").trim();
        long type = r.num("type_id");
        JsonArray list = new JsonArray();
        for (JsonElement e : sorted(where("products", p -> num(p, "status") == 1 && str(p, "tuijian").contains(tuijian)
                && str(p, "name").contains(keyword) && (type == 0 || num(p, "type_id") == type)), "id", false)) {
            list.add(product(e.getAsJsonObject()));
        }
        return json(page(list, r.num("page_count"), r.num("page")));
    }

    private Reply productView(Request r) {
        JsonObject p = byId("products", "id", r.num("id"));
        if (p == null) return json(res(0, "商品不存在"));
        p.addProperty("view", num(p, "view") + 1);
        JsonObject o = res(1, "");
        o.add("find", product(p));
        return json(o);
    }

    private Reply productPage(Request r) {
        JsonObject p = byId("products", "id", r.num("id"));
        if (p == null) return notFound();
        return text("text/html", "<html><head><meta charset=\"utf-8\"><title>" + str(p, "name") + "</title></head><body><h1>"
                + str(p, "name") + "</h1><img src=\"" + str(p, "pic") + "\"><p>" + str(p, "jine") + "元</p>"
                + str(p, "content") + "</body></html>");
    }

    // ---------------------------------------------------------------- cart and addresses

    private Reply cart(Request r) {
        JsonObject u = auth(r);
        JsonObject o = u == null ? res(0, BAD_LOGIN) : res(1, "");
        JsonArray data = new JsonArray();
        if (u != null) {
            for (JsonObject c : where("carts", c -> num(c, "uid") == num(u, "uid"))) {
                JsonObject p = byId("products", "id", num(c, "shangpin_id"));
                if (p == null) continue;
                JsonObject item = c.deepCopy();
                item.add("shangpin", product(p));
                data.add(item);
            }
        }
        o.add("data", data);
        return json(o);
    }

    private Reply addToCart(Request r) {
        JsonObject u = auth(r);
        if (u == null) return json(res(0, BAD_LOGIN));
        if (byId("products", "id", r.num("id")) == null) return json(res(0, "商品不存在"));
        List<JsonObject> had = where("carts", c -> num(c, "uid") == num(u, "uid") && num(c, "shangpin_id") == r.num("id"));
        if (!had.isEmpty()) {
            had.get(0).addProperty("shuoliang", num(had.get(0), "shuoliang") + 1);
            had.get(0).addProperty("updatetime", now());
        } else {
            JsonObject c = new JsonObject();
            c.addProperty("id", nextId("carts", "id"));
            c.addProperty("uid", num(u, "uid"));
            c.addProperty("shangpin_id", String.valueOf(r.num("id")));
            c.addProperty("shuoliang", 1);
            c.addProperty("addtime", now());
            c.addProperty("status", 0);
            c.addProperty("updatetime", now());
            arr("carts").add(c);
        }
        return json(res(1, "已加入购物车"));
    }

    private Reply deleteFromCart(Request r) {
        JsonObject u = auth(r);
        if (u == null) return json(res(0, BAD_LOGIN));
        JsonObject c = byId("carts", "id", r.num("id"));
        if (c == null || num(c, "uid") != num(u, "uid")) return json(res(0, "购物车里没有这件商品"));
        arr("carts").remove(c);
        return json(res(1, "删除成功"));
    }

    private JsonObject addressesOf(JsonObject u, int status, String tishi) {
        JsonObject o = res(status, tishi);
        o.add("dizhilist", sorted(where("addresses", a -> num(a, "uid") == num(u, "uid")), "id", true));
        return o;
    }

    private Reply addressList(Request r) {
        JsonObject u = auth(r);
        if (u == null) {
            JsonObject o = res(0, BAD_LOGIN);
            o.add("dizhilist", new JsonArray());
            return json(o);
        }
        return json(addressesOf(u, 1, ""));
    }

    private Reply saveAddress(Request r) {
        JsonObject u = auth(r);
        if (u == null) return addressList(r);
        JsonObject a;
        if (r.num("id") == 0) {
            a = new JsonObject();
            a.addProperty("id", nextId("addresses", "id"));
            a.addProperty("uid", num(u, "uid"));
            a.addProperty("addtime", now());
            a.addProperty("status", 0);
            arr("addresses").add(a);
        } else {
            a = byId("addresses", "id", r.num("id"));
            if (a == null || num(a, "uid") != num(u, "uid")) return json(addressesOf(u, 0, "地址不存在"));
        }
        for (String f : Arrays.asList("kehuname", "kehudianhua", "kehudizhi")) a.addProperty(f, r.str(f));
        return json(addressesOf(u, 1, r.num("id") == 0 ? "添加成功" : "修改成功"));
    }

    private Reply deleteAddress(Request r) {
        JsonObject u = auth(r);
        if (u == null) return json(res(0, BAD_LOGIN));
        JsonObject a = byId("addresses", "id", r.num("id"));
        if (a == null || num(a, "uid") != num(u, "uid")) return json(res(0, "地址不存在"));
        arr("addresses").remove(a);
        return json(res(1, "删除成功"));
    }

    // ---------------------------------------------------------------- orders

    /** One order from comma-joined product ids and quantities, for one seller; stock is lowered. */
    private Reply makeOrder(Request r) {
        JsonObject u = auth(r);
        JsonObject o = new JsonObject();
        o.addProperty("jiaoyi_id", 0);
        if (u == null) return json(merge(res(0, BAD_LOGIN), o));
        String[] ids = r.str("shangpin_id").split(","), counts = r.str("shuliang").split(",");
        JsonObject address = byId("addresses", "id", r.num("dizhi_id"));
        if (address == null || num(address, "uid") != num(u, "uid")) return json(merge(res(0, "请选择收货地址"), o));
        if (ids.length != counts.length || r.str("shangpin_id").isEmpty()) return json(merge(res(0, "商品和数量不符"), o));
        JsonArray items = new JsonArray();
        for (int i = 0; i < ids.length; i++) {
            JsonObject p = byId("products", "id", Long.parseLong(ids[i].trim()));
            long n = Long.parseLong(counts[i].trim());
            if (p == null) return json(merge(res(0, "商品不存在"), o));
            if (n <= 0 || n > num(p, "kucun")) return json(merge(res(0, str(p, "name") + "库存不足"), o));
            JsonObject item = new JsonObject();
            item.addProperty("shuliang", n);
            item.add("shangpin", p);
            items.add(item);
        }
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject(), p = item.getAsJsonObject("shangpin");
            p.addProperty("kucun", num(p, "kucun") - num(item, "shuliang"));
            item.add("shangpin", product(p));
        }
        JsonObject order = new JsonObject();
        long id = nextId("orders", "id");
        order.addProperty("id", id);
        order.addProperty("uid", num(u, "uid"));
        order.addProperty("maijiauid", r.num("maijiauid"));
        order.addProperty("shangpin_id", r.str("shangpin_id"));
        order.addProperty("shuliang", r.str("shuliang"));
        order.addProperty("jine", r.dec("jine"));
        order.addProperty("kuaidifei", r.dec("kuaidifei"));
        order.addProperty("dizhi_id", r.num("dizhi_id"));
        order.addProperty("lxdh", r.str("lxdh"));
        order.addProperty("liuyan", r.str("liuyan"));
        order.addProperty("addtime", now());
        for (String f : Arrays.asList("zhifu", "fahuo", "shouhuo", "status")) order.addProperty(f, 0);
        for (String f : Arrays.asList("kuaidiname", "kuaididanhao", "fahuoshuoming", "nickname")) order.addProperty(f, "");
        order.add("kehudizhi", address.deepCopy());
        order.add("jiaoyi_shangpin_list", items);
        arr("orders").add(order);
        o.addProperty("jiaoyi_id", id);
        return json(merge(res(1, "下单成功"), o));
    }

    private static JsonObject merge(JsonObject a, JsonObject b) {
        b.entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
        return a;
    }

    /** An order as answered: its buyer's current nickname. */
    private JsonObject order(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.addProperty("nickname", nickname(num(o, "uid")));
        return c;
    }

    /** The orders the user bought (who = uid) or sells (who = maijiauid), filtered and paged. */
    private Reply orders(Request r, String who) {
        JsonObject u = auth(r);
        if (u == null) return json(merge(res(0, BAD_LOGIN), page(new JsonArray(), r.num("page_count"), 1)));
        JsonArray list = new JsonArray();
        for (JsonElement e : sorted(where("orders", o -> num(o, who) == num(u, "uid")
                && (r.num("daizhifu") == 0 || num(o, "zhifu") == 0)
                && (r.num("daifahuo") == 0 || num(o, "zhifu") == 1 && num(o, "fahuo") == 0)
                && (r.num("daishouhuo") == 0 || num(o, "fahuo") == 1 && num(o, "shouhuo") == 0)), "id", true)) {
            list.add(order(e.getAsJsonObject()));
        }
        return json(page(list, r.num("page_count"), r.num("page")));
    }

    private Reply orderView(Request r) {
        JsonObject u = auth(r);
        if (u == null) return json(res(0, BAD_LOGIN));
        JsonObject o = byId("orders", "id", r.num("id"));
        if (o == null || num(o, "uid") != num(u, "uid") && num(o, "maijiauid") != num(u, "uid")) return json(res(0, "交易不存在"));
        JsonObject out = res(1, "");
        out.add("find", order(o));
        return json(out);
    }

    // ---------------------------------------------------------------- version, apk, pictures

    private Reply versionXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n");
        for (String f : Arrays.asList("versioncode", "versionname", "url", "description", "url_server")) {
            String v = str(db.getAsJsonObject("version"), f).replace("&", "&amp;").replace("<", "&lt;");
            xml.append("    <").append(f).append('>').append(v).append("</").append(f).append(">\n");
        }
        return text("text/xml", xml.append("</update>\n").toString());
    }

    /** A small zip (an APK is one) naming the version it stands for. */
    private Reply apk() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("stand-in.txt");
            entry.setTime(0); // no clock in the bytes: a version's package is the same file at every download
            zip.putNextEntry(entry);
            zip.write(("stand-in update package, version " + str(db.getAsJsonObject("version"), "versionname") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    /** A solid-colour 120x120 PNG (pictures take their colour from their name, so they look different). */
    private static byte[] png(int rgb) {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- WeChat sign-in stand-in

    private Reply wxToken(Request r) {
        JsonObject o = new JsonObject();
        // WeChat's real endpoint also checks appid, secret and grant_type, and it accepts a code
        // only once and only soon after it was issued, answering 40029 otherwise. This one ignores
        // those parameters and accepts any code that is not empty and not the text null, and every
        // accepted code gives a new token for the same seeded wxuser openid.
        if (r.str("code").isEmpty() || r.str("code").equals("null")) {
            o.addProperty("errcode", 40029);
            o.addProperty("errmsg", "invalid code");
            return json(o);
        }
        JsonObject wx = db.getAsJsonObject("wxuser");
        String token = "standin_token_" + UUID.randomUUID().toString().replace("-", "");
        wxTokens.put(token, str(wx, "openid"));
        o.addProperty("access_token", token);
        // WeChat's token stops working after the expires_in seconds it announces. Here a token
        // stays valid in wxTokens until reset() clears the map. The refresh_token is never
        // accepted anywhere, because ROUTES has no refresh route, so a refresh request gets the
        // 404 from route.
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", "standin_refresh_" + token.substring(14));
        o.addProperty("openid", str(wx, "openid"));
        o.addProperty("scope", "snsapi_userinfo");
        o.addProperty("unionid", str(wx, "unionid"));
        return json(o);
    }

    private Reply wxUserInfo(Request r) {
        // WeChat's userinfo call needs an openid that matches the token. Here only the token is
        // looked up and the openid parameter is ignored. The seeded wxuser object is returned as
        // it stands, whatever the token was issued for.
        if (!wxTokens.containsKey(r.str("access_token"))) {
            JsonObject o = new JsonObject();
            o.addProperty("errcode", 40001);
            o.addProperty("errmsg", "invalid access_token");
            return json(o);
        }
        return json(db.getAsJsonObject("wxuser"));
    }
}
