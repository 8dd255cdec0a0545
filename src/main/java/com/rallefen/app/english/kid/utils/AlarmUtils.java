package com.rallefen.app.english.kid.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rallefen.app.english.kid.services.AlarmLearningReceiver;

import java.util.Calendar;

/**
 * Schedules the reminder broadcasts that AlarmLearningReceiver turns into notifications. Use it as
 * getIntance(ctx).buildAlarmIntent(ctx, requestCode).scheduleXxx(...): the request code is both the
 * "requestCode" extra the receiver switches on and the PendingIntent's request code, so each
 * reminder replaces, and is cancelled, on its own. Alarms are inexact (no exact-alarm permission).
 */
public class AlarmUtils {
    /** The "not learned for a while" reminder, the one the settings switch turns off. */
    private static final int REQUEST_LEARNING_REMINDER = 110;
    private static final int WELCOME_HOUR = 19;
    private static final int WELCOME_MINUTE = 30;
    /** The live-class and champion texts say the event starts in 5 minutes. */
    private static final long LEAD_BEFORE_EVENT = 5 * 60 * 1000L;
    /** The learning reminder fires 3 days after the last visit, then every 4 days (day 3, 7, ...). */
    private static final long FIRST_LEARN_REMINDER = 3 * AlarmManager.INTERVAL_DAY;
    private static final long NEXT_LEARN_REMINDER = 4 * AlarmManager.INTERVAL_DAY;
    /** The "enter your phone number" reminder comes an hour after the register screen is shown. */
    private static final long REGISTER_REMINDER_DELAY = AlarmManager.INTERVAL_HOUR;

    private final Context context;
    private PendingIntent pendingIntent;

    private AlarmUtils(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    public static AlarmUtils getIntance(Context context) {
        return new AlarmUtils(context);
    }

    public AlarmUtils buildAlarmIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, AlarmLearningReceiver.class);
        intent.putExtra("requestCode", requestCode);
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return this;
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private void setOnce(long triggerAtMillis) {
        AlarmManager manager = alarmManager();
        if (manager != null && pendingIntent != null) {
            manager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    private void setRepeating(long firstTriggerAtMillis, long intervalMillis) {
        AlarmManager manager = alarmManager();
        if (manager != null && pendingIntent != null) {
            manager.setRepeating(AlarmManager.RTC_WAKEUP, firstTriggerAtMillis, intervalMillis, pendingIntent);
        }
    }

    /**
     * Cancels the built alarm. Without a built intent it cancels the learning reminder (110).
     */
    public void cancelAlarm() {
        if (pendingIntent == null) {
            buildAlarmIntent(context, REQUEST_LEARNING_REMINDER);
        }
        AlarmManager manager = alarmManager();
        if (manager != null) {
            manager.cancel(pendingIntent);
        }
        pendingIntent.cancel();
    }

    /**
     * True while the local time is before 19:30, the hour the welcome notice is sent.
     */
    public boolean isBefore19h30() {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minutes < WELCOME_HOUR * 60 + WELCOME_MINUTE;
    }

    private static Calendar atTime(long dayMillis, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayMillis);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** Welcome notice today at 19:30 (the receiver then starts the daily 112 chain). */
    public void scheduleAlarmWelcomeUser() {
        setOnce(atTime(System.currentTimeMillis(), WELCOME_HOUR, WELCOME_MINUTE).getTimeInMillis());
    }

    /** Welcome notice tomorrow at 19:30, for sign-ups after 19:30. */
    public void scheduleAlarmWelcomeUserTomorrow() {
        Calendar calendar = atTime(System.currentTimeMillis(), WELCOME_HOUR, WELCOME_MINUTE);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        setOnce(calendar.getTimeInMillis());
    }

    /** One buy-package notice at the given time; the receiver chains the next one. */
    public void scheduleAlarmWakeUserBuyPackage(long triggerAtMillis) {
        setOnce(triggerAtMillis);
    }

    /**
     * The "not learned for 3/7 days" reminder. Scheduling again (each course-list load) moves it
     * forward, so it fires only after days without a visit; the receiver also checks the last
     * learning time.
     */
    public void scheduleAlarmWakeUserToLearn(long nowMillis) {
        setRepeating(nowMillis + FIRST_LEARN_REMINDER, NEXT_LEARN_REMINDER);
    }

    /**
     * Weekly reminder 5 minutes before the live class. time_push is "day HH:mm": day numbers the
     * weekday the Vietnamese way, which is Calendar's DAY_OF_WEEK (2 Monday ... 7 Saturday; 1 or 8
     * Sunday).
     */
    public void scheduleAlarmLive(long nowMillis, String time, int receiver) {
        scheduleWeekly(nowMillis, time, receiver);
    }

    /** Weekly reminder 5 minutes before the champion league, same format as scheduleAlarmLive. */
    public void scheduleAlarmWakeChampion(long nowMillis, String time, int receiver) {
        scheduleWeekly(nowMillis, time, receiver);
    }

    private void scheduleWeekly(long nowMillis, String time, int dayOfWeek) {
        String[] parts = time.trim().split(":");
        int hour = Integer.parseInt(parts[0].trim());
        int minute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
        int day = (dayOfWeek - 1) % 7 + 1;
        Calendar calendar = atTime(nowMillis, hour, minute);
        calendar.set(Calendar.DAY_OF_WEEK, day);
        long trigger = calendar.getTimeInMillis() - LEAD_BEFORE_EVENT;
        while (trigger <= nowMillis) {
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
            trigger = calendar.getTimeInMillis() - LEAD_BEFORE_EVENT;
        }
        setRepeating(trigger, 7 * AlarmManager.INTERVAL_DAY);
    }

    /** Daily register reminder at hour:minute, from the next such time after now. */
    public void scheduleAlarmWakePushRegister(long nowMillis, int hour, int minute) {
        Calendar calendar = atTime(nowMillis, hour, minute);
        if (calendar.getTimeInMillis() <= nowMillis) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        setRepeating(calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY);
    }

    /** One "enter your phone number" reminder an hour from now; cancelled once registered. */
    public void scheduleAlarmRegister() {
        setOnce(System.currentTimeMillis() + REGISTER_REMINDER_DELAY);
    }
}
