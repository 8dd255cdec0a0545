/*
 * Wraps a single JSON document by pulling 21 nested objects out of it under keys equal to the
 * field names, and hands each out unchanged through a getter or lets it be replaced through a
 * setter. Nothing is copied or checked, so callers share and can mutate the same JSONObject
 * instances. Construction is the only place the top-level document is read; after that each field
 * is independent.
 */
package com.rallefen.app.english.kid.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class SysData {

    /**
     * Package-private, so other classes in this package can read or overwrite these fields
     * directly without the setters.
     */
    JSONObject courseInfos;
    JSONObject unitInfos;
    JSONObject lessonInfos;
    JSONObject course2Units;
    JSONObject course2LessonsReview;
    JSONObject course2LessonsPresentation;
    JSONObject course2LessonsUnittest;
    JSONObject course2Lessons;
    JSONObject unit2Lessons;
    JSONObject lessons2Unit;
    JSONObject source2LessonId;
    JSONObject unit2Course;
    JSONObject course2TotalPoint;
    JSONObject unit2TotalPoint;
    JSONObject lesson2TotalPoint;
    JSONObject lessonFirstOfCourse;
    JSONObject videoId2Lesson;
    JSONObject paragrapId2Lesson;
    JSONObject exerciseId2Lesson;
    JSONObject exerciseId2Kind;
    JSONObject lesson2AllElement;

    /**
     * A null argument throws NullPointerException here, which the catch below does not handle.
     */
    public SysData(JSONObject jsonObject) {
        // getJSONObject throws JSONException when a key is absent or its value is not an object,
        // which ends the try at the first failure; fields read before it keep their values and the
        // rest stay null. For example, if "lessons2Unit" is missing, the nine fields from
        // courseInfos through unit2Lessons are set and the twelve from lessons2Unit onward are
        // null.
        try {
            courseInfos = jsonObject.getJSONObject("courseInfos");
            unitInfos = jsonObject.getJSONObject("unitInfos");
            lessonInfos = jsonObject.getJSONObject("lessonInfos");
            course2Units = jsonObject.getJSONObject("course2Units");
            course2LessonsReview = jsonObject.getJSONObject("course2LessonsReview");
            course2LessonsPresentation = jsonObject.getJSONObject("course2LessonsPresentation");
            course2LessonsUnittest = jsonObject.getJSONObject("course2LessonsUnittest");
            course2Lessons = jsonObject.getJSONObject("course2Lessons");
            unit2Lessons = jsonObject.getJSONObject("unit2Lessons");
            lessons2Unit = jsonObject.getJSONObject("lessons2Unit");
            source2LessonId = jsonObject.getJSONObject("source2LessonId");
            unit2Course = jsonObject.getJSONObject("unit2Course");
            course2TotalPoint = jsonObject.getJSONObject("course2TotalPoint");
            unit2TotalPoint = jsonObject.getJSONObject("unit2TotalPoint");
            lesson2TotalPoint = jsonObject.getJSONObject("lesson2TotalPoint");
            lessonFirstOfCourse = jsonObject.getJSONObject("lessonFirstOfCourse");
            videoId2Lesson = jsonObject.getJSONObject("videoId2Lesson");
            paragrapId2Lesson = jsonObject.getJSONObject("paragrapId2Lesson");
            exerciseId2Lesson = jsonObject.getJSONObject("exerciseId2Lesson");
            exerciseId2Kind = jsonObject.getJSONObject("exerciseId2Kind");
            lesson2AllElement = jsonObject.getJSONObject("lesson2AllElement");
        } catch (JSONException e) {
            // The error is only printed, so the constructor always returns normally and callers
            // must be ready for any getter to return null.
            e.printStackTrace();
        }
    }

    /**
     * Each getter returns the stored JSONObject itself, so changes a caller makes to it are seen
     * by every other holder of this SysData.
     */
    public JSONObject getCourseInfos() {
        return this.courseInfos;
    }

    public JSONObject getUnitInfos() {
        return this.unitInfos;
    }

    public JSONObject getLessonInfos() {
        return this.lessonInfos;
    }

    public JSONObject getCourse2Units() {
        return this.course2Units;
    }

    public JSONObject getCourse2LessonsReview() {
        return this.course2LessonsReview;
    }

    public JSONObject getCourse2LessonsPresentation() {
        return this.course2LessonsPresentation;
    }

    public JSONObject getCourse2LessonsUnittest() {
        return this.course2LessonsUnittest;
    }

    public JSONObject getCourse2Lessons() {
        return this.course2Lessons;
    }

    public JSONObject getUnit2Lessons() {
        return this.unit2Lessons;
    }

    public JSONObject getLessons2Unit() {
        return this.lessons2Unit;
    }

    public JSONObject getSource2LessonId() {
        return this.source2LessonId;
    }

    public JSONObject getUnit2Course() {
        return this.unit2Course;
    }

    public JSONObject getCourse2TotalPoint() {
        return this.course2TotalPoint;
    }

    public JSONObject getUnit2TotalPoint() {
        return this.unit2TotalPoint;
    }

    public JSONObject getLesson2TotalPoint() {
        return this.lesson2TotalPoint;
    }

    public JSONObject getLessonFirstOfCourse() {
        return this.lessonFirstOfCourse;
    }

    public JSONObject getVideoId2Lesson() {
        return this.videoId2Lesson;
    }

    public JSONObject getParagrapId2Lesson() {
        return this.paragrapId2Lesson;
    }

    public JSONObject getExerciseId2Lesson() {
        return this.exerciseId2Lesson;
    }

    public JSONObject getExerciseId2Kind() {
        return this.exerciseId2Kind;
    }

    public JSONObject getLesson2AllElement() {
        return this.lesson2AllElement;
    }


    /**
     * Setters replace the reference only; the original document passed to the constructor is not
     * updated.
     */
    public void setCourseInfos(JSONObject courseInfos) {
        this.courseInfos = courseInfos;
    }

    public void setUnitInfos(JSONObject unitInfos) {
        this.unitInfos = unitInfos;
    }

    public void setLessonInfos(JSONObject lessonInfos) {
        this.lessonInfos = lessonInfos;
    }

    public void setCourse2Units(JSONObject course2Units) {
        this.course2Units = course2Units;
    }

    public void setCourse2LessonsReview(JSONObject course2LessonsReview) {
        this.course2LessonsReview = course2LessonsReview;
    }

    public void setCourse2LessonsPresentation(JSONObject course2LessonsPresentation) {
        this.course2LessonsPresentation = course2LessonsPresentation;
    }

    public void setCourse2LessonsUnittest(JSONObject course2LessonsUnittest) {
        this.course2LessonsUnittest = course2LessonsUnittest;
    }

    public void setCourse2Lessons(JSONObject course2Lessons) {
        this.course2Lessons = course2Lessons;
    }

    public void setUnit2Lessons(JSONObject unit2Lessons) {
        this.unit2Lessons = unit2Lessons;
    }

    public void setLessons2Unit(JSONObject lessons2Unit) {
        this.lessons2Unit = lessons2Unit;
    }

    public void setSource2LessonId(JSONObject source2LessonId) {
        this.source2LessonId = source2LessonId;
    }

    public void setUnit2Course(JSONObject unit2Course) {
        this.unit2Course = unit2Course;
    }

    public void setCourse2TotalPoint(JSONObject course2TotalPoint) {
        this.course2TotalPoint = course2TotalPoint;
    }

    public void setUnit2TotalPoint(JSONObject unit2TotalPoint) {
        this.unit2TotalPoint = unit2TotalPoint;
    }

    public void setLesson2TotalPoint(JSONObject lesson2TotalPoint) {
        this.lesson2TotalPoint = lesson2TotalPoint;
    }

    public void setLessonFirstOfCourse(JSONObject lessonFirstOfCourse) {
        this.lessonFirstOfCourse = lessonFirstOfCourse;
    }

    public void setVideoId2Lesson(JSONObject videoId2Lesson) {
        this.videoId2Lesson = videoId2Lesson;
    }

    public void setParagrapId2Lesson(JSONObject paragrapId2Lesson) {
        this.paragrapId2Lesson = paragrapId2Lesson;
    }

    public void setExerciseId2Lesson(JSONObject exerciseId2Lesson) {
        this.exerciseId2Lesson = exerciseId2Lesson;
    }

    public void setExerciseId2Kind(JSONObject exerciseId2Kind) {
        this.exerciseId2Kind = exerciseId2Kind;
    }

    public void setLesson2AllElement(JSONObject lesson2AllElement) {
        this.lesson2AllElement = lesson2AllElement;
    }
}
