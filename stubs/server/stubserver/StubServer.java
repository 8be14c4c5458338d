// The replacement for the app's three servers (site_url /wl/, site_jyurl /jy/, site_dwurl /dw/), a small
// working stand-in written from the app's own calls (shared/SERVER.md and the app's code); it is not the real
// server. JDK HttpServer and org.json; its state lives in memory, seeded from seed.json beside this file.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers every request through handle, which merges the query string with an urlencoded or
 * multipart body into one form map and then, holding LOCK over the shared static state, returns an
 * uploaded file, a one-colour PNG for an ad id, or route's JSON whose "d" is "Y" or "N". start
 * must run first, since it seeds that state; KEYED paths need a serverKey issued by login, and
 * unknown paths give 404. An order moves from grabbed (status 3) through vehicles assigned, picked
 * up and delivered, each step adding a tracking line.
 */
public class StubServer {
    public static final int PORT = 18731;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    static final String SECRET = "YOUR_SECRET_KEY"; // BaseConst.keyStr, the signature's secret and DES key
    static final int PAGE = 4; // BaseConst.logisticquoteSize
    static final Set<String> KEYED = new HashSet<>(Arrays.asList("/wl/logisticquoteAppQD.json",
            "/wl/getLogisticquoteDetailJson.json", "/wl/getLogisticTracking.json", "/wl/selectLogisticVehicleJson.json",
            "/wl/saveDriverToLogistic.json", "/wl/upStatusLogisticQuote.json", "/wl/getLogisticquoteImgJson.json",
            "/wl/saveTruePickApp.htm", "/wl/saveLiftFeeApp.htm", "/wl/editIntegral.json", "/jy/app/indexAdData.htm"));
    static final Object LOCK = new Object();
    static final Random RND = new SecureRandom();
    static HttpServer server;
    static JSONArray users, companies, vehicles, orders, exchanges;
    static JSONObject places, ads, version;
    static final Map<String, String> keys = new HashMap<>(), codes = new HashMap<>(); // key -> user id, tel -> code
    static final Set<String> checked = new HashSet<>(); // phones whose last code was checked
    static final Map<String, byte[]> files = new HashMap<>();
    static final Map<String, JSONArray> points = new HashMap<>();
    static int seq;

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server on " + BASE + " (wl/ jy/ dw/); demo login 13800000000 / 123456");
        Thread.currentThread().join();
    }

    /** Starts the server once; later calls (or a server already on the port) only re-seed the state. */
    public static synchronized void start() {
        try {
            synchronized (LOCK) { seed(); }
            if (server != null) return;
            HttpServer s;
            try {
                s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (BindException e) { // held by this server under another class loader or process: re-seed that one
                try (InputStream in = new URL(BASE + "reseed").openStream()) {
                    if (new JSONObject(new String(in.readAllBytes(), UTF_8)).optString("msg").equals("reseeded")) return;
                }
                throw e;
            }
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            Thread t = new Thread(s::start); // the dispatcher thread inherits daemon from this one
            t.setDaemon(true);
            t.start();
            t.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    static void seed() throws Exception {
        JSONObject s;
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            s = new JSONObject(new String(in.readAllBytes(), UTF_8));
        }
        users = s.getJSONArray("users");
        companies = s.getJSONArray("companies");
        vehicles = s.getJSONArray("vehicles");
        places = s.getJSONObject("places");
        ads = s.getJSONObject("ads");
        version = s.getJSONObject("version");
        keys.clear(); codes.clear(); checked.clear(); files.clear(); points.clear();
        exchanges = new JSONArray();
        orders = new JSONArray();
        seq = 100;
        String[] steps = {"已抢单", "已安排车辆", "已提货", "已送达", "已完成"};
        JSONArray so = s.getJSONArray("orders");
        for (int i = 0; i < so.length(); i++) {
            JSONObject o = new JSONObject(s.getJSONObject("orderDefaults").toString()), x = so.getJSONObject(i);
            for (Iterator<String> it = x.keys(); it.hasNext(); ) {
                String k = it.next();
                o.put(k, x.get(k));
            }
            o.put("onplaces", places(o, o.remove("on"), "loadDetails"));
            o.put("downplaces", places(o, o.remove("down"), "downDetails"));
            o.remove("spec");
            o.put("origin", o.getJSONArray("onplaces").getJSONObject(0).getString("place"));
            StringBuilder dest = new StringBuilder();
            for (int j = 0; j < o.getJSONArray("downplaces").length(); j++)
                dest.append(j > 0 ? "," : "").append(o.getJSONArray("downplaces").getJSONObject(j).getString("place"));
            o.put("destination", dest.toString());
            Object ids = o.remove("ids");
            o.put("drivers", ids == null ? new JSONArray() : drivers(ids.toString(), null));
            o.put("truepickimg", new JSONArray()).put("liftfeeimg", new JSONArray()).put("tracking", new JSONArray());
            int n = o.getInt("status") > 2 ? 1 + o.getInt("statusconfirm") + o.getInt("statustrack") : 0;
            long t0 = System.currentTimeMillis() - 86400000L * (so.length() - i);
            for (int j = 0; j < n; j++) o.getJSONArray("tracking").put(line(t0 + 3600000L * j, steps[j]));
            orders.put(o);
        }
    }

    static JSONArray places(JSONObject o, Object refs, String detailKey) throws Exception {
        JSONArray r = new JSONArray(), a = (JSONArray) refs;
        for (int i = 0; i < a.length(); i++) {
            JSONObject p = new JSONObject(places.getJSONObject(a.getJSONArray(i).getString(0)).toString());
            p.put(detailKey, new JSONArray().put(new JSONObject().put("proName", o.getString("goods"))
                    .put("proSpec", o.getString("spec")).put("quantity", a.getJSONArray(i).getString(1))
                    .put("unit", o.getString("unit"))));
            r.put(p);
        }
        return r;
    }

    /** The vehicles named by ids as drivers; null when none is named or one is unknown (or not companyId's). */
    static JSONArray drivers(String ids, String companyId) throws Exception {
        JSONArray r = new JSONArray();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            JSONObject v = find(vehicles, id.trim());
            if (v == null || companyId != null && !companyId.equals(v.getString("companyId"))) return null;
            r.put(new JSONObject().put("busno", v.getString("vehicleNum")).put("contact", v.getString("pName"))
                    .put("phone", v.getString("pTel")));
        }
        return r.length() == 0 ? null : r;
    }

    static void handle(HttpExchange ex) {
        String p = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        int code = 200;
        byte[] out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> f = new HashMap<>();
            Map<String, byte[]> bins = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), f);
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.toLowerCase().startsWith("multipart/")) multipart(ct, body, f, bins);
            else form(new String(body, UTF_8), f);
            synchronized (LOCK) {
                JSONObject g = p.matches("/jy/img/\\w+\\.png") ? gift(p.substring(8, p.length() - 4)) : null;
                if (p.startsWith("/wl/upload/") && files.containsKey(p.substring(11))) {
                    out = files.get(p.substring(11));
                    type = Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(p), "application/octet-stream");
                } else if (g != null) {
                    out = png(g.getString("color"));
                    type = "image/png";
                } else {
                    JSONObject r = call(p, f, bins);
                    if (r == null) {
                        code = 404;
                        r = no("没有这个接口：" + p);
                    }
                    out = r.toString().getBytes(UTF_8);
                }
            }
        } catch (Exception e) {
            code = 500;
            out = ("{\"d\":\"N\",\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(UTF_8);
        }
        try (OutputStream os = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            os.write(out);
        } catch (Exception ignored) {
        }
    }

    static JSONObject call(String p, Map<String, String> f, Map<String, byte[]> bins) throws Exception {
        String key = v(f, "serverKey");
        JSONObject u = find(users, keys.get(key));
        if (KEYED.contains(p) && u == null) return no("请重新登录").put("serverKey", key);
        JSONObject r = route(p, f, bins, u);
        return r != null && KEYED.contains(p) ? r.put("serverKey", key) : r;
    }

    static JSONObject route(String p, Map<String, String> f, Map<String, byte[]> bins, JSONObject u) throws Exception {
        String tel = v(f, "tel");
        JSONObject o;
        List<JSONObject> l = new ArrayList<>();
        switch (p) {
            case "/reseed":
                seed();
                return ok().put("msg", "reseeded");
            case "/wl/loginNL.json":
                u = byTel(tel);
                if (u == null || !u.getString("pwd").equals(f.get("pwd"))) return no("用户名或密码错误");
                String k = UUID.randomUUID().toString().replace("-", "");
                keys.put(k, u.getString("id"));
                JSONObject c = find(companies, u.getString("companyId"));
                return ok().put("serverKey", k).put("userInfo", new JSONObject().put("id", u.get("id"))
                        .put("realname", u.get("realname")).put("tel", u.get("tel")).put("companyId", c.get("id"))
                        .put("company", c).put("presenter_code", u.get("presenter_code")).put("integral", u.getInt("integral")));
            case "/wl/sendValidationCodeNL.json":
                if (tel.isEmpty()) return no("手机号必须填写");
                if (byTel(tel) != null) return no("该手机号已注册");
                codes.put(tel, String.format("%06d", RND.nextInt(1000000)));
                checked.remove(tel);
                System.out.println("[stub server] verification code for " + tel + ": " + codes.get(tel));
                return ok().put("msg", "验证码已发送");
            case "/wl/checkValidationCodeNL.json":
                if (!codes.containsKey(tel) || !codes.get(tel).equals(v(f, "verifycode"))) return no("验证码不正确");
                checked.add(tel);
                return ok();
            case "/wl/registerNL.json":
                if (!checked.contains(tel)) return no("请先验证手机号");
                if (byTel(tel) != null) return no("该手机号已注册");
                if (v(f, "pwd").isEmpty() || !v(f, "pwd").equals(v(f, "pwd2"))) return no("二次密码输入不相同");
                if (v(f, "realname").isEmpty() || v(f, "comp").isEmpty()) return no("真实姓名和公司必须填写");
                String cid = "C" + ++seq;
                companies.put(new JSONObject().put("id", cid).put("name", v(f, "comp")));
                JSONObject nu = new JSONObject().put("id", "U" + ++seq).put("tel", tel).put("pwd", v(f, "pwd"))
                        .put("companyId", cid).put("presenter_code", "JY" + (1000 + RND.nextInt(9000))).put("integral", 0);
                for (String n : new String[]{"realname", "mobile", "email", "industryclass", "parent_code", "logistictype"})
                    nu.put(n, v(f, n));
                users.put(nu);
                codes.remove(tel);
                checked.remove(tel);
                return ok().put("msg", "注册成功");
            case "/wl/driverVersionCheckNL.json":
                return new JSONObject(version.toString()).put("d", "Y").put("data", version);
            case "/wl/selectLogisticquoteQdJsonNL.json": // every quote, in the seed's order (position is not used)
                for (int i = 0; i < orders.length(); i++) l.add(orders.getJSONObject(i));
                return ok().put("data", page(l, f));
            case "/wl/selectLogisticquoteJsonNL.json":
            case "/wl/selectLogisticquoteJsonCountNL.json":
                for (int i = 0; i < orders.length(); i++) {
                    o = orders.getJSONObject(i);
                    boolean m = !v(f, "qdCompanyId").isEmpty() && v(f, "qdCompanyId").equals(o.getString("qdCompanyId"));
                    for (String n : new String[]{"statustrack", "statusconfirm"})
                        m &= v(f, n).isEmpty() || v(f, n).equals(String.valueOf(o.getInt(n)));
                    if (m) l.add(o);
                }
                return ok().put("data", p.contains("Count") ? l.size() : page(l, f));
            case "/wl/logisticquoteAppQD.json":
                o = find(orders, v(f, "id"));
                if (o == null) return no("没有这个报价");
                if (o.getInt("isTimeOut") == 1) return no("该报价已超时");
                if (o.getInt("status") > 2) return no("该报价已被抢");
                o.put("qdCompanyId", u.getString("companyId")).put("status", 3).put("statusconfirm", 0).put("statustrack", 0);
                track(o, "已抢单（" + find(companies, u.getString("companyId")).getString("name") + "）");
                return ok().put("msg", "抢单成功");
            case "/wl/getLogisticquoteDetailJson.json":
                o = find(orders, v(f, "id"));
                if (o == null) return no("没有这个报价");
                return ok().put("data", view(o)).put("truepickimg", o.get("truepickimg")).put("liftfeeimg", o.get("liftfeeimg"));
            case "/wl/getLogisticTracking.json":
                o = find(orders, v(f, "id"));
                return o == null ? no("没有这个报价") : ok().put("data", o.get("tracking"));
            case "/wl/selectLogisticVehicleJson.json":
                JSONArray vs = new JSONArray();
                for (int i = 0; i < vehicles.length(); i++)
                    if (vehicles.getJSONObject(i).getString("companyId").equals(u.getString("companyId"))) vs.put(vehicles.get(i));
                return ok().put("data", vs);
            case "/wl/saveDriverToLogistic.json":
                if ((o = mine(u, v(f, "id"))) == null) return no("没有这个订单");
                if (o.getInt("statustrack") != 0) return no("订单已提货，不能再安排车辆");
                JSONArray ds = drivers(v(f, "ids"), u.getString("companyId"));
                if (ds == null) return no("请选择本公司的车辆");
                o.put("drivers", ds).put("statusconfirm", 1);
                StringBuilder b = new StringBuilder("已安排车辆：");
                for (int i = 0; i < ds.length(); i++) b.append(i > 0 ? "、" : "").append(ds.getJSONObject(i).getString("busno"));
                track(o, b.toString());
                return ok().put("msg", "安排成功");
            case "/wl/upStatusLogisticQuote.json":
                if ((o = mine(u, v(f, "id"))) == null) return no("没有这个订单");
                String st = v(f, "statustrack");
                if (st.equals("1") && o.getInt("statusconfirm") == 1 && o.getInt("statustrack") == 0
                        && o.getJSONArray("drivers").length() > 0) track(o.put("statustrack", 1), "已提货");
                else if (st.equals("2") && o.getInt("statustrack") == 1) track(o.put("statustrack", 2), "已送达");
                else return no("订单当前的状态不能改为" + st);
                return ok().put("msg", "操作成功");
            case "/wl/getLogisticquoteImgJson.json":
                if ((o = mine(u, v(f, "id"))) == null) return no("没有这个订单");
                return ok().put("origin", o.get("origin")).put("destination", o.get("destination"))
                        .put("img", o.get(v(f, "type").equals("1") ? "liftfeeimg" : "truepickimg"))
                        .put("truepick", o.get("truepick")).put("pickunit", o.get("pickunit")).put("liftfee", o.get("liftfee"));
            case "/wl/saveTruePickApp.htm":
                if ((o = mine(u, v(f, "lid"))) == null) return no("没有这个订单");
                if (!(dbl(v(f, "num")) > 0)) return no("实提量不能为空。");
                o.put("truepick", v(f, "num")).put("pickunit", v(f, "unit")).put("truepickimg", imgs(v(f, "url"))).put("isTruePick", 1);
                track(o, "实提量：" + v(f, "num") + v(f, "unit"));
                return ok().put("msg", "保存成功");
            case "/wl/saveLiftFeeApp.htm":
                if ((o = mine(u, v(f, "lid"))) == null) return no("没有这个订单");
                if (!(dbl(v(f, "liftfee")) > 0)) return no("总吊费不能为空。");
                o.put("liftfee", v(f, "liftfee")).put("liftfeeimg", imgs(v(f, "url"))).put("isLiftFee", 1);
                track(o, "总吊费：" + v(f, "liftfee") + "元");
                return ok().put("msg", "保存成功");
            case "/wl/fileUploadOkJson.htm":
                byte[] data = bins.get("fileUploade");
                if (data == null) return new JSONObject().put("d", "n").put("msg", "没有文件"); // the app tests "n"
                Matcher m = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(v(f, "fileUploadeFileName") + v(f, "fileUploade.filename"));
                String name = "f" + ++seq + (m.find() ? m.group().toLowerCase() : ".bin");
                files.put(name, data);
                return ok().put("fileUrl", BASE + "wl/upload/" + name);
            case "/wl/editIntegral.json":
                int g = (int) dbl(v(f, "giftIntegral"));
                if (g <= 0) return no("积分不正确");
                if (v(f, "contact").isEmpty() || v(f, "addr").isEmpty() || v(f, "mobile").isEmpty()) return no("收件信息不完整");
                if (u.getInt("integral") < g) return no("积分不足");
                u.put("integral", u.getInt("integral") - g);
                JSONObject e = new JSONObject().put("userId", u.get("id")).put("crtDate", line(System.currentTimeMillis(), "").get("crtDate"));
                for (String n : new String[]{"contact", "addr", "mobile", "gift", "giftIntegral"}) e.put(n, v(f, n));
                exchanges.put(e);
                return ok().put("msg", "兑换成功").put("integral", u.getInt("integral"));
            case "/jy/app/indexAdData.htm":
                JSONArray gs = ads.optJSONArray(v(f, "id")), r = new JSONArray();
                for (int i = 0; gs != null && i < gs.length(); i++) {
                    JSONObject x = gs.getJSONObject(i);
                    r.put(new JSONObject().put("id", x.get("id")).put("ad_name", x.get("ad_name"))
                            .put("adFileurl", x.get("adFileurl")).put("ad_filepath", BASE + "jy/img/" + x.get("id") + ".png"));
                }
                return ok().put("data", r);
            case "/dw/logistic/saveLogisticPoint.json":
                String ts = v(f, "timeStamp");
                if (ts.isEmpty() || v(f, "orderno").isEmpty() || !des(v(f, "signature")).endsWith("_0000_" + ts + "_" + SECRET))
                    return no("签名不正确");
                if (Double.isNaN(dbl(v(f, "longitude"))) || Double.isNaN(dbl(v(f, "latitude")))) return no("坐标不正确");
                JSONObject pt = new JSONObject().put("time", ts).put("longitude", v(f, "longitude")).put("latitude", v(f, "latitude"));
                points.computeIfAbsent(v(f, "orderno"), x -> new JSONArray()).put(pt);
                return ok();
            case "/dw/logistic/selectLogisticPoint.json":
                return ok().put("data", points.getOrDefault(v(f, "orderno"), new JSONArray()));
            default:
                return null;
        }
    }

    static JSONObject ok() throws Exception { return new JSONObject().put("d", "Y"); }

    static JSONObject no(String msg) throws Exception { return new JSONObject().put("d", "N").put("msg", msg); }

    static String v(Map<String, String> f, String k) { return f.getOrDefault(k, "").trim(); }

    static double dbl(String s) {
        try { return Double.parseDouble(s); } catch (Exception e) { return Double.NaN; }
    }

    static JSONObject find(JSONArray a, String id) throws Exception {
        for (int i = 0; id != null && i < a.length(); i++) if (id.equals(a.getJSONObject(i).getString("id"))) return a.getJSONObject(i);
        return null;
    }

    static JSONObject byTel(String tel) throws Exception {
        for (int i = 0; i < users.length(); i++) if (users.getJSONObject(i).getString("tel").equals(tel)) return users.getJSONObject(i);
        return null;
    }

    static JSONObject gift(String id) throws Exception {
        for (Iterator<String> it = ads.keys(); it.hasNext(); ) {
            JSONObject g = find(ads.getJSONArray(it.next()), id);
            if (g != null) return g;
        }
        return null;
    }

    /** The order id when it is the user's company's. */
    static JSONObject mine(JSONObject u, String id) throws Exception {
        JSONObject o = find(orders, id);
        return o != null && o.getString("qdCompanyId").equals(u.getString("companyId")) ? o : null;
    }

    static JSONObject view(JSONObject o) throws Exception {
        JSONObject c = new JSONObject(o.toString());
        c.remove("tracking");
        return c;
    }

    static JSONArray page(List<JSONObject> l, Map<String, String> f) throws Exception {
        double pg = dbl(v(f, "page"));
        int from = ((pg >= 1 ? (int) pg : 1) - 1) * PAGE;
        JSONArray r = new JSONArray();
        for (int i = from; i < Math.min(l.size(), from + PAGE); i++) r.put(view(l.get(i)));
        return r;
    }

    static JSONObject line(long ms, String state) throws Exception {
        return new JSONObject().put("crtDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'.0'").format(new Date(ms))).put("stateName", state);
    }

    static void track(JSONObject o, String state) throws Exception { o.getJSONArray("tracking").put(line(System.currentTimeMillis(), state)); }

    static JSONArray imgs(String urls) throws Exception {
        JSONArray r = new JSONArray();
        for (String s : urls.split(",")) if (!s.trim().isEmpty()) r.put(new JSONObject().put("img", s.trim()));
        return r;
    }

    /** DesUtil's scheme: DES/ECB/PKCS5Padding, key the first 8 bytes of SECRET, lowercase hex; "" when it fails. */
    static String des(String hex) {
        try {
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(SECRET.getBytes(UTF_8), 8), "DES"));
            return new String(c.doFinal(b), UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    static byte[] png(String color) throws Exception {
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) im.setRGB(i % 64, i / 64, Integer.parseInt(color.substring(1), 16));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return b.toByteArray();
    }

    static void form(String s, Map<String, String> f) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            f.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
        }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, UTF_8); } catch (Exception e) { return s; }
    }

    /** multipart/form-data: text parts into f; file parts' bytes into bins, their file name as f[name + ".filename"]. */
    static void multipart(String ct, byte[] b, Map<String, String> f, Map<String, byte[]> bins) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) return;
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(UTF_8);
        int i = indexOf(b, Arrays.copyOfRange(delim, 2, delim.length), 0); // the first one has no CRLF before it
        if (i < 0) return;
        i += delim.length - 2;
        while (i + 1 < b.length && !(b[i] == '-' && b[i + 1] == '-')) {
            int head = indexOf(b, "\r\n\r\n".getBytes(UTF_8), i), next = indexOf(b, delim, Math.max(head, i));
            if (head < 0 || next < 0) return;
            String h = new String(b, i, head - i, UTF_8);
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
            byte[] data = Arrays.copyOfRange(b, head + 4, next);
            if (n.find()) {
                if (fn.find()) {
                    bins.put(n.group(1), data);
                    f.put(n.group(1) + ".filename", fn.group(1));
                } else f.put(n.group(1), new String(data, UTF_8));
            }
            i = next + delim.length;
        }
    }

    static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
