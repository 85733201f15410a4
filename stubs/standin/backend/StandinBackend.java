// Stand-in for the app's backend server, which can't be had: one small HTTP server on loopback that speaks
// the app's protocol (DES3-encoded params signed by an MD5 token; replies whose values are DES3-encoded JSON
// texts) and keeps its records in memory, seeded from one JSON data file. Actions are answered generically by
// name (list*, *Detail, add*, update*, delete*) unless a handler is registered for them (see Accounts, Home).
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sydanix.corelib.util.DES3;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.MD5;

public class StandinBackend {

    /** The key texts the app's request classes use: the cipher key and the signing keys of form and multipart posts. */
    static final String DES3_KEY = "DES3_KEY_PLACEHOLDER";
    static final String FORM_SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    static final String MULTIPART_SIGN_KEY = "TOKEN_KEY_PLACEHOLDER";

    public static final String DEFAULT_DATA = "stubs/standin/backend/data.json";

    /** An action's answer to one call. */
    public interface Action {
        Reply handle(Call call) throws Exception;
    }

    /** One decoded call: its plain params and its uploaded files (already stored, by part name). */
    public static class Call {
        public final String module;
        public final String action;
        public final Map<String, String> params;
        public final Map<String, List<String>> fileUrls;

        Call(String module, String action, Map<String, String> params, Map<String, List<String>> fileUrls) {
            this.module = module;
            this.action = action;
            this.params = params;
            this.fileUrls = fileUrls;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    /** The app's envelope: success, msg, data, rows, total and any other key. */
    public static class Reply {
        final Map<String, Object> values = new LinkedHashMap<String, Object>();

        public static Reply ok(String msg, Object data) {
            return new Reply().put("success", true).put("msg", msg).put("data", data);
        }

        public static Reply fail(String msg) {
            return new Reply().put("success", false).put("msg", msg).put("data", "");
        }

        public Reply put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        String encode() throws Exception {
            JSONObject out = new JSONObject();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object v = entry.getValue();
                String text = v instanceof String ? JSONObject.quote((String) v) : v == null ? "null" : v.toString();
                out.put(entry.getKey(), DES3.encode(text, DES3_KEY));
            }
            return out.toString();
        }
    }

    private static StandinBackend shared;

    private final HttpServer server;
    private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
    private final Map<String, Action> actions = new HashMap<String, Action>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final AtomicLong ids = new AtomicLong(1000);
    private StandinPush push;
    private Accounts accounts;

    private StandinBackend(int port, String dataPath) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // the seed's pictures (the files folder beside the data file) are served under /files/seed/, which the
        // data file names as ${files}
        File seedFiles = new File(new File(dataPath).getAbsoluteFile().getParentFile(), "files");
        File[] pictures = seedFiles.listFiles();
        for (int i = 0; pictures != null && i < pictures.length; i++) {
            files.put("/files/seed/" + pictures[i].getName(), Files.readAllBytes(pictures[i].toPath()));
        }
        String data = new String(Files.readAllBytes(new File(dataPath).toPath()), StandardCharsets.UTF_8);
        JSONObject seed = new JSONObject(data.replace("${files}", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/seed"));
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray rows = seed.getJSONArray(name);
            List<JSONObject> table = table(name);
            for (int i = 0; i < rows.length(); i++) {
                table.add(rows.getJSONObject(i));
            }
        }
        accounts = Accounts.register(this);
        Home.register(this);
        Community.register(this);
        Manager.register(this);
        Pay.register(this);
        Door.register(this);
        Shop.register(this);
        Stores.register(this);
        Group.register(this);
        Venue.register(this);
        Mine.register(this);
        Neighbours.register(this);
        Messages.register(this);
        Orders.register(this);
        Reservations.register(this);
        Special.register(this);
        PrePurchase.register(this);
        Life.register(this);
        Discover.register(this);
        Points.register(this);
        Teams.register(this);
        RedGold.register(this);
        PropertyWallet.register(this);
        Cards.register(this);
        ScanPay.register(this);
        Merchant.register(this);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Starts a server on loopback (port 0: any free port) seeded from the data file. */
    public static StandinBackend start(int port, String dataPath) throws Exception {
        return new StandinBackend(port, dataPath);
    }

    /**
     * The server of this JVM's tests and start: started once on free ports, with the push stand-in, and
     * named to the app through the icommunity.server and icommunity.push.* properties. Call it before the
     * app's AppConfig is first used.
     */
    public static synchronized StandinBackend shared() throws Exception {
        if (shared == null) {
            shared = start(0, System.getProperty("icommunity.standin.data", DEFAULT_DATA));
            shared.push = StandinPush.start(0);
            System.setProperty("icommunity.server", shared.baseUrl());
            System.setProperty("icommunity.payResultPage", shared.baseUrl().replace("/ICP", "/files/seed/pay_success.html#/paySuccess"));
            System.setProperty("icommunity.push.host", "127.0.0.1");
            System.setProperty("icommunity.push.port", String.valueOf(shared.push.port()));
            System.setProperty("icommunity.storeMainPage", shared.baseUrl().replace("/ICP", "/files/seed/store_main.html"));
        }
        return shared;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("icommunity.standin.port", 8080);
        int pushPort = Integer.getInteger("icommunity.push.port", 9988);
        StandinBackend backend = start(port, System.getProperty("icommunity.standin.data", DEFAULT_DATA));
        backend.push = StandinPush.start(pushPort);
        System.out.println("[standin] backend at " + backend.baseUrl() + " (run the app with -Dicommunity.server="
                + backend.baseUrl() + "), push socket on 127.0.0.1:" + backend.push.port());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ICP";
    }

    public void stop() {
        server.stop(0);
        if (push != null) {
            push.stop();
        }
    }

    /** Answers the action ("module!action", e.g. "user!login") with the given handler instead of by its name. */
    public void on(String moduleAction, Action action) {
        actions.put(moduleAction, action);
    }

    /** The records of one table (created empty when the data file names none). */
    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> table = tables.get(name);
        if (table == null) {
            table = new ArrayList<JSONObject>();
            tables.put(name, table);
        }
        return table;
    }

