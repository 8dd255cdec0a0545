/*
 * Part of the local replacement for the app's backend (which can't be had): one user account with
 * its profile, paid-access window and learning record (scores, coins, stars, settings).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class Account {
    static final long DAY = 86_400_000L;

    final int id;
    final String username;
    String password;
    /** How the account was made: account, trial, offline (sold through a shop, still to be set up) or ai. */
    String kind;
    String firstName = "", parentName = "", phone = "", address = "", school = "", birthday = "", email = "",
            gender = "1", parentGender = "1", isTutor = "0", avatar = "/images/user/default.png", grade = "", deviceId = "";
    /** Paid or trial access window, epoch ms; 0 when the account has none. */
    long startTime, endTime;
    String offlineToken;
    final Set<String> courses = new LinkedHashSet<>();
    String currentLesson = "", currentCourse = "";
    int coin, stars;
    final Map<String, Integer> videos = new HashMap<>(), paragraps = new HashMap<>(), exercises = new HashMap<>(),
            lessonPoints = new HashMap<>(), coursePoints = new HashMap<>(), weekPoints = new HashMap<>(), coinBest = new HashMap<>();
    final Map<String, Long> videosFinished = new HashMap<>(), paragrapsFinished = new HashMap<>(), exercisesFinished = new HashMap<>();
    final Set<String> starredParts = new HashSet<>(), readNotifications = new HashSet<>();
    final Set<Long> learnDays = new HashSet<>();
    final Map<String, String> settings = new HashMap<>();

    Account(int id, String username, String password, String kind) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.kind = kind;
    }

    static long week(long epochDay) {
        return Math.floorDiv(epochDay + 3, 7); // weeks start on Monday
    }

    int dayVip(long now) {
        return endTime > now ? (int) ((endTime - now + DAY - 1) / DAY) : 0;
    }

    Map<String, Integer> scores(String kind) {
        return kind.equals("video") ? videos : kind.equals("paragrap") ? paragraps : exercises;
    }

    /**
     * Records a result of a video, a story sentence (paragrap) or a game: the best point counts, and
     * what it adds goes to its lesson and course, in total and for this week.
     */
    void record(Content c, String kind, String id, int point, long now) {
        Map<String, Integer> scores = scores(kind);
        Map<String, Long> finished = kind.equals("video") ? videosFinished : kind.equals("paragrap") ? paragrapsFinished : exercisesFinished;
        java.util.List<JsonObject> lessons = c.lessonsOf.get(kind + ":" + id);
        JsonObject lesson = lessons == null ? null : lessons.get(0);
        int old = scores.getOrDefault(id, 0);
        if (point > old) {
            scores.put(id, point);
            if (lesson != null) {
                String course = c.courseOf(lesson);
                lessonPoints.merge(Content.str(lesson, "source"), point - old, Integer::sum);
                coursePoints.merge(course, point - old, Integer::sum);
                weekPoints.merge(course + "@" + week(LocalDate.now().toEpochDay()), point - old, Integer::sum);
            }
        }
        finished.putIfAbsent(id, now);
        if (lesson != null) {
            currentLesson = Content.str(lesson, "source");
            currentCourse = c.courseOf(lesson);
        }
    }

    int lessonRate(JsonObject lesson) {
        java.util.List<String> el = Content.elements(lesson);
        int done = 0;
        for (String e : el) {
            String kind = e.substring(0, e.indexOf(':')), id = e.substring(e.indexOf(':') + 1);
            if ((kind.equals("video") ? videosFinished : kind.equals("paragrap") ? paragrapsFinished : exercisesFinished).containsKey(id)) done++;
        }
        return el.isEmpty() ? 0 : 100 * done / el.size();
    }

    static int level(Content c, String course, int point) {
        int level = 1;
        for (JsonElement e : c.root.getAsJsonArray("ranks")) {
            JsonObject r = e.getAsJsonObject();
            String low = Content.str(r, "pointrange").replaceAll("^\\D*(\\d+).*$", "$1");
            if (course.equals(Content.str(r, "course")) && !low.isEmpty() && point >= Long.parseLong(low)) {
                level = Math.max(level, r.get("level").getAsInt());
            }
        }
        return level;
    }

    String course(Content c) {
        if (!currentCourse.isEmpty()) return currentCourse;
        for (String k : courses) {
            if (c.courses.containsKey(k)) return k;
        }
        return c.courses.keySet().iterator().next();
    }

    JsonObject info(long now) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("firstName", firstName);
        o.addProperty("parentName", parentName);
        o.addProperty("phone", phone);
        o.addProperty("address", address);
        o.addProperty("school", school);
        o.addProperty("avatar", avatar);
        o.addProperty("birthday", birthday);
        o.addProperty("gender", gender);
        o.addProperty("parentGender", parentGender);
        o.addProperty("isTutor", isTutor);
        o.addProperty("remainVipDay", dayVip(now));
        o.addProperty("startTime", startTime > 0 ? String.valueOf(startTime) : "");
        o.addProperty("endTime", endTime > 0 ? String.valueOf(endTime) : "");
        return o;
    }

    /** The whole record as the app's UserProfile reads it. */
    JsonObject profile(Content c, long now) {
        Gson gson = new Gson();
        long thisWeek = week(LocalDate.now().toEpochDay());
        JsonObject o = new JsonObject();
        o.addProperty("userName", username);
        o.addProperty("currentLesson", currentLesson);
        o.addProperty("currentCourse", course(c));
        o.add("info", info(now));
        o.addProperty("coin", coin);
        JsonObject lessonRates = new JsonObject(), unitRates = new JsonObject(), points = new JsonObject();
        for (JsonObject u : c.units.values()) {
            String uid = Content.str(u.getAsJsonObject("info"), "id");
            int sum = 0, n = 0;
            for (JsonObject l : c.lessons.values()) {
                if (!uid.equals(Content.str(l, "unitId")) || !l.has("_list")) continue;
                sum += lessonRate(l);
                n++;
            }
            if (sum > 0) unitRates.addProperty(uid, sum / n);
        }
        for (JsonObject l : c.lessons.values()) {
            int rate = lessonRate(l);
            if (rate > 0) lessonRates.addProperty(Content.str(l, "source"), rate);
        }
        for (String course : c.courses.keySet()) {
            int point = coursePoints.getOrDefault(course, 0), videoTotal = 0;
            for (String v : videosFinished.keySet()) {
                java.util.List<JsonObject> ls = c.lessonsOf.get("video:" + v);
                if (ls != null && course.equals(c.courseOf(ls.get(0)))) videoTotal++;
            }
            JsonObject p = new JsonObject();
            p.addProperty("currentPoint", point);
            p.addProperty("lastWeekPoint", weekPoints.getOrDefault(course + "@" + (thisWeek - 1), 0));
            p.addProperty("cureentWeekPoint", weekPoints.getOrDefault(course + "@" + thisWeek, 0));
            p.addProperty("videoTotal", videoTotal);
            p.addProperty("level", level(c, course, point));
            points.add(course, p);
        }
        o.add("unitRates", unitRates);
        o.add("lessonRates", lessonRates);
        o.add("coursePoints", points);
        o.add("videos", gson.toJsonTree(videos));
        o.add("paragraps", gson.toJsonTree(paragraps));
        o.add("exercises", gson.toJsonTree(exercises));
        o.add("pointLessonAtMoment", gson.toJsonTree(lessonPoints));
        o.add("videosFinished", gson.toJsonTree(videosFinished));
        o.add("paragrapsFinished", gson.toJsonTree(paragrapsFinished));
        o.add("exercisesFinished", gson.toJsonTree(exercisesFinished));
        o.add("lessonComments", new JsonObject());
        o.addProperty("videoTotal", videosFinished.size());
        o.addProperty("exerciseTotal", exercisesFinished.size());
        return o;
    }

    /** One row of a ranking (the app's RankProfile). */
    JsonObject rankRow(Content c, String course, int number) {
        long thisWeek = week(LocalDate.now().toEpochDay());
        int point = coursePoints.getOrDefault(course, 0), phonic = 0, word = 0, games = 0;
        for (String g : exercisesFinished.keySet()) {
            java.util.List<JsonObject> ls = c.lessonsOf.get("game:" + g);
            String list = ls == null ? "" : Content.str(ls.get(0), "_list");
            if (list.equals("phonic")) phonic++;
            if (list.equals("game_pk")) games++;
            JsonObject game = c.games.get(g);
            if (list.equals("voca") && game != null && game.has("game_question")) {
                word += game.getAsJsonArray("game_question").size();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("number", number);
        o.addProperty("userName", username);
        o.addProperty("name", firstName.isEmpty() ? username : firstName);
        o.addProperty("address", address);
        o.addProperty("avatar", avatar);
        o.addProperty("point", point);
        o.addProperty("courseId", course);
        o.addProperty("level", level(c, course, point));
        o.addProperty("currentWeekPoint", weekPoints.getOrDefault(course + "@" + thisWeek, 0));
        o.addProperty("lastWeekPoint", weekPoints.getOrDefault(course + "@" + (thisWeek - 1), 0));
        o.addProperty("exercise", exercisesFinished.size());
        o.addProperty("word", word);
        o.addProperty("sentence", paragrapsFinished.size());
        o.addProperty("video", videosFinished.size());
        o.addProperty("phonic", phonic);
        o.addProperty("game", games);
        return o;
    }
}
