/*
 * Holds one learner's progress record, filled from and written to JSON through Gson field names.
 * It tracks the best score per video, paragraph and exercise key, a running score sum per lesson,
 * running and weekly totals per course, first-completion timestamps, completion percentages per
 * lesson and unit, and the current course and lesson. Each update method compares the new score
 * with the stored best. Only a higher score is stored, and the difference is added to the lesson
 * sum and the course totals. Most update methods then, on an item's first completion, raise the
 * lesson percentage and record the time, and finally mark the course and lesson as current. The
 * read-only getters return 0 for missing maps or keys. The update methods read the maps directly,
 * so those maps must already exist.
 */
package com.rallefen.app.english.kid.entity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.rallefen.app.english.kid.utils.Preferences;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserProfile {

    /**
     * lessonRates        // % học xong bài học
     * pointLessonAtMoment // số sao mỗi bài học hiện tại
     * coursePoints  map pointer, số sao tích luỹ, số sao trong tuần
     * videos          map key : - id video, của phim hoạt hình/ hội thoại/ video bổ sung/  numberpoint
     * paragraps       map key : - id truyết / numberpoint
     * exercises       map key : - id game /bài tập/ numberpoint
     * videosFinished          map key : phim hoạt hình/ hội thoại/ video bổ sung/
     * paragrapsFinished       map key : truyết
     * exercisesFinished       map key : bài tập vận dụng/game
     * lessonComments       map comment
     */

    @SerializedName("userName")
    private String userName;
    @SerializedName("currentLesson")
    private String currentLesson;
    @SerializedName("currentCourse")
    private String currentCourse;
    @SerializedName("info")
    private UserInfo info;
    @SerializedName("coin")
    private int coin;
    /**
     * Keyed by unit id as a string. updateVideoPoint and updateParaPoint overwrite the value with
     * 6, while updateGamePoint and updateGamePoint2 add 6 to it.
     */
    @SerializedName("unitRates")
    private HashMap<String, Integer> unitRates;// lesson rate of unit order mode
    /**
     * Keyed by lesson source. Each first completion of an item adds 25, or an equal share of 100
     * in updateGamePoint2 and updateGamePoint3. The sum is not capped, so a fifth 25-point
     * completion gives 125.
     */
    @SerializedName("lessonRates")
    private HashMap<String, Integer> lessonRates; // lesson rate
    /**
     * Keyed by course id turned into a string with + "". The update methods need an entry for the
     * course before they can raise its totals.
     */
    @SerializedName("coursePoints")
    private HashMap<String, CoursePoint> coursePoints;
    /**
     * Best score per video key. The update methods only ever raise it, so the lesson and course
     * sums stay equal to the sum of the stored bests plus whatever they started with.
     */
    @SerializedName("videos")
    private HashMap<String, Integer> videos;
    @SerializedName("paragraps")
    private HashMap<String, Integer> paragraps;
    @SerializedName("exercises")
    private HashMap<String, Integer> exercises;
    /**
     * Per lesson source, the sum of the best item scores, kept up to date by adding deltas rather
     * than by recounting.
     */
    @SerializedName("pointLessonAtMoment")
    private HashMap<String, Integer> pointLessonAtMoment;// các key trong map này sẽ dùng vẽ ra màn hình sao
    /**
     * The presence of a key marks the item as completed; the value is the System.currentTimeMillis
     * of its first completion and is never overwritten.
     */
    @SerializedName("videosFinished")
    private HashMap<String, Long> videosFinished;
    @SerializedName("paragrapsFinished")
    private HashMap<String, Long> paragrapsFinished;
    @SerializedName("exercisesFinished")
    private HashMap<String, Long> exercisesFinished;
    @SerializedName("lessonComments")
    private HashMap<String, String> lessonComments;
    /**
     * Counts first video completions from updateVideoPoint and updateVideoPointPresentation.
     * updateVideoPoint2 never changes it.
     */
    @SerializedName("videoTotal")
    private int videoTotal;
    /**
     * Counts first exercise completions from every game update method.
     */
    @SerializedName("exerciseTotal")
    private int exerciseTotal;

    public HashMap<String, Integer> getExercises() {
        return exercises;
    }

    public HashMap<String, Integer> getPointLessonAtMoment() {
        return pointLessonAtMoment;
    }

    public String getUserName() {
        return userName;
    }

    public void setCurrentLesson(String currentLesson) {
        this.currentLesson = currentLesson;
    }

    public String getCurrentCourse() {
        return currentCourse;
    }

    public void setCurrentCourse(String currentCourse) {
        this.currentCourse = currentCourse;
    }

    public UserInfo getInfo() {
        System.out.println("infffffo: "+info);
        return info;
    }

    /**
     * Looks only at the length of the subscription, not at the current time. Both strings are
     * parsed as epoch milliseconds, so text that is not a number throws NumberFormatException out
     * of this method.
     */
    public boolean isVipUser() {
        if (getInfo() != null) {
            String start = getInfo().getStartTime();
            String end = getInfo().getEndTime();
            if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
                return false;
            }
            long startTime = Long.parseLong(start);
            long endTime = Long.parseLong(end);
            // 3600000 * 24 is 86,400,000 ms per day and fits in an int. Integer division keeps
            // whole days, so a 90-day-23-hour span gives 90, which is not more than 90 and so not
            // VIP, while exactly 91 days gives true.
            long s = (endTime - startTime) / (3600000 * 24);
            return s > 90;
        } else {
            return false;
        }
    }

    public HashMap<String, Long> getExercisesFinished() {
        return exercisesFinished;
    }

    /**
     * Most recent exercise completion time, or 0 when none is recorded.
     */
    public long getLatestTimeValue() {
        return getLatestTimeValue(exercisesFinished);
    }

    /**
     * Sorts the entries by timestamp in descending order and takes the first, which gives the
     * maximum. For example, {a:100, b:300} returns 300. An empty map (IndexOutOfBoundsException),
     * a null map, or a null value (NullPointerException) is caught by the Throwable handler, and 0
     * is returned.
     */
    public long getLatestTimeValue(Map<String, Long> map) {
        try {
            Set<Map.Entry<String, Long>> set = map.entrySet();
            List<Map.Entry<String, Long>> list = new ArrayList<Map.Entry<String, Long>>(set);
            //sort in descending order
            Collections.sort(list, new Comparator<Map.Entry<String, Long>>() {
                @Override
                public int compare(Map.Entry<String, Long> m1, Map.Entry<String, Long> m2) {
                    return (m2.getValue()).compareTo(m1.getValue());
                }
            });

            return list.get(0).getValue();
        } catch (Throwable e) {
            return 0L;
        }
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }

    public HashMap<String, CoursePoint> getCoursePoints() {
        return coursePoints;
    }

    /**
     * Returns 0 when the map is missing or has no entry, so callers cannot tell "never started"
     * from a stored 0.
     */
    public int getUnitRate(String unitId) {
        if (unitRates == null || unitRates.get(unitId) == null)
            return 0;
        return unitRates.get(unitId);
    }

    public int getLessonRate(String src) {
        if (lessonRates == null || lessonRates.get(src) == null)
            return 0;
        return lessonRates.get(src);
    }

    public HashMap<String, Integer> getLessonRates() {
        return lessonRates;
    }

    /**
     * Current score sum for a lesson source, 0 if none is recorded.
     */
    public int getLessonPoint(String src) {
        if (pointLessonAtMoment == null || pointLessonAtMoment.get(src) == null)
            return 0;

        return pointLessonAtMoment.get(src);
    }

    /**
     * Best stored score for a paragraph key, 0 if absent. The video and exercise getters below
     * work the same way.
     */
    public int getParagrapsRate(String key) {
        if (paragraps == null || paragraps.get(key) == null)
            return 0;

        return paragraps.get(key);
    }

    public int getVideoRate(String key) {
        if (videos == null || videos.get(key) == null)
            return 0;

        return videos.get(key);
    }

    public int getExerciseRate(String key) {
        if (exercises == null || exercises.get(key) == null)
            return 0;

        return exercises.get(key);
    }

    /**
     * A zero or negative remaining-day count from info is shown as 0. For example, 120 coins and 5
     * days give "120 Đồng RALLEFEN | Còn 5 ngày VIP".
     */
    public String getCoinText() {
        int remain = 0;
        if (getInfo() != null && getInfo().getRemainVipDay() > 0) {
            remain = getInfo().getRemainVipDay();
        }
        return coin + " Đồng RALLEFEN | Còn " + remain + " ngày VIP";
    }

    /**
     * Uses the caller's day count as is, so a negative value is printed unchanged.
     */
    public String getCoinText(int remainVipDate) {

        return coin + " Đồng RALLEFEN | Còn " + remainVipDate + " ngày VIP";
    }

    public String getCurrentLesson() {
        return currentLesson;
    }

    /**
     * Returns a String, not a number. It returns "0" when no course is current or the course has
     * no entry. A non-empty currentCourse with a null coursePoints map throws
     * NullPointerException. The two weekly getters below follow the same lookup.
     */
    public String getCurrentPoint() {
        if (currentCourse == null || currentCourse.equalsIgnoreCase("")) {
            return "0";
        }

        CoursePoint coursePoint = coursePoints.get(currentCourse);
        if (coursePoint != null) {
            return coursePoint.getCurrentPoint() + "";
        } else {
            return "0";
        }
    }

    public String getCurrentWeekPoint() {
        if (currentCourse == null || currentCourse.equalsIgnoreCase("")) {
            return "0";
        }

        CoursePoint coursePoint = coursePoints.get(currentCourse);
        if (coursePoint != null) {
            return coursePoint.getCureentWeekPoint() + "";
        } else {
            return "0";
        }
    }

    public String getLastWeekPoint() {
        if (currentCourse == null || currentCourse.equalsIgnoreCase("")) {
            return "0";
        }

        CoursePoint coursePoint = coursePoints.get(currentCourse);
        if (coursePoint != null) {
            return coursePoint.getLastWeekPoint() + "";
        } else {
            return "0";
        }
    }

    /**
     * Uses the first name when it is non-empty; otherwise it falls back to userName, which may
     * itself be null.
     */
    public String getDisplayName() {
        if (info != null && info.getFirstName() != null && !info.getFirstName().equalsIgnoreCase("")) {
            return info.getFirstName();
        }
        return getUserName();
    }

    // video phim
    // hoi thoai
    public void updateVideoPoint(LessionDetail detail, String key, int point) {
        System.out.println("lesson detail: "+detail);
        System.out.println("lesson detail get unit: "+detail.getUnit());
        // A detail with no unit takes the presentation path, which keys the course by
        // getCourseItem().getId() instead of the unit's course id.
        if (detail.getUnit() == null) {
            updateVideoPointPresentation(detail, key, point);
            return;
        }

        int oldPoint = 0;
        if (videos.get(key) != null) {
            oldPoint = videos.get(key);
        }
        int pointCurrentLesson = pointLessonAtMoment.get(detail.getLesson().getSource()) != null ?
                pointLessonAtMoment.get(detail.getLesson().getSource()) : 0;
        int courseCurrentPoint = 0;
        int courseCurrentWeekPoint = 0;
        if (detail.getUnit() != null && coursePoints.get(detail.getUnit().getInfo().getCourseId() + "") != null) {
            courseCurrentPoint = coursePoints.get(detail.getUnit().getInfo().getCourseId() + "").getCurrentPoint();
            courseCurrentWeekPoint = coursePoints.get(detail.getUnit().getInfo().getCourseId() + "").getCureentWeekPoint();
        }

        // True once the video has a completion timestamp. The first-completion block below depends
        // only on this flag, not on whether the score went up.
        boolean canTichDiem = videosFinished.get(key) != null;

        // Only a higher score counts, and its difference is added everywhere. For example, old 2,
        // new 3, lesson sum 7 and course total 40 give a stored best of 3, a lesson sum of 8 and a
        // course total of 41. An equal or lower score changes none of these.
        if (oldPoint < point) {
            videos.put(key, point);
            pointLessonAtMoment.put(detail.getLesson().getSource(),
                    pointCurrentLesson - oldPoint + point);
            // Needs an existing CoursePoint for the course. Without one, get returns null and this
            // line throws after videos and pointLessonAtMoment have already been written.
            coursePoints.get(detail.getUnit().getInfo().getCourseId() + "")
                    .setCurrentPoint(courseCurrentPoint - oldPoint + point);
            coursePoints.get(detail.getUnit().getInfo().getCourseId() + "")
                    .setCureentWeekPoint(courseCurrentWeekPoint - oldPoint + point);
        }

        if (!canTichDiem) {

            // When the unit already has a rate, that value replaces the lesson's own rate as the
            // base. For example, lesson 50 and unit 6 give a new lesson rate of 6 + 25 = 31.
            int rate = 0;
            if (lessonRates.get(detail.getLesson().getSource()) != null) {
                rate = lessonRates.get(detail.getLesson().getSource());
            }
            if (unitRates.get(detail.getUnit().getInfo().getId()) != null) {
                rate = unitRates.get(detail.getUnit().getInfo().getId());
            }

            lessonRates.put(detail.getLesson().getSource(), rate + 25);
            // Overwrites the unit rate with 6 rather than adding to it.
            unitRates.put(detail.getUnit().getInfo().getId() + "", 6);
            videoTotal++;
            videosFinished.put(key, System.currentTimeMillis());
        }

        // The course id string is built the same way as the coursePoints keys above, so
        // getCurrentPoint later finds the same entry.
        updateCurrentCourse(detail.getUnit().getInfo().getCourseId() + "",
                detail.getLesson().getSource());
    }

    /**
     * Updates scores only. It never touches videosFinished, videoTotal or either rate map, so
     * repeated calls never count as a completion.
     */
    public void updateVideoPoint2(LessionExtend detail, String key, int point) {

        int oldPoint = 0;
        if (videos.get(key) != null) {
            oldPoint = videos.get(key);
        }
        int pointCurrentLesson = pointLessonAtMoment.get(detail.getLesson().getSource()) != null ?
                pointLessonAtMoment.get(detail.getLesson().getSource()) : 0;
        int courseCurrentPoint = 0;
        int courseCurrentWeekPoint = 0;
        if (coursePoints.get(detail.getUnit().getInfo().getCourseId() + "") != null) {
            courseCurrentPoint = coursePoints.get(detail.getUnit().getInfo().getCourseId() + "").getCurrentPoint();
            courseCurrentWeekPoint = coursePoints.get(detail.getUnit().getInfo().getCourseId() + "").getCureentWeekPoint();
        }


        if (oldPoint < point) {
            videos.put(key, point);
            pointLessonAtMoment.put(detail.getLesson().getSource(),
                    pointCurrentLesson - oldPoint + point);
            coursePoints.get(detail.getUnit().getInfo().getCourseId() + "")
                    .setCurrentPoint(courseCurrentPoint - oldPoint + point);
            coursePoints.get(detail.getUnit().getInfo().getCourseId() + "")
                    .setCureentWeekPoint(courseCurrentWeekPoint - oldPoint + point);
        }


        updateCurrentCourse(detail.getUnit().getInfo().getCourseId() + "",
                detail.getLesson().getSource());
    }

    public void updateVideoPointPresentation(LessionDetail detail, String key, int point) {

        // The try covers the whole update: a missing lesson, course item, map or CoursePoint entry
        // ends it quietly. Any writes made before the exception stay in place, and the current
        // course is then not updated.
        try {
            int oldPoint = 0;
            if (videos.get(key) != null) {
                oldPoint = videos.get(key);
            }
            int pointCurrentLesson = pointLessonAtMoment.get(detail.getLesson().getSource()) != null ?
                    pointLessonAtMoment.get(detail.getLesson().getSource()) : 0;
            int courseCurrentPoint = 0;
            int courseCurrentWeekPoint = 0;
            // The course is keyed by the course item's id because this path has no unit.
            if (coursePoints.get(detail.getCourseItem().getId() + "") != null) {
                courseCurrentPoint = coursePoints.get(detail.getCourseItem().getId() + "").getCurrentPoint();
                courseCurrentWeekPoint = coursePoints.get(detail.getCourseItem().getId() + "").getCureentWeekPoint();
            }

            boolean canTichDiem = videosFinished.get(key) != null;

            if (oldPoint < point) {
                videos.put(key, point);
                pointLessonAtMoment.put(detail.getLesson().getSource(),
                        pointCurrentLesson - oldPoint + point);
                coursePoints.get(detail.getCourseItem().getId() + "")
                        .setCurrentPoint(courseCurrentPoint - oldPoint + point);
                coursePoints.get(detail.getCourseItem().getId() + "")
                        .setCureentWeekPoint(courseCurrentWeekPoint - oldPoint + point);
            }

            if (!canTichDiem) {

                int rate = 0;
                if (lessonRates.get(detail.getLesson().getSource()) != null) {
                    rate = lessonRates.get(detail.getLesson().getSource());
                }

                lessonRates.put(detail.getLesson().getSource(), rate + 25);
                videoTotal++;
                videosFinished.put(key, System.currentTimeMillis());
            }

            updateCurrentCourse(detail.getCourseItem().getId() + "",
                    detail.getLesson().getSource());
        } catch (NullPointerException e) {
            // missing lesson or course data: nothing to update
        }
    }


    /**
     * Same flow as updateVideoPoint but for paragraphs. It overwrites the unit rate with 6 and has
     * no completion counter.
     */
    public void updateParaPoint(LessionExtend detail, String key, int point) {

        int oldPoint = 0;
        if (paragraps.get(key) != null) {
            oldPoint = paragraps.get(key);
        }
        int pointCurrentLesson = pointLessonAtMoment.get(detail.getLesson().getSource()) != null ?
                pointLessonAtMoment.get(detail.getLesson().getSource()) : 0;
        int courseCurrentPoint = 0;
        int courseCurrentWeekPoint = 0;
        if (coursePoints.get(detail.getUnit().getInfo().getCourseId() + "") != null) {
            courseCurrentPoint = coursePoints.get(detail.getUnit().getInfo().getCourseId() + "").getCurrentPoint();
            courseCurrentWeekPoint = coursePoints.get(detail.getUnit().getInfo().getCourseId() + "").getCureentWeekPoint();
        }

        boolean canTichDiem = paragrapsFinished.get(key) != null;

        if (oldPoint < point) {
            paragraps.put(key, point);
            pointLessonAtMoment.put(detail.getLesson().getSource(),
                    pointCurrentLesson - oldPoint + point);
            coursePoints.get(detail.getUnit().getInfo().getCourseId() + "")
                    .setCurrentPoint(courseCurrentPoint - oldPoint + point);
            coursePoints.get(detail.getUnit().getInfo().getCourseId() + "")
                    .setCureentWeekPoint(courseCurrentWeekPoint - oldPoint + point);
        }

        if (!canTichDiem) {

            int rate = 0;
            if (lessonRates.get(detail.getLesson().getSource()) != null) {
                rate = lessonRates.get(detail.getLesson().getSource());
            }
            if (unitRates.get(detail.getUnit().getInfo().getId()) != null) {
                rate = unitRates.get(detail.getUnit().getInfo().getId());
            }

            lessonRates.put(detail.getLesson().getSource(), rate + 25);
            unitRates.put(detail.getUnit().getInfo().getId() + "", 6);
            paragrapsFinished.put(key, System.currentTimeMillis());
        }

        updateCurrentCourse(detail.getUnit().getInfo().getCourseId() + "",
                detail.getLesson().getSource());
    }

    // game
    public void updateGamePointPresentation(LessionDetail detail, String key, int point) {

        int oldPoint = 0;
        if (exercises.get(key) != null) {
            oldPoint = exercises.get(key);
        }
        int pointCurrentLesson = pointLessonAtMoment.get(detail.getLesson().getSource()) != null ?
                pointLessonAtMoment.get(detail.getLesson().getSource()) : 0;
        int courseCurrentPoint = 0;
        int courseCurrentWeekPoint = 0;
        if (coursePoints.get(detail.getCourseItem().getId() + "") != null) {
            courseCurrentPoint = coursePoints.get(detail.getCourseItem().getId() + "").getCurrentPoint();
            courseCurrentWeekPoint = coursePoints.get(detail.getCourseItem().getId() + "").getCureentWeekPoint();
        }

        boolean canTichDiem = exercisesFinished.get(key) != null;

        if (oldPoint < point) {
            exercises.put(key, point);
            pointLessonAtMoment.put(detail.getLesson().getSource(),
                    pointCurrentLesson - oldPoint + point);
            coursePoints.get(detail.getCourseItem().getId() + "")
                    .setCurrentPoint(courseCurrentPoint - oldPoint + point);
            coursePoints.get(detail.getCourseItem().getId() + "")
                    .setCureentWeekPoint(courseCurrentWeekPoint - oldPoint + point);
        }

        if (!canTichDiem) {

            int rate = 0;
            if (lessonRates.get(detail.getLesson().getSource()) != null) {
                rate = lessonRates.get(detail.getLesson().getSource());
            }

            lessonRates.put(detail.getLesson().getSource(), rate + 25);
            exerciseTotal++;
            exercisesFinished.put(key, System.currentTimeMillis());
        }

        updateCurrentCourse(detail.getCourseItem().getId() + "",
                detail.getLesson().getSource());
    }

    public void updateGamePoint(LessionDetail detail, String key, int point) {

        // Unit-less details go to the presentation variant, which keys the course by course item.
        if (detail.getUnit() == null) {
            updateGamePointPresentation(detail, key, point);
            return;
        }

        int oldPoint = 0;
        if (exercises.get(key) != null) {
            oldPoint = exercises.get(key);
        }
        System.out.println("Điểm cũ: " + oldPoint);
        System.out.println("Điểm mới: " + point);
        int pointCurrentLesson = pointLessonAtMoment.get(detail.getLesson().getSource()) != null ?
                pointLessonAtMoment.get(detail.getLesson().getSource()) : 0;
        int courseCurrentPoint = 0;
        int courseCurrentWeekPoint = 0;
        if (detail.getUnit() != null && coursePoints.get(detail.getUnit().getInfo().getCourseId() + "") != null) {
            courseCurrentPoint = coursePoints.get(detail.getUnit().getInfo().getCourseId() + "").getCurrentPoint();
            courseCurrentWeekPoint = coursePoints.get(detail.getUnit().getInfo().getCourseId() + "").getCureentWeekPoint();
        }

        boolean canTichDiem = exercisesFinished.get(key) != null;

        if (oldPoint < point) {
            exercises.put(key, point);
            System.out.println("in ra exxxxxxx: "+Arrays.asList(exercises));
            pointLessonAtMoment.put(detail.getLesson().getSource(),
                    pointCurrentLesson - oldPoint + point);
            coursePoints.get(detail.getUnit().getInfo().getCourseId() + "")
                    .setCurrentPoint(courseCurrentPoint - oldPoint + point);
            coursePoints.get(detail.getUnit().getInfo().getCourseId() + "")
                    .setCureentWeekPoint(courseCurrentWeekPoint - oldPoint + point);
        }

        if (!canTichDiem) {

            int rate = 0;
            if (lessonRates.get(detail.getLesson().getSource()) != null) {
                rate = lessonRates.get(detail.getLesson().getSource());
            }

            // Unlike the video and paragraph paths, the lesson rate starts from its own value, and
            // the unit rate accumulates. For example, a unit at 12 becomes 18.
            int unitRate = 0;
            if (unitRates.get(detail.getUnit().getInfo().getId()) != null) {
                unitRate = unitRates.get(detail.getUnit().getInfo().getId());
            }

            lessonRates.put(detail.getLesson().getSource(), rate + 25);
            unitRates.put(detail.getUnit().getInfo().getId() + "", unitRate + 6);
            exerciseTotal++;
            exercisesFinished.put(key, System.currentTimeMillis());
        }

        updateCurrentCourse(detail.getUnit().getInfo().getCourseId() + "",
                detail.getLesson().getSource());
    }

    /**
     * Takes a LessionExtend. It scores like updateGamePoint but splits the lesson percentage
     * across all of the lesson's items.
     */
    public void updateGamePoint2(LessionExtend detail, String key, int point) {

        int oldPoint = 0;
        if (exercises.get(key) != null) {
            oldPoint = exercises.get(key);
        }
        System.out.println("Điểm cũ: " + oldPoint);
        System.out.println("Điểm mới: " + point);
        int pointCurrentLesson = pointLessonAtMoment.get(detail.getLesson().getSource()) != null ?
                pointLessonAtMoment.get(detail.getLesson().getSource()) : 0;
        int courseCurrentPoint = 0;
        int courseCurrentWeekPoint = 0;
        if (coursePoints.get(detail.getUnit().getInfo().getCourseId() + "") != null) {
            courseCurrentPoint = coursePoints.get(detail.getUnit().getInfo().getCourseId() + "").getCurrentPoint();
            courseCurrentWeekPoint = coursePoints.get(detail.getUnit().getInfo().getCourseId() + "").getCureentWeekPoint();
        }

        boolean canTichDiem = exercisesFinished.get(key) != null;

        if (oldPoint < point) {
            exercises.put(key, point);
            System.out.println("in ra exxxxxxx gaeme2: "+Arrays.asList(exercises));
            pointLessonAtMoment.put(detail.getLesson().getSource(),
                    pointCurrentLesson - oldPoint + point);
            coursePoints.get(detail.getUnit().getInfo().getCourseId() + "")
                    .setCurrentPoint(courseCurrentPoint - oldPoint + point);
            coursePoints.get(detail.getUnit().getInfo().getCourseId() + "")
                    .setCureentWeekPoint(courseCurrentWeekPoint - oldPoint + point);
        }

        if (!canTichDiem) {

            int rate = 0;
            if (lessonRates.get(detail.getLesson().getSource()) != null) {
                rate = lessonRates.get(detail.getLesson().getSource());
            }

            int unitRate = 0;
            if (unitRates.get(detail.getUnit().getInfo().getId()) != null) {
                unitRate = unitRates.get(detail.getUnit().getInfo().getId());
            }

            // The lesson share is 100 divided by the number of games, sentences and child items,
            // using integer division. For example, 3 + 4 + 1 = 8 gives 12 per completion, so all
            // eight reach 96, not 100. If all three lists are empty, the division throws
            // ArithmeticException.
            lessonRates.put(detail.getLesson().getSource(),rate+100/(detail.getGames().size()+detail.getSentences().size()+detail.getChilds().size()));
            unitRates.put(detail.getUnit().getInfo().getId() + "", unitRate + 6);
            exerciseTotal++;
            exercisesFinished.put(key, System.currentTimeMillis());
        }

        updateCurrentCourse(detail.getUnit().getInfo().getCourseId() + "",
                detail.getLesson().getSource());
    }

    /**
     * Smart-phonic games: the course comes from phonic.getCourse(), and the unit rate is not
     * touched.
     */
    public void updateGamePoint3(LessionSmartPhonic phonic, String key, int point) {

        Log.d("REVIEW_LESSON", "lesson = " + phonic.getLesson().getSource() + " && game id = " + key);

        int oldPoint = 0;
        if (exercises.get(key) != null) {
            oldPoint = exercises.get(key);
        }
        System.out.println("Điểm cũ: " + oldPoint);
        System.out.println("Điểm mới: " + point);
        int pointCurrentLesson = pointLessonAtMoment.get(phonic.getLesson().getSource()) != null ?
                pointLessonAtMoment.get(phonic.getLesson().getSource()) : 0;
        int courseCurrentPoint = 0;
        int courseCurrentWeekPoint = 0;
        if (coursePoints.get(phonic.getCourse().getId() + "") != null) {
            courseCurrentPoint = coursePoints.get(phonic.getCourse().getId() + "").getCurrentPoint();
            courseCurrentWeekPoint = coursePoints.get(phonic.getCourse().getId() + "").getCureentWeekPoint();
        }

        boolean canTichDiem = exercisesFinished.get(key) != null;
        Log.d("REVIEW_LESSON", "old point = " + oldPoint + " && isFinished = " + canTichDiem);
        if (oldPoint < point) {
            exercises.put(key, point);
            pointLessonAtMoment.put(phonic.getLesson().getSource(),
                    pointCurrentLesson - oldPoint + point);
            // Only the two setter calls are guarded. A missing CoursePoint is logged and skipped,
            // while the exercise score and lesson sum stay updated. A null getCourse() still
            // throws earlier, on the lookup above.
            try {
                coursePoints.get(phonic.getCourse().getId() + "")
                        .setCurrentPoint(courseCurrentPoint - oldPoint + point);
                coursePoints.get(phonic.getCourse().getId() + "")
                        .setCureentWeekPoint(courseCurrentWeekPoint - oldPoint + point);
            } catch (Exception e) {
                Log.d("UPDATE CURRENT COURSE", "failed because no current course");
            }

        }

        if (!canTichDiem) {

            int rate = 0;
            if (lessonRates.get(phonic.getLesson().getSource()) != null) {
                rate = lessonRates.get(phonic.getLesson().getSource());
            }

            // Each first completion adds 100 / games.size() using integer division. For example, 6
            // games give 16 each, which totals 96. An empty game list throws ArithmeticException.
            lessonRates.put(phonic.getLesson().getSource(), rate + (100 / phonic.getGames().size()));
            exerciseTotal++;
            exercisesFinished.put(key, System.currentTimeMillis());
        }

        updateCurrentCourse(phonic.getCourse().getId() + "",
                phonic.getLesson().getSource());
    }

    /**
     * Called at the end of every update path, so the current course and lesson follow the last
     * scored item.
     */
    private void updateCurrentCourse(String courseId, String lesson) {
        setCurrentLesson(lesson);
        setCurrentCourse(courseId);
    }

    /**
     * lessonComments must be non-null. The default is returned only when there is no entry for the
     * source.
     */
    public String getLessonComment(String src, String defaultComment) {

        if (lessonComments.get(src) != null) {
            return lessonComments.get(src);
        } else {
            return defaultComment;
        }
    }

    /**
     * Counts, per calendar day, the calls whose id differs from currentCourse. The count is kept
     * in Preferences under "current_learn_day_number", next to the day it belongs to.
     */
    public void updateNumberLesson(Context context, String id){
        // This method never sets currentCourse itself. Repeated calls with the same new id each
        // count until a score update or setCurrentCourse changes it. A null id throws
        // NullPointerException.
        if(!id.equals(currentCourse)){
            String fmt = "ddMMyyyy";
            // The date is formatted in the device's default time zone as ddMMyyyy, so the day
            // rolls over at local midnight.
            String today = new SimpleDateFormat(fmt).format(new Date());
            String lastDate = Preferences.getIntance(context).getString("current_learn_day");
            int number =0;
            // Same stored day: the count continues from its saved value. Otherwise, including a
            // first run with no stored day, the stored day moves to today and the count restarts
            // at 0 before the increment below. For example, a stored day of yesterday gives today
            // and 1.
            if(today.equals(lastDate)){
                number = Preferences.getIntance(context).getInt("current_learn_day_number");
            }else {
                Preferences.getIntance(context).addString("current_learn_day",today);
            }
            Preferences.getIntance(context).addInt("current_learn_day_number",number+1);
        }
    }
}
