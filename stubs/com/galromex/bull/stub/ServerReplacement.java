package com.galromex.bull.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 服务器替身：代替应用连接的厂商服务器（账户、验证码、版本、轮胎记录、头像、固件），JDK 自带的 HTTP 服务器，
 * 账户接口在 127.0.0.1:443（HTTPS），固件在 127.0.0.1:80，数据只在内存。
 * Server replacement: stands in for the vendor's servers the app calls (ServiceApi's account, code,
 * version and tyre calls, the avatar files, the firmware query and image), written from the app's
 * requests, on the JDK's own HTTP servers: the account API and avatars over HTTPS at 127.0.0.1 port
 * 443, the firmware server over plain HTTP at port 80 (stubs/hosts points the vendor's host names
 * here); everything is kept in memory. The SMS gateway cannot be had, so a verification code
 * is "sent" by printing it. Runs alone through main().
 */
public class ServerReplacement {
    private static final String DOMAIN = "https://tpms.service.example/";
    private static final String FIRMWARE = "http://firmware-server.example/firmware/";

    /** 用户 / a user as the app's User bean reads it; the password is never sent back */
    static class User {
        int uid;
        String token, username, nickname, avatar;
        transient String password;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, Object>> tyres = new ArrayList<>();
    private User tyreUser;
    private int newestVersion = 1;
    private String newestAddress = "http://app.vendor.example/app/tpms.apk";
    private String firmwareVersion;
    private byte[] firmwareImage;
    private String maintenance;
    private HttpServer server;
    private HttpsServer tls;

    public ServerReplacement() {
        setFirmware("0102", null);
    }

    public static void main(String[] args) throws IOException {
        new ServerReplacement().start();
        System.out.println("服务器替身 / server replacement on https://127.0.0.1:443/ and http://127.0.0.1:80/firmware");
    }

    public void start() throws IOException {
        // 明文只给固件服务器 / plain HTTP serves only the firmware server's paths
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/firmware", this::handle);
        server.start();
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        tls.createContext("/", this::handle);
        tls.start();
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
    }

    /**
     * 账户接口走 HTTPS：密钥与自签证书由构建用 keytool 生成，测试 JVM 以 stub-trust.p12 为信任库
     * The account API is HTTPS: the key and its self-signed certificate for tpms.service.example are
     * made by the build with keytool (target/stub-tls.p12); the test JVM trusts target/stub-trust.p12.
     */
    private static SSLContext tlsContext() throws IOException {
        char[] password = "stubpass".toCharArray();
        try (InputStream in = new FileInputStream("target/stub-tls.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** 该手机号最后收到、尚未用掉的验证码 / the code last issued for the number and not yet used, or null */
    public synchronized String code(String mobile) {
        return codes.get(mobile);
    }

    /** 最新版本号及其下载地址 / the newest app version code and its download address */
    public synchronized void setVersion(int code, String address) {
        newestVersion = code;
        newestAddress = address;
    }

    /**
     * 固件版本（盒子报告的四位十六进制）与镜像；镜像为 null 时按版本新做一个
     * Firmware version ("XXXX" hex, as the box reports it) and image; a null image makes a new one.
     */
    public synchronized void setFirmware(String version, byte[] image) {
        firmwareVersion = version;
        if (image == null) {
            // 头：[4..5] 版本（低字节在前），[6..7] 以 4 字节字计的长度，其后为随机内容
            // header: [4..5] version (low byte first), [6..7] length in 4-byte words, then the body
            image = new byte[1024];
            random.nextBytes(image);
            int v = Integer.parseInt(version, 16), words = image.length / 4;
            image[4] = (byte) v;
            image[5] = (byte) (v >> 8);
            image[6] = (byte) words;
            image[7] = (byte) (words >> 8);
        }
        firmwareImage = image;
    }

    public synchronized byte[] firmwareImage() {
        return firmwareImage.clone();
    }

    /**
     * 维护中：每个请求都得到这一 HTML 页面、状态 200，像服务器前的代理那样；null 结束维护
     * Under maintenance: every request gets this HTML page with status 200, as from a proxy in front
     * of the server; null ends it.
     */
    public synchronized void maintenance(String page) {
        maintenance = page;
    }

    /** 收到的轮胎记录 / the tyre records received, in order */
    public synchronized List<Map<String, Object>> tyres() {
        return new ArrayList<>(tyres);
    }

    /** 随最后一批记录的 Cookie 找到的用户名，没有则 null / user name of the last batch's cookie, or null */
    public synchronized String tyreUser() {
        return tyreUser == null ? null : tyreUser.username;
    }

    @SuppressWarnings("unchecked")
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        Map<String, String> form = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), form);
        }
        User user = null;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && cookie.startsWith("token=")) {
            for (User u : users.values()) {
                if (u.token.equals(cookie.substring(6))) user = u;
            }
        }

