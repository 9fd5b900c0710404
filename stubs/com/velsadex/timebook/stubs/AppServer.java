/*
 * Runs an in-process HTTP server on the loopback address, on a port the system picks, that answers
 * /api/ requests with a JSON object {code, error, body} and keeps accounts, tokens, verify codes
 * and mail in memory. It serves files from a temporary folder or from stubs/appserver. start()
 * creates the server once per JVM and publishes its prefix in the system property
 * slightfun.API_URL_PREFIX. offerPmt, serverFlags and paidOrder pass test settings through a map
 * kept in the system properties, and mail() reads a sent verify code back through GET /mail/EMAIL.
 * shop/setstatus grants an asset only when the status is PYC and the order id is found in that
 * map.
 */
package com.velsadex.timebook.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A local stand-in for the app's own server (SAppInfo.getApiUrlPrefix), which cannot be reached
 * here. A plain HTTP server on 127.0.0.1 (free port) that answers the form posts of SHttpApi with
 * {code, error, body} and does the work itself, in memory: accounts, tokens, verify codes, the
 * synced settings, avatars, the signed assets reply of SCoreApi, the device report of SQAnalyse,
 * anonymous accounts. From its data in stubs/appserver: the group's assets and products, the pages
 * of groups/web and the logos. Billing endpoints answer unpaid. Verify codes are "mailed" into a
 * mailbox read with GET /mail/EMAIL.
 * start() points the client at it through the system property slightfun.API_URL_PREFIX.
 */
public final class AppServer {
    public static final String PROPERTY = "slightfun.API_URL_PREFIX";
    static final String APP_SECRET = "local-app-secret"; // manifest slightfun.APP_SECRET
    static final String QCODE = "local-qcode-0016"; // manifest qanalyse.QCODE
    static final long CODE_LIFE_MS = 10 * 60 * 1000;
    static final File DATA = new File("stubs/appserver"); // groups.json, PAGE.html, logos

    static class Account {
        long id;
        String token = "", type = "", siid = "", sitoken = "", siname = "", siavatar = "";
        int sigender;
        String uname = "", email = "", phone = "", signature = "", avatar = "", scode = "", params = "";
        int gender, birthday;
        transient String pwd = "";
        transient String assets = "[]";
    }

    private static String sPrefix;
    /**
     * What tests set, kept in the JVM's system properties, since the server may run from another
     * sandbox's copy of this class: "pmt", the promoted app core/pmt answers ({id, pkg, name, logo,
     * brief, score, promotion}; none by default), "flags" and "privacy", what core/flags answers
     * ("" and 0 by default), and the orders paidOrder marked paid (id -> sku).
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> shared() {
        return (Map<String, Object>) System.getProperties().computeIfAbsent("appserver.shared", k -> new ConcurrentHashMap<String, Object>());
    }

    /** Offers this promoted app from core/pmt; null offers none. */
    public static void offerPmt(Map<String, Object> pmt) {
        if (pmt == null) shared().remove("pmt");
        else shared().put("pmt", pmt);
    }
    /** Sets what core/flags answers: the ad flags and the privacy policy's time (epoch seconds). */
    public static void serverFlags(String flags, int privacy) {
        shared().put("flags", flags);
        shared().put("privacy", privacy);
    }

    private final Map<String, Account> byEmail = new ConcurrentHashMap<>();
    private final Map<Long, Account> byId = new ConcurrentHashMap<>();
    private final Map<String, String[]> codes = new ConcurrentHashMap<>(); // email -> {code, expiry}
    private final Map<String, String> mail = new ConcurrentHashMap<>();
    private final File files;
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private int nextDevice = 1;
    private String base;

    /** Starts the stand-in once per JVM and points the client at it; returns the API prefix. */
    public static synchronized String start() throws IOException {
        if (sPrefix == null) sPrefix = System.getProperty(PROPERTY);
        if (sPrefix == null) {
            AppServer s = new AppServer();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            http.createContext("/api/", s::api);
            http.createContext("/files/", s::file);
            http.createContext("/api/groups/web", s::web);
            http.createContext("/mail/", s::mailbox);
            http.start();
            sPrefix = s.base + "api/";
        }
        System.setProperty(PROPERTY, sPrefix);
        return sPrefix;
    }

    /** Test code only: an order id that shop/setstatus "PYC" then grants as the sku's asset to the account. */
    public static String paidOrder(String sku) {
        String id = "paid" + System.nanoTime();
        shared().put(id, sku);
        return id;
    }

