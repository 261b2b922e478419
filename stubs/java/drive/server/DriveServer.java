// Stand-in for the cloud drive server the app talks to (api.storage.example and the account status
// service): a small HTTP server on a loopback port that keeps each user's folders and files under
// a directory (DriveStore) and computes every answer from that state.
package drive.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests under /v2/user (the app's ApiUrls), /v1/user/trash/size and /status/v1/user are
 * checked the way the app signs them (app.cloudutil.SignUtils, AesCryptor): the Cookie carries
 * serviceToken and cUserId (see DriveAccounts); "signature" is the Base64 HMAC-SHA256, keyed with
 * the token's security key, of "METHOD&path&k=v&.." over the other parameters sorted by name;
 * "_userId" names the token's user; every parameter not starting with "_" is "1:iv:cipher text"
 * (AES/CBC/PKCS5, URL-safe Base64). A failed check is HTTP 401. Replies are the envelope
 * {code, result, reason, description, data, ts}. The block upload (/kss/upload), downloads
 * (/kss/download/..) and thumbnails (/kss/thumbnail/..) use the unguessable ids this server gave
 * out in its replies instead.
 */
public class DriveServer {
    private final HttpServer server;
    private final File dir;
    private final String baseUrl;
    private final Map<String, DriveStore> stores = new HashMap<>();
    /** Per user, the privacy policy version each device agreed to. */
    private final Map<DriveStore, Map<String, String>> agreedPolicies = new ConcurrentHashMap<>();
    private static final String POLICY_VERSION = "2";

    private DriveServer(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "drive-server");
            thread.setDaemon(true);
            return thread;
        }));
    }

    /**
     * Starts a server on a free loopback port, keeping its state under dir, and returns its base
     * URL ("http://127.0.0.1:port"), the value for the app's setting "midrive.server.url".
     */
    public static String start(File dir) throws IOException {
        dir.mkdirs();
        DriveServer driveServer = new DriveServer(dir);
        // The dispatcher thread takes the daemon flag of the thread that starts the server, so the
        // server never keeps the process alive.
        Thread starter = new Thread(driveServer.server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return driveServer.baseUrl;
    }

    private synchronized DriveStore store(String userId) throws IOException, JSONException {
        DriveStore store = stores.get(userId);
        if (store == null) {
            store = new DriveStore(new File(dir, DriveAccounts.cUserIdOf(userId)), baseUrl);
            stores.put(userId, store);
        }
        return store;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/kss/")) {
                handleKss(exchange, path.substring("/kss/".length()));
                return;
            }
            Map<String, String> params;
            String userId;
            try {
                params = readParams(exchange);
                userId = verify(exchange, path, params);
            } catch (DriveError e) {
                reply(exchange, e.status, envelope(e.code, e.getMessage(), null));
                return;
            }
            if (routeBytes(exchange, store(userId), path, params)) {
                return;
            }
            JSONObject data;
            try {
                data = route(store(userId), exchange.getRequestMethod(), path, params);
            } catch (DriveError e) {
                reply(exchange, e.status > 0 ? e.status : 200, envelope(e.code, e.getMessage(), null));
                return;
            }
            if (data == null) {
                reply(exchange, 404, envelope(404, "no such endpoint: " + path, null));
            } else {
                reply(exchange, 200, envelope(0, null, data));
            }
        } catch (JSONException | RuntimeException e) {
            reply(exchange, 400, envelope(10008, e.toString(), null));
        } finally {
            exchange.close();
        }
    }

    private static String param(Map<String, String> params, String name) throws DriveError {
        String value = params.get(name);
        if (value == null) {
            throw new DriveError(10008, "missing parameter " + name);
        }
        return value;
    }

    private static String opt(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    private static int intParam(Map<String, String> params, String name, int fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private JSONObject route(DriveStore store, String method, String path, Map<String, String> p)
            throws DriveError, JSONException, IOException {
        boolean post = "POST".equals(method);
        if (path.equals("/v1/user/trash/size")) {
            return new JSONObject().put("size", store.quota().getLong("trash"));
        } else if (path.equals("/status/v1/user/quota")) {
            JSONObject quota = store.quota();
            JSONObject item = new JSONObject().put("type", "Drive").put("name", "Drive").put("size", quota.getLong("used"));
            quota.put("items", new JSONArray().put(item));
            return new JSONObject().put("vip_available", false).put("quota", quota);
        } else if (path.equals("/status/v1/user/member")) {
            return store.member();
        } else if (path.startsWith("/privacy/v1/")) {
            Map<String, String> agreed = agreedPolicies.computeIfAbsent(store, s -> new ConcurrentHashMap<>());
            String deviceId = param(p, "deviceId");
            if (path.equals("/privacy/v1/policy")) {
                JSONObject policy = new JSONObject().put("policyName", param(p, "policyName"))
                        .put("version", POLICY_VERSION)
                        .put("translation", new JSONObject().put("en_US", "How the drive keeps your files"));
                return agreed.containsKey(deviceId) ? policy.put("agreedVersion", agreed.get(deviceId)) : policy;
            } else if (post && path.equals("/privacy/v1/agree")) {
                agreed.put(deviceId, POLICY_VERSION);
                return new JSONObject();
            } else if (post && path.equals("/privacy/v1/revoke")) {
                agreed.remove(deviceId);
                return new JSONObject();
            }
            return null;
        } else if (!path.startsWith("/v2/user/")) {
            return null;
        }
        String api = path.substring("/v2/user".length());
        String[] parts = api.split("/");
        if (api.matches("/files/(create|commit|get)/[^/]+/(thumbnail|thumbnailStatusInfo|encryptInfo)")) {
            String id = parts[3];
            switch (parts[2] + "/" + parts[4]) {
                case "create/thumbnail":
                    return store.createThumbnail(id, param(p, "thumbnailInfos"));
                case "commit/thumbnail":
                    return store.commitThumbnail(id, param(p, "commitMetas"));
                case "get/thumbnailStatusInfo":
                    return store.thumbnailStatusInfo(id);
                case "get/encryptInfo":
                    return store.encryptInfo(id);
                default:
                    return null;
            }
        }
        switch ((post ? "POST " : "GET ") + api) {
            case "GET /folders/children":
                return store.children(param(p, "parentId"), intParam(p, "pageNo", 1), intParam(p, "limit", 100),
                        opt(p, "type"), opt(p, "order"), opt(p, "privacyStatus"));
            case "GET /records/dir/get":
                return store.dirPath(param(p, "id"));
            case "GET /records/full/get":
                return store.fullRecords(new JSONArray(param(p, "ids")));
            case "GET /search":
                return store.search(opt(p, "type"), opt(p, "queryString"), opt(p, "startTime"), opt(p, "endTime"),
                        opt(p, "order"), intParam(p, "pageNo", 1), intParam(p, "limit", 100), opt(p, "label"));
            case "POST /folders/create":
                return store.createFolder(param(p, "parentId"), param(p, "name"));
            case "POST /folders/createPrivacyFolder":
                return store.createPrivacyFolder();
            case "POST /records/rename":
                return store.rename(param(p, "id"), param(p, "newName"));
            case "POST /records/filemanager":
                return store.fileOperation(param(p, "operateRecords"), param(p, "operateType"));
            case "GET /records/taskquery":
                return store.taskStatus(param(p, "taskId"));
            case "POST /files/create":
                return store.createFile(p);
            case "POST /files/commit":
                return store.commitFile(p);
            case "GET /files/download":
                return store.download(new JSONArray(param(p, "ids")));
            case "GET /files/play/online":
                return store.playOnline(param(p, "fileId"));
            case "GET /files/thumbnails":
                return store.thumbnails(intParam(p, "level", 1), new JSONArray(param(p, "ids")));
            case "GET /litetoken/get":
                return new JSONObject().put("micloudWebLiteToken", liteToken(p.get("_userId")));
            case "GET /ai/status/get":
                return store.galleryStatus();
            case "POST /ai/status/update":
                store.setGalleryStatus(param(p, "galleryStatus"));
                return new JSONObject();
            case "GET /ai/recommend/list":
                return store.recommendList(intParam(p, "limit", 20), opt(p, "syncToken"));
            case "GET /ai/recommend/detail":
                return store.recommendDetail(param(p, "recommendId"));
            case "POST /ai/recommend/delete":
                store.deleteRecommends(new JSONArray(param(p, "recommendIds")));
                return new JSONObject();
            default:
                return null;
        }
    }

    /** Thumbnail images go out as bytes, not in the envelope. */
    private boolean routeBytes(HttpExchange exchange, DriveStore store, String path, Map<String, String> p)
            throws IOException {
        String id = "/v2/user/files/thumbnail".equals(path) ? p.get("id")
                : "/v2/user/ai/recommend/thumbnail".equals(path) ? p.get("id") : null;
        if (id == null) {
            return false;
        }
        sendFile(exchange, store.thumbnailFile(id, intParam(p, "level", 3)));
        return true;
    }

    private static String liteToken(String userId) {
        return DriveAccounts.securityOf(userId + "@" + (System.currentTimeMillis() / 3600000)).replace('+', '-').replace('/', '_');
    }

    // ---- the unsigned transfer URLs

    private void handleKss(HttpExchange exchange, String rest) throws IOException {
        String[] parts = rest.split("/");
        try {
            if ("upload".equals(parts[0]) && "POST".equals(exchange.getRequestMethod())) {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String blockMeta = query.get("block_meta");
                DriveStore owner = storeOfUpload(blockMeta);
                if (owner == null) {
                    reply(exchange, 404, envelope(10008, "no such upload block", null));
                    return;
                }
                JSONObject data = owner.uploadBlock(blockMeta, readAll(exchange.getRequestBody()));
                reply(exchange, 200, data.toString());
            } else if ("download".equals(parts[0]) && parts.length == 2) {
                File file = null;
                for (DriveStore store : snapshot()) {
                    file = file != null ? file : store.downloadFile(parts[1]);
                }
                sendFile(exchange, file);
            } else if ("thumbnail".equals(parts[0]) && parts.length == 3) {
                File file = null;
                for (DriveStore store : snapshot()) {
                    file = file != null ? file : store.thumbnailFile(parts[1], Integer.parseInt(parts[2]));
                }
                sendFile(exchange, file);
            } else {
                reply(exchange, 404, envelope(404, "no such endpoint", null));
            }
        } catch (DriveError e) {
            reply(exchange, e.status > 0 ? e.status : 400, envelope(e.code, e.getMessage(), null));
        } catch (JSONException | RuntimeException e) {
            reply(exchange, 400, envelope(10008, e.toString(), null));
        } finally {
            exchange.close();
        }
    }

    private synchronized DriveStore[] snapshot() {
        return stores.values().toArray(new DriveStore[0]);
    }

    private DriveStore storeOfUpload(String blockMeta) {
        for (DriveStore store : snapshot()) {
            if (store.ownsBlock(blockMeta)) {
                return store;
            }
        }
        return null;
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.exists()) {
            reply(exchange, 404, envelope(11002, "no such content", null));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    // ---- request checks

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parseQuery(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        return params;
    }

    private static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> cookies = new HashMap<>();
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    /**
     * Checks the cookie, the user, the signature; decrypts the parameters in place. Returns the
     * user id.
     */
    private String verify(HttpExchange exchange, String path, Map<String, String> params) throws DriveError {
        Map<String, String> cookies = cookies(exchange);
        String serviceToken = cookies.get("serviceToken");
        String userId = DriveAccounts.userIdOf(serviceToken);
        if (userId == null) {
            throw new DriveError(401, "no service token", 401);
        }
        if (!DriveAccounts.cUserIdOf(userId).equals(cookies.get("cUserId"))) {
            throw new DriveError(401, "cUserId does not match the token", 401);
        }
        if (!userId.equals(params.get("_userId"))) {
            throw new DriveError(401, "_userId does not match the token", 401);
        }
        String security = DriveAccounts.securityOf(serviceToken);
        String signature = params.remove("signature");
        if (signature == null || !signature.equals(sign(exchange.getRequestMethod(), path, params, security))) {
            throw new DriveError(401, "bad signature", 401);
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                entry.setValue(decrypt(entry.getValue(), security));
            }
        }
        return userId;
    }

    private static String sign(String method, String path, Map<String, String> params, String security) {
        StringBuilder text = new StringBuilder(method).append('&').append(path);
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            text.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.getDecoder().decode(security), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String value, String security) throws DriveError {
        String[] fields = value.split(":");
        if (fields.length != 3 || !"1".equals(fields[0])) {
            throw new DriveError(401, "parameter not encrypted", 401);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(security), "AES"),
                    new IvParameterSpec(Base64.getUrlDecoder().decode(fields[1])));
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(fields[2])), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new DriveError(401, "parameter does not decrypt with the token's key", 401);
        }
    }

    // ---- replies

    private static String envelope(int code, String reason, JSONObject data) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("result", code == 0 ? "ok" : "error");
            json.put("reason", reason == null ? "" : reason);
            json.put("description", reason == null ? "" : reason);
            json.put("data", data == null ? new JSONObject() : data);
            json.put("ts", System.currentTimeMillis());
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