        if (maintenance != null) {
            send(exchange, "text/html; charset=utf-8", maintenance.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/firmware/" + firmwareVersion + ".bin")) {
            send(exchange, "application/octet-stream", firmwareImage);
            return;
        }
        if (files.containsKey(path)) {
            send(exchange, "image/png", files.get(path));
            return;
        }
        Object data;
        String mobile = form.get("mobile"), password = form.get("password");
        User named = mobile == null ? null : users.get(mobile);
        switch (path) {
            case "/firmware":
                Map<String, Object> reply = new LinkedHashMap<>();
                Map<String, String> info = new LinkedHashMap<>();
                info.put("version", firmwareVersion);
                info.put("url", FIRMWARE + firmwareVersion + ".bin");
                reply.put("status", 200);
                reply.put("data", info);
                send(exchange, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                return;
            case "/version":
                data = Integer.parseInt(form.get("reqVersion")) < newestVersion ? newestAddress : "";
                break;
            case "/user/code":
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("验证码 / code for " + mobile + ": " + code);
                data = true;
                break;
            case "/login":
                if (named == null || !named.password.equals(password)) {
                    reply(exchange, "400", "手机号或密码错误", null);
                    return;
                }
                data = named;
                break;
            case "/user/signUp":
            case "/user/resetPassword":
                boolean signUp = path.endsWith("signUp");
                if (signUp ? named != null : named == null) {
                    reply(exchange, "400", signUp ? "该手机号已注册" : "该手机号未注册", null);
                    return;
                }
                if (!form.get("code").equals(codes.get(mobile))) {
                    reply(exchange, "400", "验证码错误", null);
                    return;
                }
                codes.remove(mobile);
                if (signUp) {
                    named = new User();
                    named.uid = users.size() + 1;
                    named.token = UUID.randomUUID().toString().replace("-", "");
                    named.username = mobile;
                    named.nickname = "用户" + mobile.substring(mobile.length() - 4);
                    users.put(mobile, named);
                }
                named.password = password;
                data = signUp ? named : (Object) true;
                break;
            case "/tyre":
                List<Map<String, Object>> list = gson.fromJson(new String(body, StandardCharsets.UTF_8), List.class);
                tyres.addAll(list);
                tyreUser = user;
                data = true;
                break;
            case "/user/password":
            case "/user/nickname":
            case "/user/avatar":
                if (user == null) {
                    reply(exchange, "401", "请先登录", null);
                    return;
                }
                if (path.endsWith("password")) {
                    if (!user.password.equals(form.get("currentPassword"))) {
                        reply(exchange, "400", "原密码错误", null);
                        return;
                    }
                    user.password = password;
                    data = true;
                } else if (path.endsWith("nickname")) {
                    user.nickname = form.get("nickname");
                    data = true;
                } else {
                    String file = "/avatar/" + user.uid + "-" + files.size() + ".png";
                    files.put(file, form.get("avatar").getBytes(StandardCharsets.ISO_8859_1));
                    user.avatar = DOMAIN + file.substring(1);
                    data = user.avatar;
                }
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        reply(exchange, "200", "", data);
    }

    /**
     * 解析 OkHttp 的 multipart 表单：文字部分按 UTF-8，文件部分的字节原样（以 ISO-8859-1 字符保存）
     * Parses OkHttp's multipart form: text parts as UTF-8, file parts kept byte for byte (as
     * ISO-8859-1 characters, one per byte).
     */
    private static void multipart(byte[] body, String boundary, Map<String, String> form) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(split + 4, part.length() - 2);
            boolean file = part.substring(0, split).contains("filename=");
            form.put(key, file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private void reply(HttpExchange exchange, String status, String message, Object data) throws IOException {
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("status", status);
        vo.put("message", message);
        vo.put("data", data);
        send(exchange, "application/json; charset=utf-8", gson.toJson(vo).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
