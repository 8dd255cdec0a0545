/*
 * Part of the local replacement for the app's backend (which can't be had): the lesson content read
 * from content.json, with the indexes the handlers use. Nothing here changes after loading.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Content {
    static final String[] UNIT_LISTS = {"voca", "lecture", "phonic", "speak", "extend", "rallefen_call", "game_pk", "speak_practice"};

    final JsonObject root;
    final Map<String, JsonObject> lessons = new LinkedHashMap<>(), units = new LinkedHashMap<>(), courses = new LinkedHashMap<>();
    final Map<String, JsonObject> teachers = new HashMap<>(), videos = new HashMap<>(), games = new HashMap<>(),
            sentences = new HashMap<>(), audios = new HashMap<>();
    /** "video:201", "game:301", "paragrap:401" to the lessons holding that element, in file order. */
    final Map<String, List<JsonObject>> lessonsOf = new HashMap<>();

    Content(JsonObject root) {
        this.root = root;
        index("courses", courses);
        index("teachers", teachers);
        index("videos", videos);
        index("games", games);
        index("sentences", sentences);
        index("audioInfos", audios);
        for (JsonElement e : root.getAsJsonArray("units")) {
            units.put(e.getAsJsonObject().getAsJsonObject("info").get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("lessons")) {
            JsonObject l = e.getAsJsonObject();
            lessons.put(l.get("source").getAsString(), l);
            for (String key : elements(l)) {
                lessonsOf.computeIfAbsent(key, k -> new ArrayList<>()).add(l);
            }
        }
    }

    static Content load() throws IOException {
        String path = System.getProperty("backend.content");
        InputStream in = path != null ? null : Content.class.getResourceAsStream("content.json");
        byte[] bytes = in != null ? in.readAllBytes()
                : Files.readAllBytes(new File(path != null ? path : "stubs/backend/content.json").toPath());
        return new Content(JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    private void index(String key, Map<String, JsonObject> map) {
        for (JsonElement e : root.getAsJsonArray(key)) {
            map.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The scored elements of a lesson: its video, its games and its story sentences. */
    static List<String> elements(JsonObject l) {
        List<String> out = new ArrayList<>();
        if (!str(l, "videoId").isEmpty()) out.add("video:" + str(l, "videoId"));
        for (String g : str(l, "gameId").split(",")) {
            if (!g.trim().isEmpty()) out.add("game:" + g.trim());
        }
        if (l.has("_sentences")) {
            for (JsonElement s : l.getAsJsonArray("_sentences")) out.add("paragrap:" + s.getAsString());
        }
        return out;
    }

    /** A lesson as the app reads it: every key except the server's own links (starting with _). */
    static JsonObject pub(JsonObject l) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : l.entrySet()) {
            if (!e.getKey().startsWith("_")) o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    String courseOf(JsonObject lesson) {
        JsonObject unit = units.get(str(lesson, "unitId"));
        return unit != null ? str(unit.getAsJsonObject("info"), "courseId") : str(lesson, "courseId");
    }

    JsonObject lesson(String source) {
        JsonObject l = lessons.get(source);
        if (l == null && source.contains("CH")) l = lessons.get(source.substring(0, source.indexOf("CH")));
        return l;
    }

    /** A unit with its info, teacher and lesson lists (the Unit entity's keys). */
    JsonObject unit(JsonObject unit) {
        JsonObject o = new JsonObject();
        o.addProperty("type", 1);
        o.add("info", unit.get("info"));
        o.add("teacher_info", teachers.get(str(unit, "teacherId")));
        String id = str(unit.getAsJsonObject("info"), "id");
        for (String list : UNIT_LISTS) {
            JsonArray a = new JsonArray();
            for (JsonObject l : lessons.values()) {
                if (id.equals(str(l, "unitId")) && list.equals(str(l, "_list"))) a.add(pub(l));
            }
            o.add(list, a);
        }
        return o;
    }

    /** The items of a course's unit list: its units, then its own lessons (free, presentation, review). */
    JsonArray courseItems(String courseId) {
        JsonArray a = new JsonArray();
        for (JsonObject u : units.values()) {
            if (courseId.equals(str(u.getAsJsonObject("info"), "courseId"))) a.add(unit(u));
        }
        for (JsonObject l : lessons.values()) {
            if (courseId.equals(str(l, "courseId"))) a.add(pub(l));
        }
        return a;
    }

    JsonArray list(Map<String, JsonObject> from, JsonObject l, String key) {
        JsonArray a = new JsonArray();
        if (l.has(key)) {
            for (JsonElement id : l.getAsJsonArray(key)) {
                JsonObject o = from.get(id.getAsString());
                if (o != null) a.add(from == lessons ? pub(o) : o);
            }
        }
        return a;
    }

    JsonArray games(String ids) {
        JsonArray a = new JsonArray();
        for (String g : ids.split(",")) {
            JsonObject game = games.get(g.trim());
            if (game != null) {
                JsonObject o = game.deepCopy();
                o.remove("game_question");
                a.add(o);
            }
        }
        return a;
    }
}
