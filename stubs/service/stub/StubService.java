/*
 * Stand-in for the app's web service (the real one can't be had): one program serving, on
 * 127.0.0.1 port 80 (http) and 443 (https), every host the app names (stubs/hosts points them
 * here). Countries, categories, shops, a first user and promotions come from stubs/data.json,
 * images from stubs/images; users, sessions and comments are kept in memory. Every answer is
 * computed from that data and what the request sent.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubService {

    private static final String IMAGES = "http://www.service-host.example/images/";
    private static final String ANONYMOUS = "[\"Access denied for user anonymous\"]";

    private final File dir;
    private final JsonObject data;
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final Gson gson = new Gson();

    private static StubService running;
    private static HttpServer http;
    private static HttpsServer https;

    /**
     * Starts the service once per JVM, from the folder holding data.json and images/; after stop,
     * puts it back on the network with what it kept.
     */
    public static synchronized StubService start(File dir, File keyStore) throws Exception {
        if (running == null) {
            running = new StubService(dir);
        }
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", running::handle);
            http.start();

            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(keyStore)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            // Robolectric puts Conscrypt first among the providers; the JDK's own engine then fails.
            SSLContext ctx = SSLContext.getInstance("TLS", Conscrypt.newProvider());
            ctx.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ctx));
            https.createContext("/", running::handle);
            https.start();
        }
        return running;
    }

    /** Takes the service off the network, as a server that is down, until start is called again. */
    public static synchronized void stop() {
        http.stop(0);
        https.stop(0);
        http = null;
    }

    private StubService(File dir) throws Exception {
        this.dir = dir;
        try (FileReader reader = new FileReader(new File(dir, "data.json"), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, JsonObject.class);
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.add(user.getAsJsonObject());
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        try {
            if (path.startsWith("/images/")) {
                File image = new File(dir, "images/" + new File(path).getName());
                if (!image.isFile()) {
                    send(exchange, 404, "[\"Not found\"]");
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                sendBytes(exchange, 200, Files.readAllBytes(image.toPath()));
                return;
            }
            String call = path.replaceFirst("^/mobile_service/", "");
            if (method.equals("GET")) {
                get(exchange, call, query);
            } else if (method.equals("POST") && call.equals("comment")) {
                addComment(exchange, form(body(exchange)));
            } else if (method.equals("POST") && call.equals("user/register")) {
                register(exchange, form(body(exchange)));
            } else if (method.equals("POST") && call.equals("user/login")) {
                login(exchange, form(body(exchange)));
            } else if (method.equals("PUT") && call.startsWith("user/")) {
                update(exchange, call.substring(5), form(body(exchange)));
            } else {
                send(exchange, 404, "[\"Not found\"]");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, gson.toJson(new String[]{String.valueOf(e)}));
        }
    }

    private void get(HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        JsonArray result = new JsonArray();
        switch (call) {
            case "countries":
                result = data.getAsJsonArray("countries");
                break;
            case "categories":
                for (JsonObject category : list("categories")) {
                    JsonObject each = new JsonObject();
                    each.addProperty("tid", text(category, "tid"));
                    each.addProperty("node_title", text(category, "node_title"));
                    each.addProperty("field_icon", IMAGES + text(category, "icon"));
                    result.add(each);
                }
                break;
            case "home_page_swap": {
                List<JsonObject> inCountry = new ArrayList<>();
                for (JsonObject promotion : list("promotions")) {
                    if (text(promotion, "country").equals(query.get("country_id"))) {
                        inCountry.add(promotion);
                    }
                }
                int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
                for (int i = offset; i < Math.min(offset + 10, inCountry.size()); i++) {
                    result.add(homeShape(inCountry.get(i)));
                }
                break;
            }
            case "promotions":
                for (JsonObject promotion : list("promotions")) {
                    if (text(promotion, "tid").equals(query.get("tid")) && text(promotion, "country").equals(query.get("country_id"))) {
                        JsonObject each = shape(promotion, "field_description", "Image", "node_uid");
                        each.addProperty("category_name", text(find("categories", "tid", text(promotion, "tid")), "node_title"));
                        result.add(each);
                    }
                }
                break;
            case "promotion": {
                JsonObject promotion = find("promotions", "nid", query.get("nid"));
                if (promotion != null) {
                    result.add(homeShape(promotion));
                }
                break;
            }
            case "user_details": {
                JsonObject shop = find("shops", "uid", query.get("uid"));
                if (shop != null) {
                    JsonObject each = new JsonObject();
                    each.addProperty("telephone", text(shop, "telephone"));
                    JsonObject website = new JsonObject();
                    website.addProperty("value", text(shop, "website"));
                    each.add("website", website);
                    each.addProperty("facebook", text(shop, "facebook"));
                    each.addProperty("email", text(shop, "email"));
                    JsonObject map = new JsonObject();
                    map.addProperty("lat", text(shop, "lat"));
                    map.addProperty("lon", text(shop, "lon"));
                    each.add("map", map);
                    result.add(each);
                }
                break;
            }
            case "my_winks": {
                JsonObject user = null;
                for (JsonObject each : users) {
                    if (text(each, "uid").equals(query.get("uid"))) {
                        user = each;
                    }
                }
                if (user != null) {
                    JsonArray interested = user.getAsJsonArray("categories");
                    for (JsonObject promotion : list("promotions")) {
                        if (interested.contains(promotion.get("tid"))) {
                            result.add(shape(promotion, "description", "Image", "users_node_uid"));
                        }
                    }
                }
                break;
            }
            case "comments":
                for (JsonObject comment : comments) {
                    if (text(comment, "nid").equals(query.get("nid"))) {
                        JsonObject each = new JsonObject();
                        each.addProperty("name", text(comment, "name"));
                        each.addProperty("comment_body", text(comment, "comment_body"));
                        result.add(each);
                    }
                }
                break;
            default:
                send(exchange, 404, "[\"Not found\"]");
                return;
        }
        send(exchange, 200, gson.toJson(result));
    }

    /** What every shape of a promotion has; the shapes name the description, images and shop apart. */
    private JsonObject shape(JsonObject promotion, String description, String images, String shop) {
        JsonObject each = new JsonObject();
        each.addProperty("nid", text(promotion, "nid"));
        each.addProperty("node_title", text(promotion, "title"));
        each.addProperty(description, text(promotion, "description"));
        JsonArray links = new JsonArray();
        for (JsonElement image : promotion.getAsJsonArray("images")) {
            links.add(IMAGES + image.getAsString());
        }
        each.add(images, links);
        each.addProperty("category_id", text(promotion, "tid"));
        each.addProperty(shop, text(promotion, "uid"));
        return each;
    }

    private JsonObject homeShape(JsonObject promotion) {
        JsonObject each = shape(promotion, "field_description", "field_image", "users_node_uid");
        each.addProperty("category_name", text(find("categories", "tid", text(promotion, "tid")), "node_title"));
        each.addProperty("country", text(promotion, "country"));
        each.addProperty("users_node_name", text(find("shops", "uid", text(promotion, "uid")), "name"));
        return each;
    }

    private void addComment(HttpExchange exchange, Map<String, String> form) throws IOException {
        JsonObject user = sessionUser(exchange);
        if (user == null) {
            send(exchange, 403, ANONYMOUS);
            return;
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("nid", form.get("nid"));
        comment.addProperty("name", text(user, "name"));
        comment.addProperty("comment_body", form.get("comment_body[und][0][value]"));
        comments.add(comment);
        send(exchange, 200, "{\"cid\":\"" + comments.size() + "\"}");
    }

    private void register(HttpExchange exchange, Map<String, String> form) throws IOException {
        for (JsonObject user : users) {
            for (String key : new String[]{"name", "mail"}) {
                if (text(user, key).equalsIgnoreCase(form.getOrDefault(key, ""))) {
                    send(exchange, 406, gson.toJson(new String[]{"The " + key + " " + form.get(key) + " is already registered."}));
                    return;
                }
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("uid", String.valueOf(100 + users.size()));
        user.addProperty("pass", form.get("pass"));
        user.add("categories", new JsonArray());
        setProfile(user, form);
        users.add(user);
        send(exchange, 200, "{\"uid\":\"" + text(user, "uid") + "\"}");
    }

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        for (JsonObject user : users) {
            if (text(user, "name").equals(form.get("username")) && text(user, "pass").equals(form.get("password"))) {
                String sessid = UUID.randomUUID().toString();
                sessions.put(sessid, user);
                tokens.put(sessid, UUID.randomUUID().toString());
                JsonObject profile = user.deepCopy();
                profile.remove("pass");
                JsonObject result = new JsonObject();
                result.addProperty("sessid", sessid);
                result.addProperty("session_name", "SESS" + text(user, "uid"));
                result.addProperty("token", tokens.get(sessid));
                result.add("user", profile);
                send(exchange, 200, gson.toJson(result));
                return;
            }
        }
        send(exchange, 401, "[\"Wrong username or password.\"]");
    }

    private void update(HttpExchange exchange, String uid, Map<String, String> form) throws IOException {
        JsonObject user = sessionUser(exchange);
        if (user == null || !text(user, "uid").equals(uid)) {
            send(exchange, 403, ANONYMOUS);
            return;
        }
        JsonArray categories = new JsonArray();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (field.getKey().startsWith("field_interested_categories[und][")) {
                categories.add(field.getValue());
            }
        }
        if (categories.size() > 0) {
            user.add("categories", categories);
        } else if (!text(user, "pass").equals(form.get("current_pass"))) {
            send(exchange, 406, "[\"The password you gave is not correct.\"]");
            return;
        } else {
            setProfile(user, form);
        }
        send(exchange, 200, gson.toJson(form));
    }

    /** The profile fields of a register or update form; the date comes as MM/DD/YYYY. */
    private static void setProfile(JsonObject user, Map<String, String> form) {
        for (String key : new String[]{"name", "mail", "mobile", "gender", "country"}) {
            user.addProperty(key, form.getOrDefault(key, ""));
        }
        String[] date = form.getOrDefault("date", "").split("/");
        user.addProperty("date_of_birth", date.length == 3 ? date[2] + "-" + date[0] + "-" + date[1] : "");
    }

    /** The user of the request's session cookie, if its CSRF token matches; else null. */
    private JsonObject sessionUser(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String token = exchange.getRequestHeaders().getFirst("X-CSRF-Token");
        if (cookie == null || token == null) {
            return null;
        }
        String sessid = cookie.substring(cookie.indexOf('=') + 1).trim();
        JsonObject user = sessions.get(sessid);
        boolean valid = user != null && cookie.startsWith("SESS" + text(user, "uid") + "=") && token.equals(tokens.get(sessid));
        return valid ? user : null;
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement each : data.getAsJsonArray(name)) {
            result.add(each.getAsJsonObject());
        }
        return result;
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonObject each : list(name)) {
            if (text(each, key).equals(value)) {
                return each;
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        return object == null || !object.has(key) ? "" : object.get(key).getAsString();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> result = new LinkedHashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
