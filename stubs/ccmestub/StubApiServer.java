// Stand-in for the CCMe API server (test code, not part of the app): answers every call of
// CCMeService.CCMeServiceInterface from the state in StubState, seeded from stubs/seed.json.
// The app reaches it through the JVM proxy settings (http.proxyHost / http.proxyPort), so requests
// arrive as http://api.example/api/?request=/api/<path>; /resources/... answers a placeholder PNG.
package ccmestub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubApiServer implements HttpHandler {

    /** An answer other than 200: its status and the user_message it carries. */
    static class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern DTSTART = Pattern.compile("DTSTART[^:\\r\\n]*:([^\\r\\n]+)");

    private final StubState state;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    // the request being answered (requests are answered one at a time)
    private String method;
    private String[] seg;
    private String arg;

    private StubApiServer() throws IOException {
        state = new StubState();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
    }

    /** Starts a server with fresh state from stubs/seed.json on a free loopback port. */
    public static StubApiServer start() throws IOException {
        StubApiServer stub = new StubApiServer();
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The dates recorded for an activity: kind "book" (bookActivity) or "calendar" (addToCalendar).
     * One entry per calendar date sent: the DTSTART value of its cal_data, else its ccme_cal_href.
     */
    public synchronized List<String> recordedDates(String kind, String activityId) {
        List<String> dates = state.recorded.get(kind + "/" + activityId);
        return dates == null ? Collections.<String>emptyList() : new ArrayList<String>(dates);
    }

    /** The ids of the surveys reported started, in order. */
    public synchronized List<String> startedSurveys() {
        return new ArrayList<String>(state.surveyStarts);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            byte[] body = readAll(exchange.getRequestBody());
            if (uri.getPath().startsWith("/resources/")) {
                send(exchange, 200, "image/png", png(uri.getPath()));
                return;
            }
            String route = queryParameter(uri.getRawQuery(), "request");
            if (!uri.getPath().startsWith("/api") || route == null || !route.startsWith("/api/")) {
                throw new ApiError(404, "Unknown request.");
            }
            JsonElement answer;
            synchronized (this) {
                answer = answer(exchange, route.substring("/api/".length()), body);
            }
            sendJson(exchange, 200, answer);
        } catch (ApiError e) {
            sendJson(exchange, e.status, message(e.getMessage()));
        } catch (Exception e) {
            sendJson(exchange, 500, message("Server error: " + e));
        }
    }

    private JsonElement answer(HttpExchange exchange, String route, byte[] body) throws ApiError {
        method = exchange.getRequestMethod();
        seg = route.split("/");
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");

        // sign-in and account calls: no token needed. A failed sign-in answers 400, not 401: the JDK's
        // HttpURLConnection drops the body of a 401 to a POST that has a body, and with it user_message.
        if (at("POST", "user/auth")) {
            Map<String, String> form = form(contentType, body);
            StubState.User user = state.users.get(lower(form.get("email")));
            if (user == null || !StubState.str(user.seed, "password").equals(form.get("password"))) {
                throw new ApiError(400, "The e-mail address or password is not correct.");
            }
            return auth(user);
        }
        if (at("POST", "facebook/auth") || at("POST", "google/auth")) {
            String key = seg[0].equals("facebook") ? "facebook_tokens" : "google_tokens";
            String token = form(contentType, body).get("access_token");
            JsonObject known = state.seed.getAsJsonObject(key);
            if (token == null || !known.has(token)) throw new ApiError(400, "This account is not known to CCMe.");
            return auth(state.users.get(lower(known.get(token).getAsString())));
        }
        if (at("POST", "account/register")) {
            Map<String, String> form = form(contentType, body);
            String email = form.get("email");
            if (email == null || email.isEmpty() || form.get("password") == null || form.get("password").isEmpty()) {
                throw new ApiError(400, "Please give an e-mail address and a password.");
            }
            if (state.users.containsKey(lower(email))) throw new ApiError(400, "This e-mail address is already registered.");
            JsonObject seedUser = new JsonObject();
            for (String key : new String[] {"email", "password", "first_name", "last_name", "postcode"}) {
                seedUser.addProperty(key, form.get(key));
            }
            state.addUser(seedUser);
            return message("Your account " + email + " has been created.");
        }
        if (at("POST", "password/reset")) {
            String email = form(contentType, body).get("email");
            if (!state.users.containsKey(lower(email))) throw new ApiError(404, "No account has this e-mail address.");
            return message("We have sent password reset instructions to " + email + ".");
        }

        StubState.User user = state.tokens.get(exchange.getRequestHeaders().getFirst("Auth-Token"));
        if (user == null) throw new ApiError(401, "Please sign in again.");

        // layers and communities
        if (at("GET", "layer/connected")) {
            JsonArray list = new JsonArray();
            for (String id : user.connected) list.add(state.layer(user, id));
            return results(list);
        }
        if (at("POST", "layer/*/connect")) {
            requireAccess(user, layerId(arg));
            user.connected.add(arg);
            return state.layer(user, arg);
        }
        if (at("POST", "layers/connect")) {
            JsonElement set = json(body).get("layer_id_set");
            List<String> ids = new ArrayList<String>();
            if (set != null && set.isJsonArray()) {
                for (JsonElement e : set.getAsJsonArray()) ids.add(layerId(e.getAsString()));
            }
            if (ids.isEmpty()) throw new ApiError(400, "No community was given.");
            for (String id : ids) requireAccess(user, id);
            user.connected.addAll(ids);
            return state.layer(user, ids.get(0));
        }
        if (at("POST", "layer/*/disconnect")) {
            user.connected.remove(layerId(arg));
            return state.layer(user, arg);
        }
        if (at("GET", "layer/*") || at("GET", "community/*")) {
            return state.layer(user, layerId(arg));
        }
        if (at("GET", "community")) {
            JsonArray list = new JsonArray();
            for (String id : state.layers.keySet()) list.add(state.layer(user, id));
            return results(list);
        }
        if (at("POST", "gated/request/layer/*")) {
            String id = layerId(arg);
            String name = StubState.str(state.layers.get(id), "name");
            if (!"gated".equals(StubState.str(state.layers.get(id), "type"))) {
                throw new ApiError(400, name + " is open to everyone.");
            }
            if (state.accessGranted(user, id)) return message("You already have access to " + name + ".");
            user.access.put(id, "requested");
            return message("Your request to join " + name + " has been sent.");
        }

        // categories
        if (at("GET", "category")) {
            JsonArray list = new JsonArray();
            for (String id : state.categories.keySet()) list.add(state.category(user, id));
            return results(list);
        }
        if (at("GET", "category/*") || at("GET", "category/*/layer")) {
            if (!state.categories.containsKey(arg)) throw new ApiError(404, "This category does not exist.");
            return state.category(user, arg);
        }

        // activities
        if (at("GET", "activity/date/home")) {
            return home(user);
        }
        if (at("GET", "activity")) {
            JsonArray list = new JsonArray();
            for (String id : connectedActivities(user)) list.add(state.activity(id, false));
            return results(list);
        }
        if (at("GET", "activity/*")) {
            return state.activity(activityId(arg), true);
        }
        if (at("POST", "book/activity/*") || at("POST", "calendar/activity/*")) {
            return book(seg[0], activityId(arg), body);
        }

        // messages
        if (at("GET", "message/*") && (arg.equals("read") || arg.equals("unread"))) {
            JsonArray list = new JsonArray();
            for (JsonObject m : user.messages.values()) {
                if (arg.equals(StubState.str(m, "state"))) list.add(state.message(m));
            }
            return results(list);
        }
        if (at("GET", "message/*")) {
            return state.message(findMessage(user, arg));
        }
        if (at("DELETE", "message/*")) {
            JsonObject m = findMessage(user, arg);
            user.messages.remove(arg);
            return state.message(m);
        }
        if (at("POST", "message/read/*") || at("POST", "message/unread/*")) {
            JsonObject m = findMessage(user, arg);
            m.addProperty("state", seg[1]);
            return state.message(m);
        }

        if (at("POST", "search")) {
            return search(user, form(contentType, body).get("query"));
        }

        // surveys
        if (at("GET", "survey/layer")) {
            JsonArray list = new JsonArray();
            for (String id : state.layers.keySet()) {
                if (state.surveyCount(id) > 0) list.add(state.layer(user, id));
            }
            return results(list);
        }
        if (at("GET", "survey/layer/*")) {
            JsonArray list = new JsonArray();
            for (String id : StubState.ids(state.layers.get(layerId(arg)), "activities")) {
                if ("survey".equals(StubState.str(state.activities.get(id), "type"))) list.add(state.activity(id, false));
            }
            return results(list);
        }
        if (at("GET", "survey/*")) {
            return state.activity(surveyId(arg), true);
        }
        if (at("POST", "survey/started/*")) {
            state.surveyStarts.add(surveyId(arg));
            return message("Thank you for taking part.");
        }
        throw new ApiError(404, "Unknown request.");
    }

    /** Matches the request against a route pattern whose "*" (at most one) is put into arg. */
    private boolean at(String requestMethod, String pattern) {
        String[] p = pattern.split("/");
        if (!requestMethod.equals(method) || p.length != seg.length) return false;
        String value = null;
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) {
                value = seg[i];
            } else if (!p[i].equals(seg[i])) {
                return false;
            }
        }
        arg = value;
        return true;
    }

    private JsonObject auth(StubState.User user) {
        JsonObject o = message("Welcome, " + StubState.str(user.seed, "first_name") + ".");
        o.addProperty("auth_token", state.newToken(user));
        return o;
    }

    private void requireAccess(StubState.User user, String layerId) throws ApiError {
        if (!state.accessGranted(user, layerId)) {
            throw new ApiError(403, "You need access to " + StubState.str(state.layers.get(layerId), "name") + " first.");
        }
    }

    private List<String> connectedActivities(StubState.User user) {
        List<String> list = new ArrayList<String>();
        for (String layer : user.connected) {
            for (String id : StubState.ids(state.layers.get(layer), "activities")) {
                if (!list.contains(id)) list.add(id);
            }
        }
        return list;
    }

    /** The activities of the connected layers grouped by their next date, soonest first. */
    private JsonObject home(StubState.User user) {
        List<String> ids = connectedActivities(user);
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                Instant x = state.nextDate(a);
                Instant y = state.nextDate(b);
                return x == null ? (y == null ? 0 : 1) : (y == null ? -1 : x.compareTo(y));
            }
        });
        String[] groups = {"today", "this_week", "next_week", "other"};
        JsonObject o = new JsonObject();
        for (String g : groups) o.add(g, new JsonArray());
        for (String id : ids) {
            long days = state.daysAhead(id);
            String group = days < 0 || days > 13 ? "other" : days == 0 ? "today" : days < 7 ? "this_week" : "next_week";
            o.getAsJsonArray(group).add(state.activity(id, false));
        }
        JsonArray banners = new JsonArray();
        List<String> seen = new ArrayList<String>();
        for (String layer : user.connected) {
            for (String b : StubState.ids(state.layers.get(layer), "banners")) {
                if (!seen.contains(b)) {
                    seen.add(b);
                    banners.add(state.banners.get(b));
                }
            }
        }
        o.add("banners", banners);
        return o;
    }

    private JsonObject book(String kind, String id, byte[] body) throws ApiError {
        JsonObject activity = state.activities.get(id);
        boolean booking = kind.equals("book");
        if (!"event".equals(StubState.str(activity, "type"))) throw new ApiError(400, "Only events have dates.");
        if (booking && activity.get("bookable").getAsInt() != 1) {
            throw new ApiError(400, StubState.str(activity, "title") + " cannot be booked.");
        }
        JsonElement dates = json(body).get("calendar_dates");
        if (dates == null || !dates.isJsonArray() || dates.getAsJsonArray().size() == 0) {
            throw new ApiError(400, "No dates were chosen.");
        }
        for (JsonElement e : dates.getAsJsonArray()) {
            String calData = StubState.str(e.getAsJsonObject(), "cal_data");
            Matcher m = DTSTART.matcher(calData == null ? "" : calData);
            state.record(booking ? "book" : "calendar", id, m.find() ? m.group(1).trim() : StubState.str(e.getAsJsonObject(), "ccme_cal_href"));
        }
        int n = dates.getAsJsonArray().size();
        return message((booking ? "Booked " : "Added to your calendar: ") + n + (n == 1 ? " date of " : " dates of ") + StubState.str(activity, "title") + ".");
    }

    private JsonObject search(StubState.User user, String query) throws ApiError {
        if (query == null) throw new ApiError(400, "No query was given.");
        String q = query.toLowerCase();
        JsonObject results = new JsonObject();
        for (String list : new String[] {"events", "info", "layers", "messages", "surveys"}) results.add(list, new JsonArray());
        for (JsonObject a : state.activities.values()) {
            String type = StubState.str(a, "type");
            String list = type.equals("event") ? "events" : type.equals("survey") ? "surveys" : "info";
            addResult(results.getAsJsonArray(list), q, StubState.str(a, "id"), StubState.str(a, "icon_url"), StubState.str(a, "title"),
                    StubState.str(a, "body"), state.ownerLayer.get(StubState.str(a, "id")), user);
        }
        for (JsonObject l : state.layers.values()) {
            addResult(results.getAsJsonArray("layers"), q, StubState.str(l, "id"), StubState.str(l, "icon_url"), StubState.str(l, "name"),
                    StubState.str(l, "detail"), StubState.str(l, "id"), user);
        }
        for (JsonObject m : user.messages.values()) {
            addResult(results.getAsJsonArray("messages"), q, StubState.str(m, "id"), "http://api.example/resources/icons/message.png",
                    StubState.str(m, "subject"), StubState.str(m, "body"), null, user);
        }
        JsonObject metadata = new JsonObject();
        metadata.addProperty("query", query);
        JsonObject o = new JsonObject();
        o.add("metadata", metadata);
        o.add("results", results);
        return o;
    }

    private void addResult(JsonArray into, String q, String id, String icon, String title, String detail, String layer, StubState.User user) {
        if (!title.toLowerCase().contains(q) && (detail == null || !detail.toLowerCase().contains(q))) return;
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("icon_url", icon);
        r.addProperty("title", title);
        r.addProperty("detail", detail == null ? "" : detail);
        r.addProperty("viewable", layer == null || user.connected.contains(layer));
        List<String> parents = new ArrayList<String>();
        if (layer != null) parents.add(layer);
        r.add("parent_communities", StubState.strings(parents));
        into.add(r);
    }

    // ---- lookups that answer 404 for unknown ids

    private String layerId(String id) throws ApiError {
        if (!state.layers.containsKey(id)) throw new ApiError(404, "This community does not exist.");
        return id;
    }

    private String activityId(String id) throws ApiError {
        if (!state.activities.containsKey(id)) throw new ApiError(404, "This activity does not exist.");
        return id;
    }

    private String surveyId(String id) throws ApiError {
        if (!"survey".equals(StubState.str(state.activities.get(activityId(id)), "type"))) {
            throw new ApiError(404, "This survey does not exist.");
        }
        return id;
    }

    private JsonObject findMessage(StubState.User user, String id) throws ApiError {
        JsonObject m = user.messages.get(id);
        if (m == null) throw new ApiError(404, "This message does not exist.");
        return m;
    }

    // ---- request and answer plumbing

    private static JsonObject message(String userMessage) {
        JsonObject o = new JsonObject();
        o.addProperty("user_message", userMessage);
        return o;
    }

    private static JsonObject results(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("results", list);
        return o;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    private static JsonObject json(byte[] body) throws ApiError {
        try {
            return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "The request body is not a JSON object.");
        }
    }

    /** The parts of a multipart/form-data body (Retrofit @Multipart / @Part) by name. */
    private static Map<String, String> form(String contentType, byte[] body) throws ApiError {
        Map<String, String> parts = new HashMap<String, String>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) throw new ApiError(400, "Expected a multipart form.");
        String boundary = "--" + contentType.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            Matcher name = PART_NAME.matcher(part.substring(0, split));
            if (!name.find()) continue;
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            parts.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return parts;
    }

    private static String queryParameter(String rawQuery, String name) throws IOException {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A 48x48 square in one colour picked from the path, so different images look different. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void sendJson(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
