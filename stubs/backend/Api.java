/*
 * Part of the local replacement for the app's backend (which can't be had): one handler per path the
 * app calls, answering with the fields and result codes its callers read. Handlers run one at a time
 * (BackendServer holds its lock). Paid access is never granted: no activation code is valid, orders
 * stay unpaid, and only a trial's own request gives days.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Req;

final class Api {
    interface Handler {
        Object handle(Req r);
    }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    final Map<String, Handler> routes = new HashMap<>();
    private final BackendServer s;
    private final Content c;

    Api(BackendServer server) {
        s = server;
        c = server.content;
        // start-up, sign-in and sign-up
        service("validateToken", this::validateToken);
        service("user/login", this::login);
        service("userrank", r -> c.root.get("ranks"));
        service("saveActionLog", r -> log(s.actionLogs, r, "action", "deviceid", "username"));
        service("saveLogUser", r -> log(s.deviceLogs, r, "username", "phonenumber", "manufacturer", "modelname", "modelcode", "ram",
                "formfactor", "chip", "screensize", "screesdensities", "abis", "sdkversion", "esversion", "iosversion", "location"));
        service("sendSkype", r -> log(s.callRequests, r, "phone", "parentname", "campaign"));
        service("user/addfirebasetoken", this::pushToken);
        service("user/forgetpass", this::forgetPass);
        service("user/create_try_phone", this::tryPhone);
        service("registerTrial", this::registerTrial);
        service("user/create", this::create);
        service("checkCode/app", r -> activation(r, 0));
        service("user/create_active", r -> activation(r, 1));
        service("user/active", r -> activation(r, 0));
        service("offlineChannel/createAccount", this::offlineAccount);
        service("create_userai", this::createUserAi);
        routes.put("/api/v1/authentication/get-otp", this::getOtp);
        routes.put("/api/v1/authentication/check-otp", this::checkOtp);
        routes.put("/api/v1/users/register/free-trial", this::freeTrial);
        // profile
        service("userinfonew", this::userInfo);
        service("user/update", this::update);
        service("user/uploads/avatarapp", this::avatar);
        service("checkconnectzalo", r -> o("resultCode", 1, "message", "Chưa liên kết Zalo"));
        service("checkconnectemail", r -> o("resultCode", auth(r).email.isEmpty() ? 1 : 0, "message", ""));
        service("user/checkvip", this::checkVip);
        // content
        service("courseslist", this::courses);
        service("courses-banner", r -> c.root.get("banner"));
        service("activities-suggest", r -> o("resultCode", 1, "data", c.root.get("suggestions")));
        service("sysdata", this::sysData);
        service("productappnew", this::units);
        service("teacherstatistic", this::teacher);
        service("lessoninfo", this::lessonInfo);
        service("exerciseinfo", this::exerciseInfo);
        service("getStickerTopicsData", r -> c.root.get("stickerTopics"));
        service("marketingpackage", r -> c.root.get("packages"));
        // results, rewards, settings
        service("videopoint", r -> point(r, "video", "videoid", "point"));
        service("paragraphpoint", r -> point(r, "paragrap", "paragrapid", "point"));
        service("upcoin", this::upCoin);
        service("coin", this::coin);
        service("loyalty/partStar", this::partStar);
        service("loyalty/getUserBalanceStarInfo", r -> o("resultCode", 1, "data", o("totalStarCanChangeGift", auth(r).stars)));
        service("userranked", this::ranked);
        service("getUserSetting", this::getSetting);
        service("updateUserSetting", this::updateSetting);
        service("notify/totalunread", this::unread);
        service("notify/getall", this::notifications);
        service("notify/markread", this::markRead);
        // orders and live classes
        service("user/register", this::order);
        service("orderPackage", this::orderCourse);
        routes.put("/api/liveClass/list", this::liveClasses);
        service("liveclass", r -> o("resultCode", 1, "message", "OK", "data", c.root.get("liveClassesOld")));
        service("answer_liveclass", this::answer);
    }

    private void service(String name, Handler h) {
        routes.put("/service/" + name, h);
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String digits(String phone) {
        return phone.replaceAll("\\D", "");
    }

    private static boolean validPhone(String phone) {
        return digits(phone).length() >= 9 && digits(phone).length() <= 11;
    }

    /** The account of the last valid token sent (header, form or query); else HTTP 401 "Token is not valid:". */
    private Account auth(Req r) {
        Account a = tokenAccount(r);
        if (a == null) throw new BackendServer.TokenError();
        return a;
    }

    private Account tokenAccount(Req r) {
        for (int i = r.tokens.size() - 1; i >= 0; i--) {
            Account a = s.tokens.get(r.tokens.get(i));
            if (a != null) return a;
        }
        return null;
    }

    private JsonObject log(JsonArray into, Req r, String... names) {
        JsonObject entry = o("time", now());
        for (String n : names) entry.addProperty(n, r.get(n));
        into.add(entry);
        return o("resultCode", 1, "message", "OK");
    }

    private static void courses(Account a, String csv) {
        for (String k : csv.split(",")) {
            if (!k.trim().isEmpty()) a.courses.add(k.trim());
        }
    }

    private static void trial(Account a, int days) {
        if (days > 0) {
            a.startTime = now();
            a.endTime = a.startTime + days * Account.DAY;
        }
    }

    private String issuePassword(Account a, String phone) {
        a.password = BackendServer.randomPassword();
        s.passwordsIssued.put(BackendServer.key(a.username), a.password);
        System.out.println("[SMS " + phone + "] Tài khoản " + a.username + ", mật khẩu: " + a.password);
        return a.password;
    }

    // ---- start-up, sign-in and sign-up ----

    private Object validateToken(Req r) {
        return tokenAccount(r) != null ? o("resultCode", 0, "message", "Token hợp lệ")
                : o("resultCode", 1, "message", "Phiên đăng nhập đã hết hạn");
    }

    private Object login(Req r) {
        Account a = s.find(r.get("username"));
        if (a == null || !a.password.equals(r.p.getOrDefault("password", ""))) {
            return o("resultCode", 1, "message", "Tên đăng nhập hoặc mật khẩu không đúng");
        }
        if (!r.get("deviceid").isEmpty()) a.deviceId = r.get("deviceid");
        JsonObject info = o("startTime", a.startTime > 0 ? String.valueOf(a.startTime) : "null",
                "endTime", a.endTime > 0 ? String.valueOf(a.endTime) : "null");
        if ("offline".equals(a.kind)) {
            return o("resultCode", 0, "access_token", "", "isOfflineChannel", 1, "token", a.offlineToken, "info", info,
                    "message", "Tài khoản của bạn cần được kích hoạt. Vui lòng nhập thông tin của con.");
        }
        return o("resultCode", 0, "access_token", s.login(a), "isOfflineChannel", 0, "info", info, "message", "Đăng nhập thành công");
    }

    private Object pushToken(Req r) {
        s.pushTokens.add(o("username", r.get("username"), "deviceid", r.get("deviceid"), "deviceos", r.get("deviceos"),
                "token", r.tokens.isEmpty() ? "" : r.tokens.get(0), "time", now()));
        return o("resultCode", 1, "message", "OK");
    }

    private Object forgetPass(Req r) {
        Account a = s.find(r.get("username"));
        if (a == null) return o("resultCode", 1, "message", "Tài khoản không tồn tại");
        if (a.phone.isEmpty() || !digits(a.phone).equals(digits(r.get("phone")))) {
            return o("resultCode", 2, "message", "Số điện thoại không đúng");
        }
        String day = BackendServer.key(a.username) + "@" + LocalDate.now();
        if (s.forgetCount.getOrDefault(day, 0) >= 3) return o("resultCode", 3, "message", "Bạn đã lấy lại mật khẩu quá số lần trong ngày");
        s.forgetCount.merge(day, 1, Integer::sum);
        issuePassword(a, a.phone);
        return o("resultCode", 0, "message", "Mật khẩu mới đã được gửi tới số điện thoại của bạn");
    }

    private Object tryPhone(Req r) {
        String user = r.get("phone").isEmpty() ? r.get("device_id") : r.get("phone");
        if (user.isEmpty()) return o("resultCode", 1, "message", "Thiếu thông tin thiết bị");
        Account a = s.find(user);
        if (a != null && !"trial".equals(a.kind)) return o("resultCode", 1, "message", "Số điện thoại đã được đăng ký");
        if (a == null) {
            a = s.newAccount(user, BackendServer.randomPassword(), "trial");
            a.firstName = r.get("first_name");
            a.parentName = r.get("parent_name");
            a.phone = r.get("phone");
            a.deviceId = r.get("device_id");
            courses(a, r.get("course_id"));
            trial(a, r.num("days", 0));
        }
        return o("resultCode", 0, "access_token", s.login(a), "message", "Đăng ký học thử thành công");
    }

    private Object registerTrial(Req r) {
        String phone = r.get("phone");
        if (!validPhone(phone)) return o("resultCode", 2, "message", "Số điện thoại không hợp lệ");
        if (s.find(phone) != null) return o("resultCode", 2, "message", "Số điện thoại đã được đăng ký");
        Account a = s.newAccount(phone, "", "trial");
        a.parentName = r.get("parentname");
        a.phone = phone;
        a.grade = r.get("classkid");
        a.deviceId = r.get("deviceid");
        trial(a, r.num("days", 0));
        issuePassword(a, phone);
        return o("resultCode", 1, "access_token", s.login(a),
                "message", "Đăng ký thành công! Mật khẩu đã được gửi tới số điện thoại của bạn.");
    }

    private Object create(Req r) {
        String user = r.get("username"), pass = r.p.getOrDefault("password", "");
        if (!user.matches("[a-zA-Z0-9_.-]{4,30}")) return o("resultCode", 1, "message", "Tên đăng nhập không hợp lệ");
        if (pass.length() < 6) return o("resultCode", 1, "message", "Mật khẩu phải có ít nhất 6 ký tự");
        if (!validPhone(r.get("phone"))) return o("resultCode", 1, "message", "Số điện thoại không hợp lệ");
        if (s.find(user) != null) return o("resultCode", 1, "message", "Tên đăng nhập đã tồn tại");
        Account a = s.newAccount(user, pass, "account");
        a.phone = r.get("phone");
        return o("resultCode", 0, "access_token", s.login(a), "message", "Đăng ký thành công");
    }

    /** No activation code is valid: none is ever made. */
    private Object activation(Req r, int refused) {
        s.activations.add(o("code", r.get("code"), "username", r.get("username"), "path", r.path, "time", now()));
        String text = r.get("code").isEmpty() ? "Bạn chưa nhập mã kích hoạt" : "Mã kích hoạt không hợp lệ";
        return o("resultCode", refused, "message", text, "notify", text);
    }

    private Object offlineAccount(Req r) {
        Account a = s.find(r.get("username"));
        if (a == null || !"offline".equals(a.kind) || !r.tokens.contains(a.offlineToken)) {
            return o("resultCode", 1, "message", "Thông tin tài khoản không hợp lệ");
        }
        if (r.get("full_name").isEmpty() || !validPhone(r.get("phone"))) {
            return o("resultCode", 1, "message", "Vui lòng nhập đầy đủ tên của con và số điện thoại");
        }
        a.kind = "account";
        a.offlineToken = null;
        a.firstName = r.get("full_name");
        a.grade = r.get("class_name");
        a.phone = r.get("phone");
        courses(a, r.get("types"));
        issuePassword(a, a.phone);
        return o("resultCode", 0, "access_token", s.login(a), "username", a.username, "password", a.password,
                "message", "Tạo tài khoản thành công");
    }

    private Object createUserAi(Req r) {
        String phone = r.get("phone");
        if (r.get("name").isEmpty() || !validPhone(phone)) {
            return o("resultCode", 2, "message", "Vui lòng nhập tên của con và số điện thoại hợp lệ");
        }
        Account a = s.find("ai" + digits(phone));
        int code = 1;
        if (a == null) {
            a = s.newAccount("ai" + digits(phone), BackendServer.randomPassword(), "ai");
            a.firstName = r.get("name");
            a.phone = phone;
            code = 0;
        }
        courses(a, r.get("course_id"));
        JsonObject ex = c.root.getAsJsonObject("aiExercises");
        JsonElement id = ex.has(r.get("course_id")) ? ex.get(r.get("course_id")) : ex.entrySet().iterator().next().getValue();
        return o("resultCode", code, "user", o("userName", a.username), "access_token", s.login(a),
                "exerciseid", id.getAsInt(), "message", "OK");
    }

    private Object getOtp(Req r) {
        String phone = digits(r.get("phone"));
        if (!validPhone(phone)) return o("resultCode", 0, "message", "Số điện thoại không hợp lệ");
        String otp = String.format("%06d", BackendServer.RANDOM.nextInt(1_000_000));
        s.otps.put(phone, new String[]{otp, String.valueOf(now() + 5 * 60_000), "0"});
        System.out.println("[SMS " + phone + "] Mã OTP của bạn là " + otp);
        return o("resultCode", 1, "message", "Mã OTP đã được gửi tới số điện thoại của bạn");
    }

    private Object checkOtp(Req r) {
        String[] otp = s.otps.get(digits(r.get("phone")));
        boolean ok = otp != null && otp[0].equals(r.get("otp")) && Long.parseLong(otp[1]) > now();
        if (ok) {
            otp[1] = "0";
            otp[2] = String.valueOf(now() + 10 * 60_000);
        }
        return o("resultCode", 1, "data", o("isVerify", ok), "message", ok ? "Xác thực thành công" : "Mã OTP không đúng");
    }

    private Object freeTrial(Req r) {
        String phone = r.get("phone");
        String[] otp = s.otps.get(digits(phone));
        if (otp == null || Long.parseLong(otp[2]) < now()) return o("resultCode", 0, "message", "Số điện thoại chưa được xác thực");
        if (s.find(phone) != null) return o("resultCode", 2, "message", "Số điện thoại đã được đăng ký");
        otp[2] = "0";
        Account a = s.newAccount(phone, "", "trial");
        a.parentName = r.get("parent_name");
        a.firstName = r.get("first_name");
        a.phone = phone;
        a.grade = r.get("grade");
        a.deviceId = r.get("device_id");
        courses(a, r.get("product_type"));
        trial(a, r.num("days", 0));
        String password = issuePassword(a, phone);
        return o("resultCode", 1, "message", "Đăng ký học thử thành công",
                "data", o("access_token", s.login(a), "info", o("username", a.username, "password", password)));
    }

    // ---- profile ----

    private Object userInfo(Req r) {
        Account me = auth(r);
        Account a = r.get("username").isEmpty() ? me : s.find(r.get("username"));
        return a == null ? o("resultCode", 1, "message", "Tài khoản không tồn tại") : a.profile(c, now());
    }

    private Object update(Req r) {
        Account a = auth(r);
        if (r.p.containsKey("email")) {
            if (!r.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return o("resultCode", 1, "message", "Email không hợp lệ");
            a.email = r.get("email");
            return o("resultCode", 0, "message", "Cập nhật email thành công");
        }
        String birthday = "";
        if (!r.get("birthday").isEmpty()) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
                f.setLenient(false);
                birthday = String.valueOf(f.parse(r.get("birthday")).getTime());
            } catch (ParseException e) {
                return o("resultCode", 1, "message", "Ngày sinh không hợp lệ");
            }
        }
        if (!r.get("phone").isEmpty() && !validPhone(r.get("phone"))) return o("resultCode", 1, "message", "Số điện thoại không hợp lệ");
        if (r.p.containsKey("parentname")) a.parentName = r.get("parentname");
        if (r.p.containsKey("address")) a.address = r.get("address");
        if (r.p.containsKey("firstname")) a.firstName = r.get("firstname");
        if (r.p.containsKey("birthday")) a.birthday = birthday;
        if (r.p.containsKey("parentgender")) a.parentGender = r.get("parentgender");
        if (r.p.containsKey("gender")) a.gender = r.get("gender");
        if (r.p.containsKey("phone")) a.phone = r.get("phone");
        if (r.p.containsKey("school")) a.school = r.get("school");
        return o("resultCode", 0, "message", "Cập nhật thông tin thành công");
    }

    private Object avatar(Req r) {
        Account a = auth(r);
        byte[] image = r.files.get("avatar");
        if (image == null || image.length == 0 || image.length > 6 * 1024 * 1024) return o("resultCode", 0, "message", "Ảnh không hợp lệ");
        s.avatars.put(BackendServer.key(a.username), image);
        a.avatar = r.base + "/uploads/avatar/" + URLEncoder.encode(a.username, StandardCharsets.UTF_8) + "?v=" + now();
        return o("resultCode", 1, "url", a.avatar, "message", "Cập nhật ảnh đại diện thành công");
    }

    /** Days left from the account's own access window; unlock = the account registered for that course. */
    private Object checkVip(Req r) {
        Account a = auth(r);
        return o("resultCode", 0, "dayVip", a.dayVip(now()), "isPremiumUser", false,
                "unlock", r.get("course").isEmpty() || a.courses.contains(r.get("course")), "message", "");
    }

    // ---- content ----

    private Object courses(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject course : c.courses.values()) {
            JsonObject x = course.deepCopy();
            int learning = 0;
            for (Account a : s.accounts.values()) {
                if (x.get("id").getAsString().equals(a.course(c))) learning++;
            }
            x.addProperty("totalUserLearning", String.valueOf(learning));
            out.add(x);
        }
        return out;
    }

    private Object sysData(Req r) {
        JsonObject total = new JsonObject(), unitInfos = new JsonObject();
        for (JsonObject l : c.lessons.values()) {
            total.addProperty(Content.str(l, "source"), 100.0 * Content.elements(l).size());
        }
        for (String unit : c.units.keySet()) {
            JsonObject lessons = new JsonObject();
            for (JsonObject l : c.lessons.values()) {
                if (unit.equals(Content.str(l, "unitId"))) lessons.add(Content.str(l, "source"), o("type", l.get("type")));
            }
            unitInfos.add(unit, o("lessons", lessons));
        }
        return o("lesson2TotalPoint", total, "unitInfos", unitInfos);
    }

    private Object units(Req r) {
        JsonObject data = new JsonObject();
        for (String course : c.courses.keySet()) data.add(course, c.courseItems(course));
        return o("errorCode", 1, "message", "OK", "data", data);
    }

    private Object teacher(Req r) {
        JsonObject t = c.teachers.get(r.get("teacherid"));
        if (t == null) return o("resultCode", 1, "message", "Không tìm thấy giáo viên");
        int videos = 0, paragraps = 0, games = 0, audios = 0, phonics = 0, words = 0;
        for (JsonObject l : c.lessons.values()) {
            JsonObject unit = c.units.get(Content.str(l, "unitId"));
            if (unit == null || !r.get("teacherid").equals(Content.str(unit, "teacherId"))) continue;
            for (String e : Content.elements(l)) {
                if (e.startsWith("video:")) videos++;
                else if (e.startsWith("paragrap:")) paragraps++;
                else {
                    games++;
                    JsonObject g = c.games.get(e.substring(5));
                    if (g != null && g.has("game_question")) words += g.getAsJsonArray("game_question").size();
                }
            }
            if (l.has("_audioInfos")) audios += l.getAsJsonArray("_audioInfos").size();
            if ("phonic".equals(Content.str(l, "_list"))) phonics++;
        }
        return o("info", t, "videoTotal", videos, "paragrapTotal", paragraps, "exerciseTotal", games,
                "sentenceTotal", audios, "phonicTotal", phonics, "wordsTotal", words);
    }

    private Object lessonInfo(Req r) {
        JsonObject l = c.lesson(r.get("id"));
        if (l == null) return o("errorCode", 0, "message", "Không tìm thấy bài học");
        JsonObject d = o("id", l.get("id"), "course", c.courses.get(c.courseOf(l)));
        JsonObject unit = c.units.get(Content.str(l, "unitId"));
        if (unit != null) d.add("unit", c.unit(unit));
        d.add("lesson", Content.pub(l));
        d.add("game", c.games(Content.str(l, "gameId")));
        JsonObject video = c.videos.get(Content.str(l, "videoId"));
        if (video != null) d.add("video", video);
        d.add("sentences", c.list(c.sentences, l, "_sentences"));
        d.add("childs", c.list(c.lessons, l, "_childs"));
        d.add("audioInfos", c.list(c.audios, l, "_audioInfos"));
        for (JsonElement topic : c.root.getAsJsonArray("stickerTopics")) {
            for (JsonElement st : topic.getAsJsonObject().getAsJsonArray("stickers")) {
                if (Content.str(l, "source").equals(Content.str(st.getAsJsonObject(), "lessonSource"))) d.add("sticker", st);
            }
        }
        return o("errorCode", 1, "message", "OK", "data", d);
    }

    private Object exerciseInfo(Req r) {
        JsonArray words = new JsonArray();
        for (String id : r.get("exerciseid").split(",")) {
            JsonObject g = c.games.get(id.trim());
            if (g != null && g.has("game_question")) words.addAll(g.getAsJsonArray("game_question"));
        }
        return o("resultCode", 1, "data", o("game_question", BackendServer.GSON.toJson(words)));
    }

    // ---- results, rewards, settings ----

    private Object point(Req r, String kind, String idName, String pointName) {
        Account a = auth(r);
        if (r.get(idName).isEmpty()) return o("resultCode", 0, "message", "Thiếu mã bài");
        a.record(c, kind, r.get(idName), Math.max(0, Math.min(100, r.num(pointName, 0))), now());
        return o("resultCode", 1, "message", "OK");
    }

    /** Records the score and, when it beats the best one rewarded before, opens a coin grant the app claims with "coin". */
    private Object upCoin(Req r) {
        Account a = auth(r);
        String type = r.get("type"), kind = type.equals("video") ? "video" : type.startsWith("paragrap") ? "paragrap" : "game";
        int point = Math.max(0, Math.min(100, r.num("coin", 0)));
        if (r.get("id").isEmpty()) return o("resultCode", 0, "coin", -1, "message", "Thiếu mã bài");
        a.record(c, kind, r.get("id"), point, now());
        String key = kind + ":" + r.get("id");
        int gained = point - a.coinBest.getOrDefault(key, 0);
        if (gained <= 0) return o("resultCode", 1, "coin", -1, "message", "OK");
        a.coinBest.put(key, point);
        int grant = s.nextGrant++;
        s.coinGrants.put(grant, new Object[]{a.username, gained, false});
        return o("resultCode", 1, "coin", grant, "message", "OK");
    }

    private Object coin(Req r) {
        Account a = auth(r);
        Object[] g = s.coinGrants.get(r.num("coinid", -1));
        if (g == null || !a.username.equals(g[0]) || (Boolean) g[2]) {
            return o("resultCode", 0, "coin", a.coin, "message", "Phần thưởng không hợp lệ");
        }
        g[2] = true;
        a.coin += (Integer) g[1];
        return o("resultCode", 1, "coin", a.coin, "message", "Nhận xu thành công");
    }

    /** One star per part, first time; the first part of a day counts towards 3 learning days a week. */
    private Object partStar(Req r) {
        Account a = auth(r);
        String part = r.get("partid");
        if (part.isEmpty() || !a.starredParts.add(part)) {
            return o("resultCode", 1, "data", o("bonusType", 0, "numberStar", String.valueOf(a.stars)));
        }
        a.stars++;
        long today = LocalDate.now().toEpochDay();
        boolean firstToday = a.learnDays.add(today);
        int days = 0;
        for (long d : a.learnDays) {
            if (Account.week(d) == Account.week(today)) days++;
        }
        int bonus = firstToday ? (days >= 3 ? 5 : 6) : a.exercises.getOrDefault(part, 0) >= 100 ? 3 : 1;
        return o("resultCode", 1, "data", o("bonusType", bonus, "numberStar", String.valueOf(a.stars),
                "processLearnInWeek", Math.min(days, 3), "fistLearnInWeek", days == 1));
    }

    private Object ranked(Req r) {
        String course = r.get("course");
        int level = r.num("level", 1);
        List<Account> list = new ArrayList<>();
        for (Account a : s.accounts.values()) {
            int p = a.coursePoints.getOrDefault(course, 0);
            if (!"offline".equals(a.kind) && (p > 0 || course.equals(a.course(c))) && Account.level(c, course, p) == level) list.add(a);
        }
        list.sort((x, y) -> y.coursePoints.getOrDefault(course, 0) - x.coursePoints.getOrDefault(course, 0));
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            if (i < 50 || BackendServer.key(list.get(i).username).equals(BackendServer.key(r.get("username")))) {
                out.add(list.get(i).rankRow(c, course, i + 1));
            }
        }
        return out;
    }

    private Object getSetting(Req r) {
        String value = auth(r).settings.get(r.get("hash") + "|" + r.get("key"));
        return value == null ? o("resultCode", 0, "message", "Chưa có dữ liệu")
                : o("resultCode", 1, "data", JsonParser.parseString(value), "message", "OK");
    }

    private Object updateSetting(Req r) {
        Account a = auth(r);
        try {
            JsonElement value = JsonParser.parseString(r.get("value"));
            if (!value.isJsonObject() || r.get("hash").isEmpty()) throw new IllegalArgumentException();
            a.settings.put(r.get("hash") + "|" + r.get("key"), value.toString());
            return o("resultCode", 1, "message", "OK");
        } catch (RuntimeException e) {
            return o("resultCode", 0, "message", "Dữ liệu không hợp lệ");
        }
    }

    private Object unread(Req r) {
        Account a = auth(r);
        int n = 0;
        for (JsonElement e : c.root.getAsJsonArray("notifications")) {
            if (!a.readNotifications.contains(Content.str(e.getAsJsonObject(), "id"))) n++;
        }
        return o("resultCode", 1, "data", n);
    }

    private Object notifications(Req r) {
        Account a = auth(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : c.root.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("unread", !a.readNotifications.contains(Content.str(n, "id")));
            out.add(n);
        }
        return out;
    }

    private Object markRead(Req r) {
        Account a = auth(r);
        for (JsonElement e : c.root.getAsJsonArray("notifications")) {
            if (Content.str(e.getAsJsonObject(), "id").equals(r.get("id"))) {
                a.readNotifications.add(r.get("id"));
                return o("resultCode", 1, "message", "OK");
            }
        }
        return o("resultCode", 0, "message", "Không tìm thấy thông báo");
    }

    // ---- orders and live classes ----

    /** Records an order for a package; it stays unpaid (no payment exists here). */
    private Object order(Req r) {
        JsonObject pkg = null;
        for (JsonElement e : c.root.getAsJsonArray("packages")) {
            if (Content.str(e.getAsJsonObject(), "id").equals(r.get("packageid"))) pkg = e.getAsJsonObject();
        }
        if (pkg == null) return o("resultCode", 1, "message", "Gói học không tồn tại");
        if (r.get("name").isEmpty() || !validPhone(r.get("phone"))) {
            return o("resultCode", 1, "message", "Vui lòng nhập họ tên và số điện thoại hợp lệ");
        }
        Account a = tokenAccount(r);
        s.orders.add(o("kind", "package", "packageId", pkg.get("id"), "packageName", pkg.get("name"), "price", pkg.get("price"),
                "name", r.get("name"), "phone", r.get("phone"), "address", r.get("address"), "promotion", r.get("type"),
                "username", a == null ? "" : a.username, "paid", false, "time", now()));
        System.out.println("[ORDER] " + r.get("name") + " " + r.get("phone") + ": " + Content.str(pkg, "name") + " (unpaid)");
        return o("resultCode", 0, "message", "Đặt hàng thành công");
    }

    private Object orderCourse(Req r) {
        Account a = auth(r);
        s.orders.add(o("kind", "course", "username", a.username, "userId", r.get("userid"), "phone", r.get("phone"),
                "address", r.get("address"), "paid", false, "time", now()));
        return o("resultCode", 1, "message", "Đăng ký thành công");
    }

    /** Live classes of a course, times made from their day offsets, status from the clock. */
    private Object liveClasses(Req r) {
        JsonArray out = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement e : c.root.getAsJsonArray("liveClasses")) {
            JsonObject x = e.getAsJsonObject().deepCopy();
            if (!r.get("course").isEmpty() && !r.get("course").equals(Content.str(x, "course"))) continue;
            LocalDateTime[] t = new LocalDateTime[4];
            String[] keys = {"start_time_1st", "end_time_1st", "start_time_2nd", "end_time_2nd"};
            for (int i = 0; i < 4; i++) {
                String v = Content.str(x, keys[i]);
                t[i] = v.matches("[+-]\\d+ .*") ? LocalDate.now().plusDays(Integer.parseInt(v.substring(0, v.indexOf(' ')).replace("+", "")))
                        .atTime(java.time.LocalTime.parse(v.substring(v.indexOf(' ') + 1))) : LocalDateTime.parse(v, TIME);
                x.addProperty(keys[i], TIME.format(t[i]));
            }
            int index = now.isAfter(t[1]) ? 2 : 1;
            LocalDateTime start = t[index == 1 ? 0 : 2], end = t[index == 1 ? 1 : 3];
            int status = now.isBefore(start) ? 0 : now.isAfter(end) ? 2 : 1;
            x.addProperty("status", status);
            x.addProperty("live_index", index);
            x.addProperty("current_time", TIME.format(now));
            long playing = status == 1 ? (now.atZone(ZoneId.systemDefault()).toEpochSecond() - start.atZone(ZoneId.systemDefault()).toEpochSecond()) : 0;
            x.addProperty("playingTime", String.valueOf(playing));
            out.add(x);
        }
        return o("resultCode", 1, "message", "OK", "data", out);
    }

    /** Stores a user's answers to a live class; a second answer to the same class is refused. */
    private Object answer(Req r) {
        Account a = auth(r);
        String id = r.get("liveclassid");
        boolean exists = false;
        for (String list : new String[]{"liveClassesOld", "liveClasses"}) {
            for (JsonElement e : c.root.getAsJsonArray(list)) exists |= Content.str(e.getAsJsonObject(), "id").equals(id);
        }
        if (!exists) return o("resultCode", 0, "message", "Buổi học không tồn tại");
        if (r.get("answer1").isEmpty() || r.get("answer2").isEmpty()) return o("resultCode", 0, "message", "Con hãy trả lời cả hai câu hỏi nhé");
        String key = id + "|" + a.username;
        if (s.liveAnswers.containsKey(key)) return o("resultCode", 0, "message", "Con đã gửi câu trả lời cho buổi học này rồi");
        s.liveAnswers.put(key, o("liveclassid", id, "username", a.username, "answer1", r.get("answer1"), "answer2", r.get("answer2"), "time", now()));
        return o("resultCode", 1, "message", "Cảm ơn con đã gửi câu trả lời!");
    }
}
