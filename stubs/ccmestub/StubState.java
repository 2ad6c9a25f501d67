// Stand-in for the CCMe API server (test code, not part of the app): the seed data and the state
// that StubApiServer keeps and computes its answers from.
package ccmestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class StubState {

    static final String SEED = "stubs/seed.json";
    private static final DateTimeFormatter UTC_STAMP = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter DAY_STAMP = DateTimeFormatter.ofPattern("yyyyMMdd");

    static class User {
        JsonObject seed;
        Set<String> connected = new LinkedHashSet<String>();
        Map<String, String> access = new HashMap<String, String>();
        Map<String, JsonObject> messages = new LinkedHashMap<String, JsonObject>();
    }

    /** One dated occurrence of an event. */
    static class Occurrence {
        Instant start;
        Instant end;
    }

    final ZoneId zone = ZoneId.systemDefault();
    final LocalDate today = LocalDate.now(zone);
    final JsonObject seed;
    final Map<String, User> users = new LinkedHashMap<String, User>();   // by lower-case e-mail
    final Map<String, User> tokens = new HashMap<String, User>();
    final Map<String, JsonObject> categories = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> layers = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> activities = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> banners = new LinkedHashMap<String, JsonObject>();
    final Map<String, String> ownerLayer = new HashMap<String, String>();
    final Map<String, JsonArray> eventDates = new HashMap<String, JsonArray>();
    final Map<String, List<Occurrence>> occurrences = new HashMap<String, List<Occurrence>>();
    final Map<String, List<String>> recorded = new HashMap<String, List<String>>();
    final List<String> surveyStarts = new ArrayList<String>();

    StubState() throws IOException {
        Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(SEED)), StandardCharsets.UTF_8);
        try {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = addUser(u);
            for (JsonElement c : u.getAsJsonArray("connected")) user.connected.add(c.getAsString());
            for (Map.Entry<String, JsonElement> a : u.getAsJsonObject("access").entrySet()) {
                user.access.put(a.getKey(), a.getValue().getAsString());
            }
            for (JsonElement m : u.getAsJsonArray("messages")) {
                user.messages.put(str(m.getAsJsonObject(), "id"), m.getAsJsonObject());
            }
        }
        index("categories", categories);
        index("layers", layers);
        index("activities", activities);
        index("banners", banners);
        for (JsonObject layer : layers.values()) {
            for (String a : ids(layer, "activities")) {
                if (!ownerLayer.containsKey(a)) ownerLayer.put(a, str(layer, "id"));
            }
        }
        for (JsonObject a : activities.values()) {
            if ("event".equals(str(a, "type"))) buildDates(a);
        }
    }

    private void index(String key, Map<String, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) into.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
    }

    User addUser(JsonObject seedUser) {
        User user = new User();
        user.seed = seedUser;
        users.put(str(seedUser, "email").toLowerCase(), user);
        return user;
    }

    String newToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    // ---- event dates: the iCalendar text is written from the seed's day offsets at start

    private void buildDates(JsonObject a) {
        String id = str(a, "id");
        JsonArray out = new JsonArray();
        List<Occurrence> all = new ArrayList<Occurrence>();
        int n = 0;
        for (JsonElement e : a.getAsJsonArray("dates")) {
            JsonObject d = e.getAsJsonObject();
            n++;
            LocalDate day = today.plusDays(d.get("day").getAsLong());
            boolean allDay = d.has("all_day") && d.get("all_day").getAsBoolean();
            String rrule = str(d, "rrule");
            Instant start;
            Instant end;
            String dtStart;
            String dtEnd;
            if (allDay) {
                start = day.atStartOfDay(zone).toInstant();
                end = day.plusDays(1).atStartOfDay(zone).toInstant();
                dtStart = "DTSTART;VALUE=DATE:" + DAY_STAMP.format(day);
                dtEnd = "DTEND;VALUE=DATE:" + DAY_STAMP.format(day.plusDays(1));
            } else {
                start = day.atTime(LocalTime.parse(str(d, "start"))).atZone(zone).toInstant();
                end = day.atTime(LocalTime.parse(str(d, "end"))).atZone(zone).toInstant();
                if (!end.isAfter(start)) end = end.plus(1, ChronoUnit.DAYS);
                dtStart = "DTSTART:" + UTC_STAMP.format(start);
                dtEnd = "DTEND:" + UTC_STAMP.format(end);
            }
            all.addAll(repeat(start, end, rrule));
            String calData = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//CCMe stub server//EN\r\nBEGIN:VEVENT\r\n"
                    + "UID:activity-" + id + "-" + n + "@api.example\r\n"
                    + "DTSTAMP:" + UTC_STAMP.format(Instant.now()) + "\r\n"
                    + dtStart + "\r\n" + dtEnd + "\r\n"
                    + "SUMMARY:" + str(a, "title").replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;") + "\r\n"
                    + (rrule != null ? "RRULE:" + rrule + "\r\n" : "")
                    + "END:VEVENT\r\nEND:VCALENDAR\r\n";
            JsonObject item = new JsonObject();
            item.addProperty("cal_href", "/calendars/ccme/activity-" + id + "-" + n + ".ics");
            item.addProperty("cal_etag", "etag-" + id + "-" + n);
            item.addProperty("cal_data", calData);
            out.add(item);
        }
        eventDates.put(id, out);
        occurrences.put(id, all);
    }

    /** The occurrences of a date, following FREQ (DAILY, WEEKLY, MONTHLY), INTERVAL and COUNT. */
    private List<Occurrence> repeat(Instant start, Instant end, String rrule) {
        List<Occurrence> list = new ArrayList<Occurrence>();
        String freq = null;
        int interval = 1;
        int count = 1;
        if (rrule != null) {
            // Only FREQ values DAILY, WEEKLY and MONTHLY are followed, with INTERVAL and COUNT.
            // Other rule parts such as UNTIL or BYDAY are ignored. Any other FREQ, or a rule
            // without FREQ, yields just the first occurrence. A rule without COUNT stops after 60
            // occurrences, whereas under the iCalendar standard a rule with neither COUNT nor
            // UNTIL repeats without end.
            count = 60;
            for (String part : rrule.split(";")) {
                String[] kv = part.split("=");
                if (kv[0].equals("FREQ")) freq = kv[1];
                if (kv[0].equals("INTERVAL")) interval = Integer.parseInt(kv[1]);
                if (kv[0].equals("COUNT")) count = Integer.parseInt(kv[1]);
            }
        }
        ZonedDateTime s = start.atZone(ZoneOffset.UTC);
        long length = end.toEpochMilli() - start.toEpochMilli();
        for (int i = 0; i < count; i++) {
            Occurrence o = new Occurrence();
            o.start = s.toInstant();
            o.end = o.start.plusMillis(length);
            list.add(o);
            if ("DAILY".equals(freq)) s = s.plusDays(interval);
            else if ("WEEKLY".equals(freq)) s = s.plusWeeks(interval);
            else if ("MONTHLY".equals(freq)) s = s.plusMonths(interval);
            else break;
        }
        return list;
    }

    /** The start of the next occurrence that has not ended, or null. */
    Instant nextDate(String activityId) {
        List<Occurrence> list = occurrences.get(activityId);
        Instant next = null;
        if (list != null) {
            Instant now = Instant.now();
            for (Occurrence o : list) {
                if (o.end.isAfter(now) && (next == null || o.start.isBefore(next))) next = o.start;
            }
        }
        return next;
    }

    /** Days from today to the activity's next date, or -1 when it has none. */
    long daysAhead(String activityId) {
        Instant next = nextDate(activityId);
        if (next == null) return -1;
        return Math.max(0, ChronoUnit.DAYS.between(today, next.atZone(zone).toLocalDate()));
    }

    // ---- access

    String accessState(User user, String layerId) {
        if (!"gated".equals(str(layers.get(layerId), "type"))) return "granted";
        String state = user.access.get(layerId);
        return state == null ? "none" : state;
    }

    boolean accessGranted(User user, String layerId) {
        return "granted".equals(accessState(user, layerId));
    }

    int surveyCount(String layerId) {
        int count = 0;
        for (String a : ids(layers.get(layerId), "activities")) {
            if ("survey".equals(str(activities.get(a), "type"))) count++;
        }
        return count;
    }

    // ---- rendering in the JSON form the app's model classes read

    JsonObject layer(User user, String id) {
        JsonObject s = layers.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", str(s, "name"));
        o.addProperty("icon_url", str(s, "icon_url"));
        o.addProperty("type", str(s, "type"));
        o.addProperty("user_access_state", accessState(user, id));
        o.addProperty("access_granted", accessGranted(user, id));
        o.addProperty("connected", user.connected.contains(id));
        o.addProperty("survey_count", surveyCount(id));
        JsonArray subs = new JsonArray();
        for (String sub : ids(s, "layers")) subs.add(layer(user, sub));
        o.add("layers", subs);
        JsonArray acts = new JsonArray();
        for (String a : ids(s, "activities")) acts.add(activity(a, false));
        o.add("activities", acts);
        o.add("banners", banners(s));
        return o;
    }

    JsonObject category(User user, String id) {
        JsonObject s = categories.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", str(s, "name"));
        o.addProperty("icon_url", str(s, "icon_url"));
        JsonArray subs = new JsonArray();
        for (String sub : ids(s, "subcategories")) subs.add(category(user, sub));
        o.add("subcategories", subs);
        JsonArray ls = new JsonArray();
        for (String l : ids(s, "layers")) ls.add(layer(user, l));
        o.add("layers", ls);
        o.add("banners", banners(s));
        return o;
    }

    /** An activity; the full form also carries a few recommended activities of the same layer. */
    JsonObject activity(String id, boolean full) {
        JsonObject s = activities.get(id);
        String type = str(s, "type");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("activity_type", type);
        o.addProperty("content_title", str(s, "title"));
        o.addProperty("content_body", str(s, "body"));
        o.addProperty("icon_url", str(s, "icon_url"));
        if ("event".equals(type)) {
            JsonObject e = new JsonObject();
            e.addProperty("activity_id", id);
            for (String key : new String[] {"address", "contact_name", "contact_phone", "contact_email", "cost"}) {
                e.addProperty(key, str(s, key));
            }
            e.add("bookable", s.get("bookable"));
            e.add("address_lat", s.get("address_lat"));
            e.add("address_lng", s.get("address_lng"));
            e.add("event_dates", eventDates.get(id));
            o.add("event", e);
        } else if ("survey".equals(type)) {
            long start = today.plusDays(s.get("start_day").getAsLong()).atStartOfDay(zone).toEpochSecond();
            long end = today.plusDays(s.get("end_day").getAsLong() + 1).atStartOfDay(zone).toEpochSecond() - 60;
            long now = Instant.now().getEpochSecond();
            JsonObject v = new JsonObject();
            v.addProperty("survey_url", str(s, "survey_url"));
            v.addProperty("active_date_range_id", "range-" + id);
            v.addProperty("survey_active_start", start);
            v.addProperty("survey_active_end", end);
            v.addProperty("survey_active", now >= start && now <= end);
            o.add("survey", v);
        }
        o.add("banners", banners(s));
        JsonArray recommended = new JsonArray();
        String owner = ownerLayer.get(id);
        if (full && owner != null) {
            for (String other : ids(layers.get(owner), "activities")) {
                if (!other.equals(id) && recommended.size() < 3) recommended.add(activity(other, false));
            }
        }
        o.add("recommended_activities", recommended);
        return o;
    }

    JsonArray banners(JsonObject owner) {
        JsonArray out = new JsonArray();
        for (String b : ids(owner, "banners")) out.add(banners.get(b));
        return out;
    }

    JsonObject message(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"id", "subject", "body", "state"}) o.addProperty(key, str(m, key));
        return o;
    }

    // ---- records for the tests

    void record(String kind, String activityId, String date) {
        String key = kind + "/" + activityId;
        if (!recorded.containsKey(key)) recorded.put(key, new ArrayList<String>());
        recorded.get(key).add(date);
    }

    // ---- helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static List<String> ids(JsonObject o, String key) {
        List<String> list = new ArrayList<String>();
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsString());
        }
        return list;
    }

    static JsonArray strings(List<String> values) {
        JsonArray out = new JsonArray();
        for (String v : values) out.add(new JsonPrimitive(v));
        return out;
    }
}