    /** The last mail the stand-in sent to this address (a verify code), or "". */
    public static String mail(String email) throws IOException {
        try (InputStream in = URI.create(start().replace("api/", "mail/") + email).toURL().openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private AppServer() throws IOException {
        files = Files.createTempDirectory("appserver").toFile();
    }

    private void mailbox(HttpExchange ex) throws IOException {
        String to = ex.getRequestURI().getPath().substring("/mail/".length());
        send(ex, mail.getOrDefault(to, "").getBytes(StandardCharsets.UTF_8));
    }

    /** groups/web?page=NAME: the page DATA/NAME.html. */
    private void web(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(String.valueOf(ex.getRequestURI().getRawQuery()), p);
        String page = p.getOrDefault("page", "");
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        serve(ex, new File(DATA, page.matches("\\w+") ? page + ".html" : "-"));
    }

    private void file(HttpExchange ex) throws IOException {
        String name = new File(ex.getRequestURI().getPath()).getName();
        File f = new File(files, name);
        serve(ex, f.isFile() ? f : new File(DATA, name));
    }

    private static void serve(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        send(ex, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, byte[] data) throws IOException {
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> fileParts = new HashMap<>();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, fileParts);
        else parseForm(new String(body, StandardCharsets.UTF_8), p);
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) parseForm(q, p);
        JsonObject reply = new JsonObject();
        synchronized (this) {
            try {
                Object b = handle(ex.getRequestURI().getPath().substring("/api/".length()), p, fileParts);
                reply.addProperty("code", 0);
                if (b != null) reply.add("body", new Gson().toJsonTree(b));
            } catch (Err e) {
                reply.addProperty("code", e.code);
                reply.addProperty("error", e.getMessage());
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static final class Err extends Exception {
        final int code;

        Err(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private Object handle(String path, Map<String, String> p, Map<String, byte[]> fileParts) throws Err {
        Account a;
        Map<String, Object> out = new HashMap<>();
        switch (path) {
            case "verifyCodes/get": {
                String email = need(p, "email");
                boolean forLogin = "true".equals(p.get("for_login"));
                if (forLogin && !byEmail.containsKey(email)) throw new Err(200006, "account does not exist");
                if (!forLogin && byEmail.containsKey(email)) throw new Err(200004, "account already exists");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(email, new String[]{code, "" + (System.currentTimeMillis() + CODE_LIFE_MS)});
                mail.put(email, code);
                return null;
            }
            case "groups/register": {
                String email = need(p, "email");
                checkCode(email, p.get("vcode"));
                if (byEmail.containsKey(email)) throw new Err(200004, "account already exists");
                a = new Account();
                a.id = nextId++;
                a.email = email;
                a.uname = p.getOrDefault("uname", "");
                a.pwd = need(p, "pwd");
                byEmail.put(email, a);
                byId.put(a.id, a);
                return null;
            }
            case "groups/login":
                a = byEmail.get(need(p, "email"));
                if (a == null) throw new Err(200006, "account does not exist");
                if (!a.pwd.equals(p.get("pwd"))) throw new Err(200005, "wrong password");
                a.token = newToken();
                return accountReply(a, p);
            case "groups/signin": {
                String key = need(p, "type") + ":" + need(p, "siid");
                a = byEmail.get(key);
                if (a == null) {
                    a = new Account();
                    a.id = nextId++;
                    a.type = p.get("type");
                    a.siid = p.get("siid");
                    byEmail.put(key, a);
                    byId.put(a.id, a);
                }
                a.sitoken = p.getOrDefault("sitoken", "");
                a.siname = p.getOrDefault("uname", a.siname);
                a.siavatar = p.getOrDefault("avatar", a.siavatar);
                a.sigender = Integer.parseInt(p.getOrDefault("gender", "" + a.sigender));
                a.email = p.getOrDefault("email", a.email);
                a.token = newToken();
                return accountReply(a, p);
            }
            case "groups/logout":
            case "groups/signout":
                signedIn(p).token = "";
                return null;
            case "users/getInfo":
                return accountReply(signedIn(p), p);
            case "users/setInfo":
                a = signedIn(p);
                a.uname = p.getOrDefault("uname", a.uname);
                a.signature = p.getOrDefault("signature", a.signature);
                a.gender = Integer.parseInt(p.getOrDefault("gender", "" + a.gender));
                a.birthday = Integer.parseInt(p.getOrDefault("birthday", "" + a.birthday));
                return null;
            case "users/passwd":
                a = byEmail.get(need(p, "email"));
                if (a == null) throw new Err(200006, "account does not exist");
                checkCode(a.email, p.get("vcode"));
                a.pwd = need(p, "pwd");
                return null;
            case "users/vemail":
                a = signedIn(p);
                checkCode(a.email, p.get("vcode"));
                return null;
            case "users/memail": {
                a = signedIn(p);
                String email = need(p, "email");
                if (byEmail.containsKey(email)) throw new Err(200004, "account already exists");
                checkCode(email, p.get("vcode"));
                byEmail.remove(a.email);
                a.email = email;
                byEmail.put(email, a);
                return null;
            }
            case "users/avatar": {
                a = signedIn(p);
                byte[] img = fileParts.get("file");
                if (img == null || img.length == 0) throw new Err(100008, "no file");
                String name = "avatar_" + a.id + "_" + System.nanoTime() + ".jpg";
                try {
                    Files.write(new File(files, name).toPath(), img);
                } catch (IOException e) {
                    throw new Err(100005, e.getMessage());
                }
                a.avatar = base + "files/" + name;
                out.put("id", a.id);
                out.put("url", a.avatar);
                return out;
            }
            case "users/cancellation":
                a = signedIn(p);
                checkCode(a.email, p.get("vcode"));
                byEmail.remove(a.email);
                byId.remove(a.id);
                return null;
            case "products/cmd": {
                a = byEmail.get(need(p, "email"));
                if (a == null) throw new Err(200006, "account does not exist");
                checkCode(a.email, p.get("vcode"));
                out.put("result", md5(need(p, "phr") + APP_SECRET + need(p, "cmd")));
                return out;
            }
            case "groups/setparams":
                signedIn(p).params = need(p, "params");
                return null;
            case "core/flags":
                out.put("flags", shared().getOrDefault("flags", ""));
                out.put("privacy", shared().getOrDefault("privacy", 0));
                return out;
            case "groups/assets": {
                java.util.List<String> types = java.util.Arrays.asList(new Gson().fromJson(need(p, "types"), String[].class));
                JsonArray list = new JsonArray();
                for (JsonElement e : group(p).getAsJsonArray("assets")) {
                    JsonObject asset = e.getAsJsonObject().deepCopy();
                    String t = asset.get("type").getAsString();
                    if (!types.contains(t)) continue;
                    if (t.equals("LOGO")) asset.addProperty("content", base + "files/" + asset.get("content").getAsString());
                    list.add(asset);
                }
                return list;
            }
            case "products/pdtlist": {
                String platform = need(p, "platform");
                JsonArray list = new JsonArray();
                for (JsonElement e : group(p).getAsJsonArray("products")) {
                    JsonObject pdt = e.getAsJsonObject().deepCopy();
                    if (!pdt.remove("platforms").getAsString().contains(platform) || pdt.get("pkg").getAsString().equals(p.get("pkg"))) continue;
                    pdt.addProperty("logo", base + "files/" + pdt.get("logo").getAsString());
                    list.add(pdt);
                }
                out.put("gid", Integer.parseInt(p.get("gid")));
                out.put("lang", p.get("lang"));
                out.put("list", list);
                return out;
            }
            case "core/rewarded": {
                a = signedIn(p);
                int now = (int) (System.currentTimeMillis() / 1000);
                com.google.gson.JsonArray list = new Gson().fromJson(a.assets, com.google.gson.JsonArray.class);
                JsonObject temp = new JsonObject();
                temp.addProperty("type", "TEMPMEMBER");
                temp.addProperty("content", "Temporary member");
                temp.addProperty("value", now);
                temp.addProperty("epoch", now + 24 * 3600);
                list.add(temp);
                a.assets = list.toString();
                return extReply(a, p, out);
            }
            case "core/checkin":
                return extReply(signedIn(p), p, out);
            case "core/pmt":
                return shared().get("pmt");
            case "qanalyse/rpt": {
                JsonObject dev = new Gson().fromJson(decrypt(need(p, "report"), QCODE), JsonObject.class);
                int devid = dev.has("devid") ? dev.get("devid").getAsInt() : 0;
                if (devid <= 0) devid = nextDevice++;
                out.put("res", encrypt("" + devid, QCODE));
                return out;
            }
            case "shop/ano":
                need(p, "gid");
                a = new Account();
                a.id = nextId++;
                a.token = newToken();
                byId.put(a.id, a);
                out.put("id", a.id);
                out.put("token", a.token);
                return out;
            case "shop/updprices":
                out.put("timestamp", (int) (System.currentTimeMillis() / 1000));
                out.put("prices", new int[]{399, 1990, 20, 80, 990, 6660, 2000, 15000});
                return out;
            case "shop/setstatus": {
                Object sku = "PYC".equals(p.get("status")) ? shared().remove(p.getOrDefault("odr_id", "")) : null;
                if (sku == null) return null; // recorded, never marked paid
                a = signedIn(p);
                int now = (int) (System.currentTimeMillis() / 1000);
                com.google.gson.JsonArray list = new Gson().fromJson(a.assets, com.google.gson.JsonArray.class);
                JsonObject asset = new JsonObject();
                asset.addProperty("type", "" + sku);
                asset.addProperty("content", sku.equals("WEEKMEMBER") ? "Week member" : sku.equals("ANNUALMEMBER") ? "Annual member" : "Donation");
                asset.addProperty("value", now);
                asset.addProperty("epoch", now + (sku.equals("WEEKMEMBER") ? 7 : 365) * 24 * 3600);
                list.add(asset);
                a.assets = list.toString();
                return null;
            }
            case "shop/asyncstatus":
                return null; // recorded, never marked paid
            case "wxpay/app":
                signedIn(p);
                out.put("odr_id", "odr" + System.nanoTime());
                out.put("timestamp", "" + System.currentTimeMillis() / 1000);
                return out; // an order without a prepay id: it is never paid
            default:
                throw new Err(100001, "unknown api " + path);
        }
    }

    /** The group of the asked gid in DATA/groups.json. */
    private static JsonObject group(Map<String, String> p) throws Err {
        JsonObject g;
        try {
            g = new Gson().fromJson(Files.readString(new File(DATA, "groups.json").toPath()), JsonObject.class).getAsJsonObject(need(p, "gid"));
        } catch (IOException e) {
            throw new Err(100005, e.getMessage());
        }
        if (g == null) throw new Err(100002, "unknown group");
        return g;
    }

    private Account signedIn(Map<String, String> p) throws Err {
        Account a = null;
        try {
            a = byId.get(Long.parseLong(p.getOrDefault("id", "0")));
        } catch (NumberFormatException ignored) {
        }
        if (a == null || a.token.isEmpty() || !a.token.equals(p.get("token"))) throw new Err(100007, "access denied");
        return a;
    }

    private void checkCode(String email, String vcode) throws Err {
        String[] c = codes.get(email);
        if (c == null || vcode == null || !c[0].equals(vcode)) throw new Err(200003, "wrong verify code");
        codes.remove(email);
        if (Long.parseLong(c[1]) < System.currentTimeMillis()) throw new Err(200002, "verify code expired");
    }

    private JsonObject accountReply(Account a, Map<String, String> p) {
        JsonObject o = new Gson().toJsonTree(a).getAsJsonObject();
        extReply(a, p, new HashMap<>()).forEach((k, v) -> o.add(k, new Gson().toJsonTree(v)));
        return o;
    }

    /** {ext, timestamp, params}: the assets encrypted under md5(APP_SECRET + the client's timestamp). */
    private Map<String, Object> extReply(Account a, Map<String, String> p, Map<String, Object> out) {
        String ts = p.getOrDefault("timestamp", "0");
        out.put("ext", encrypt(a.assets, md5(APP_SECRET + ts)));
        out.put("timestamp", Integer.parseInt(ts));
        out.put("params", a.params);
        return out;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return md5(Base64.getEncoder().encodeToString(b));
    }

    private static String need(Map<String, String> p, String key) throws Err {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Err(100002, "missing " + key);
        return v;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES-GCM, the 12-byte IV before the ciphertext and tag, Base64; the key is the password's bytes. */
    static String encrypt(String text, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new GCMParameterSpec(128, iv));
            byte[] ct = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[12 + ct.length];
            System.arraycopy(iv, 0, all, 0, 12);
            System.arraycopy(ct, 0, all, 12, ct.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String b64, String key) throws Err {
        try {
            byte[] all = Base64.getDecoder().decode(b64);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new GCMParameterSpec(128, all, 0, 12));
            return new String(c.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Err(100001, "bad report");
        }
    }

    private static void parseForm(String s, Map<String, String> p) {
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Parts of a multipart body (OkHttp's multipart/mixed with form-data dispositions). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> fileParts) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String data = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            int n = headers.indexOf("name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            if (headers.contains("filename=")) fileParts.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
            else p.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}
