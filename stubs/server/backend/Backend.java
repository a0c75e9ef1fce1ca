/*
 * Stand-in for the app's backend (a server that can't be had here), written from the app's callers
 * and ../shared/server.md: users, SMS codes, uploads with their pictures, tasks with their
 * completion, media types, two pages and the picture files. Every reply is computed from what it
 * holds; seed.json and sample.jpg beside it are the seed. It runs inside the test JVM: http on
 * 127.0.0.1:80 and https on 127.0.0.1:443 (key in stubs/backend.p12); stubs/hosts points the app's
 * host names here. Tests and the README's start call start(), which also resets the data.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    private static final Path DIR = Paths.get("stubs/server");
    private static final char[] KEY_PASSWORD = "backend".toCharArray();

    private static HttpServer http;
    private static HttpsServer https;
    private static List<JSONObject> users;
    private static List<JSONObject> tasks;
    private static JSONObject mediaTypes;
    private static final Map<String, String> codes = new HashMap<>();
    private static final List<JSONObject> records = new ArrayList<>();
    private static final List<JSONObject> reports = new ArrayList<>();
    private static final Map<String, byte[]> pictures = new LinkedHashMap<>();

    private Backend() {
    }

    /** Loads the seed afresh, and starts both servers if they are not running yet. */
    public static synchronized void start() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8));
        users = list(seed.getJSONArray("users"));
        tasks = list(seed.getJSONArray("tasks"));
        mediaTypes = seed.getJSONObject("media_types");
        codes.clear();
        records.clear();
        reports.clear();
        pictures.clear();
        JSONObject files = seed.getJSONObject("pictures");
        for (String path : files.keySet()) {
            pictures.put(path, Files.readAllBytes(DIR.resolve(files.getString(path))));
        }
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", Backend::handle);
        http.start();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/backend.p12"))) {
            keyStore.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEY_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", Backend::handle);
        https.start();
    }

    /** Stops both servers, as when the backend can't be reached. */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
        }
    }

    /** The code last sent to this phone, as the SMS gateway would deliver it; null if none. */
    public static synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** The pictures uploads brought, in the order they came. */
    public static synchronized List<byte[]> uploadedPictures() {
        List<byte[]> uploaded = new ArrayList<>();
        for (Map.Entry<String, byte[]> entry : pictures.entrySet()) {
            if (entry.getKey().startsWith("uploads/")) {
                uploaded.add(entry.getValue());
            }
        }
        return uploaded;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            // Passwords travel over https only: plain http does not serve /userinfo/.
            Object reply = path.startsWith("/userinfo/") && !(exchange instanceof HttpsExchange)
                    ? null : route(path, form(exchange.getRequestBody()));
            if (reply instanceof byte[]) {
                type = "image/jpeg";
                body = (byte[]) reply;
            } else if (reply instanceof String) {
                type = "text/html; charset=utf-8";
                body = ((String) reply).getBytes(StandardCharsets.UTF_8);
            } else if (reply == null) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException | JSONException e) {
            status = 400;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("backend: " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object route(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "/userinfo/sendsms":
                return sendSms(form.get("phone"));
            case "/userinfo/signup":
                return signUp(form);
            case "/userinfo/login":
                return login(form.get("phone"), form.get("password"));
            case "/mediatypeparam/index":
                return mediaTypes.has(form.get("b_id")) ? ok(mediaTypes.getJSONArray(form.get("b_id"))) : refuse("该企业没有媒体类型");
            case "/goods/index":
                return uploadRecord(form);
            case "/goods/world":
                return uploadReport(form);
            case "/goods/list":
                return find(users, "user_id", form.get("user_id")) == null ? refuse("用户不存在")
                        : ok(page(recordsOf(form.get("user_id")), form));
            case "/task/index":
                return ok(page(tasksIn(form.get("region_id")), form));
            case "/task/record":
                return ok(page(tasksReportedBy(form.get("user_id")), form));
            case "/task/detail":
                JSONObject task = find(tasks, "t_id", form.get("t_id"));
                return task == null ? refuse("没有该世界单") : ok(taskJson(task));
            case "/site/instructions":
                return html("使用说明", "拍下广告，选好媒体类型，上传或存入草稿箱。");
            case "/site/about":
                return html("关于eboR", "eboR 广告检测。");
            default:
                return pictures.get(path.substring(1));
        }
    }

    private static JSONObject sendSms(String phone) throws JSONException {
        if (find(users, "phone", phone) != null) {
            return refuse("该手机号已注册");
        }
        String code = String.format("%06d", new Random().nextInt(1000000));
        codes.put(phone, code);
        System.out.println("backend: SMS to " + phone + ": " + code);
        return ok(new JSONArray()).put("msg", "验证码已发送");
    }

    private static JSONObject signUp(Map<String, String> form) throws JSONException {
        String phone = form.get("phone");
        if (find(users, "phone", phone) != null) {
            return refuse("该手机号已注册");
        }
        if (form.get("create_code") == null || !form.get("create_code").equals(codes.get(phone))) {
            return refuse("验证码错误");
        }
        codes.remove(phone);
        String userId = String.valueOf(users.size() + 1);
        JSONObject user = new JSONObject().put("user_id", userId).put("phone", phone).put("password", form.get("password"))
                .put("b_id", "0").put("client_id", "c" + userId).put("ico", "").put("user_name", phone).put("company", "");
        users.add(user);
        return ok(user(user)).put("msg", "注册成功");
    }

    private static JSONObject login(String phone, String password) throws JSONException {
        JSONObject user = find(users, "phone", phone);
        if (user == null || !user.getString("password").equals(password)) {
            return refuse("手机号或密码错误");
        }
        return ok(user(user).put("company", user.getString("company")));
    }

    private static JSONObject user(JSONObject user) throws JSONException {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"user_id", "b_id", "client_id", "ico", "user_name", "phone"}) {
            data.put(key, user.getString(key));
        }
        return data;
    }

    private static JSONObject uploadRecord(Map<String, String> form) throws JSONException {
        knownUser(form.get("user_id"));
        JSONObject record = new JSONObject().put("user_id", form.get("user_id")).put("add_time", now())
                .put("photo_name", form.get("remark")).put("media_name", mediaName(form.get("media_id")))
                .put("pictures", storePictures(form.get("json")));
        records.add(0, record);
        return ok(new JSONArray()).put("msg", "上传成功");
    }

    private static JSONObject uploadReport(Map<String, String> form) throws JSONException {
        knownUser(form.get("user_id"));
        if (find(tasks, "t_id", form.get("p_id")) == null) {
            throw new IllegalArgumentException("unknown task " + form.get("p_id"));
        }
        reports.add(0, new JSONObject().put("user_id", form.get("user_id")).put("p_id", form.get("p_id"))
                .put("remark", form.get("remark")).put("pictures", storePictures(form.get("json"))));
        return ok(new JSONArray()).put("msg", "上传成功");
    }

    private static void knownUser(String userId) throws JSONException {
        if (find(users, "user_id", userId) == null) {
            throw new IllegalArgumentException("unknown user " + userId);
        }
    }

    /** Keeps each Base64 JPEG of the upload's json; a picture that can't be read refuses it all. */
    private static JSONArray storePictures(String json) throws JSONException {
        JSONArray items = new JSONArray(json == null ? "[]" : json);
        if (items.length() == 0) {
            throw new IllegalArgumentException("no picture");
        }
        List<byte[]> images = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            byte[] image = Base64.getMimeDecoder().decode(items.getJSONObject(i).getString("image"));
            try {
                if (ImageIO.read(new ByteArrayInputStream(image)) == null) {
                    throw new IllegalArgumentException("picture " + i + " is no image");
                }
            } catch (IOException e) {
                throw new IllegalArgumentException("picture " + i + ": " + e.getMessage());
            }
            images.add(image);
        }
        JSONArray paths = new JSONArray();
        for (byte[] image : images) {
            String path = "uploads/" + (pictures.size() + 1) + ".jpg";
            pictures.put(path, image);
            paths.put(path);
        }
        return paths;
    }

    private static List<JSONObject> recordsOf(String userId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : records) {
            if (record.getString("user_id").equals(userId)) {
                JSONArray paths = record.getJSONArray("pictures");
                list.add(new JSONObject().put("themb", paths.getString(0)).put("add_time", record.getString("add_time"))
                        .put("total", String.valueOf(paths.length())).put("photo_name", record.getString("photo_name"))
                        .put("media_name", record.getString("media_name")));
            }
        }
        return list;
    }

    private static List<JSONObject> tasksIn(String regionId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject task : tasks) {
            if (regionId == null || regionId.isEmpty() || task.getString("region_id").equals(regionId)) {
                list.add(taskJson(task));
            }
        }
        return list;
    }

    private static List<JSONObject> tasksReportedBy(String userId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject task : tasks) {
            for (JSONObject report : reports) {
                if (report.getString("user_id").equals(userId) && report.getString("p_id").equals(task.getString("t_id"))) {
                    list.add(taskJson(task));
                    break;
                }
            }
        }
        return list;
    }

    /** The task's fields with complete: its reports × 100 / total, at most 100. */
    private static JSONObject taskJson(JSONObject task) throws JSONException {
        int count = 0;
        for (JSONObject report : reports) {
            if (report.getString("p_id").equals(task.getString("t_id"))) {
                count++;
            }
        }
        int complete = Math.min(100, count * 100 / Integer.parseInt(task.getString("total")));
        return new JSONObject(task.toString()).put("complete", String.valueOf(complete));
    }

    private static String mediaName(String mediaId) throws JSONException {
        for (String company : mediaTypes.keySet()) {
            for (JSONObject parent : list(mediaTypes.getJSONArray(company))) {
                JSONObject child = find(list(parent.getJSONArray("child")), "media_id", mediaId);
                if (child != null) {
                    return child.getString("media_name");
                }
            }
        }
        return "";
    }

    /** One page of the list: "page" from 1, "pagesize" rows. */
    private static JSONArray page(List<JSONObject> list, Map<String, String> form) {
        int size = Integer.parseInt(form.getOrDefault("pagesize", "20"));
        int from = (Integer.parseInt(form.getOrDefault("page", "1")) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, from); i < Math.min(list.size(), from + size); i++) {
            page.put(list.get(i));
        }
        return page;
    }

    private static String html(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("status", "1").put("msg", "成功").put("data", data);
    }

    private static JSONObject refuse(String msg) throws JSONException {
        return new JSONObject().put("status", "0").put("msg", msg).put("data", new JSONArray());
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) throws JSONException {
        for (JSONObject item : list) {
            if (item.getString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