    /** The push socket's stand-in of this server (null when it has none). */
    public StandinPush push() {
        return push;
    }

    /** The validate code last sent to the phone: what the SMS gateway would have delivered, or null. */
    public String sentCode(String phone) {
        return accounts.sentCode(phone);
    }

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** The records of the table whose key holds the value. */
    public List<JSONObject> records(String table, String key, String value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject record : table(table)) {
            if (record.optString(key).equals(value)) {
                found.add(record);
            }
        }
        return found;
    }

    /** One page of the rows (the call's start and limit, else all of them), with their total. */
    static Reply page(List<JSONObject> all, Call call) {
        int start = intParam(call, "start", 0);
        int limit = intParam(call, "limit", all.size());
        JSONArray rows = new JSONArray();
        for (int i = start; i < all.size() && i < start + limit; i++) {
            rows.put(all.get(i));
        }
        return Reply.ok("", rows).put("rows", rows).put("total", all.size());
    }

    /** The first record of the table whose key holds the value, or null. */
    public JSONObject find(String table, String key, String value) {
        for (JSONObject record : table(table)) {
            if (value != null && value.equals(record.optString(key, null))) {
                return record;
            }
        }
        return null;
    }

    private synchronized void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            byte[] data = files.get(path);
            send(exchange, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
            return;
        }
        String last = path.substring(path.lastIndexOf('/') + 1);
        int bang = last.indexOf('!');
        if (bang < 0 || !last.endsWith(".action")) {
            send(exchange, 404, "text/plain", "no such action".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String module = last.substring(0, bang);
        String action = last.substring(bang + 1, last.length() - ".action".length());

        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> raw = new TreeMap<String, String>();
        Map<String, List<String>> fileUrls = new HashMap<String, List<String>>();
        boolean multipart = type != null && type.startsWith("multipart/form-data");
        if (multipart) {
            for (Multipart.Part part : Multipart.parse(body, type)) {
                if (part.fileName == null) {
                    raw.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                } else {
                    String url = store(part.fileName, part.data);
                    if (!fileUrls.containsKey(part.name)) {
                        fileUrls.put(part.name, new ArrayList<String>());
                    }
                    fileUrls.get(part.name).add(url);
                }
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    raw.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        String token = raw.remove("token");
        Map<String, String> params = new TreeMap<String, String>();
        StringBuilder sign = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : raw.entrySet()) {
                String value = DES3.decode(entry.getValue(), DES3_KEY);
                params.put(entry.getKey(), value);
                sign.append(entry.getKey()).append('=').append(value).append('&');
            }
        } catch (Exception e) {
            refuse(exchange, module + "!" + action + ": a param is not DES3 text");
            return;
        }
        // as the clients sign: form posts with no params sign "key=K", multipart posts with none "&key=K"
        String signed = params.isEmpty() ? (multipart ? "&key=" + MULTIPART_SIGN_KEY : "key=" + FORM_SIGN_KEY)
                : sign + "key=" + (multipart ? MULTIPART_SIGN_KEY : FORM_SIGN_KEY);
        if (token == null || !token.equals(MD5.md5(signed).toUpperCase())) {
            refuse(exchange, module + "!" + action + ": token does not match the params");
            return;
        }

        Call call = new Call(module, action, params, fileUrls);
        Action handler = actions.get(module + "!" + action);
        Reply reply = handler != null ? handler.handle(call) : byName(call);
        System.out.println("[standin] " + module + "!" + action + " " + params + " -> " + reply.values.get("success"));
        send(exchange, 200, "application/json; charset=UTF-8", reply.encode().getBytes(StandardCharsets.UTF_8));
    }

    /** The generic answer: list* pages and filters, *Detail finds by id, add*, update*, delete* change the records. */
    private Reply byName(Call call) throws Exception {
        String action = call.action;
        if (action.startsWith("list") && action.length() > 4) {
            String noun = noun(action.substring(4));
            List<JSONObject> matching = new ArrayList<JSONObject>();
            for (JSONObject record : table(noun)) {
                if (matches(record, call.params)) {
                    matching.add(record);
                }
            }
            return page(matching, call);
        }
        if (action.endsWith("Detail") && action.length() > 6) {
            String noun = noun(action.substring(0, action.length() - 6));
            JSONObject record = byId(noun, call);
            return record == null ? Reply.fail("记录不存在") : Reply.ok("", record);
        }
        if (action.startsWith("add") && action.length() > 3) {
            String noun = noun(action.substring(3));
            JSONObject record = new JSONObject();
            fill(record, call);
            record.put(noun + "Id", newId());
            record.put("createTime", now());
            table(noun).add(0, record);
            return Reply.ok("提交成功", record);
        }
        if (action.startsWith("update") && action.length() > 6) {
            JSONObject record = byId(noun(action.substring(6)), call);
            if (record == null) {
                return Reply.fail("记录不存在");
            }
            fill(record, call);
            return Reply.ok("修改成功", record);
        }
        if (action.startsWith("delete") && action.length() > 6) {
            String noun = noun(action.substring(6));
            JSONObject record = byId(noun, call);
            if (record == null) {
                return Reply.fail("记录不存在");
            }
            table(noun).remove(record);
            return Reply.ok("删除成功", "");
        }
        System.out.println("[standin] no answer for " + call.module + "!" + action);
        return Reply.fail("暂不支持该操作");
    }

    private static String noun(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /** The record whose id (the param "<noun>Id", or else "id") the call names. */
    private JSONObject byId(String noun, Call call) {
        String id = call.param(noun + "Id") != null ? call.param(noun + "Id") : call.param("id");
        JSONObject record = find(noun, noun + "Id", id);
        return record != null ? record : find(noun, "id", id);
    }

    /** A record matches when every param that names one of its keys holds the same value. */
    static boolean matches(JSONObject record, Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (record.has(entry.getKey()) && !entry.getValue().isEmpty()
                    && !entry.getValue().equals(record.optString(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /** Copies the call's params (but start and limit) and its uploaded file URLs into the record. */
    static void fill(JSONObject record, Call call) throws Exception {
        for (Map.Entry<String, String> entry : call.params.entrySet()) {
            if (!entry.getKey().equals("start") && !entry.getKey().equals("limit")) {
                record.put(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, List<String>> entry : call.fileUrls.entrySet()) {
            record.put(entry.getKey(), medias(entry.getValue()));
        }
    }

    /** The uploaded files' URLs (none when null) as the app reads a record's pictures: one httpPath each. */
    static JSONArray medias(List<String> urls) throws Exception {
        JSONArray medias = new JSONArray();
        for (int i = 0; urls != null && i < urls.size(); i++) {
            medias.put(new JSONObject().put("httpPath", urls.get(i)));
        }
        return medias;
    }

    /** The time now, as the records stamp it. */
    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    static int intParam(Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String store(String fileName, byte[] data) {
        String path = "/files/" + newId() + "/" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, data);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void refuse(HttpExchange exchange, String why) throws IOException {
        System.out.println("[standin] refused " + why);
        send(exchange, 403, "text/plain", why.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // one connection per exchange: the JDK client keeps the image loaders' connections alive and hands one to
        // the next request, and a POST streamed on one the server is closing fails ("Connection reset", "Unexpected
        // end of file from server") with no retry
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
