/*
 * Checks small utility rules in isolation: Preferences defaults and round trips, how durations and
 * relative times are formatted, and how the push-register alarm is scheduled, read back through
 * Robolectric's AlarmManager shadow.
 */
package com.rallefen.app.english.kid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.rallefen.app.english.kid.services.AlarmLearningReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {
    /**
     * One minute in milliseconds, for building relative offsets.
     */
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void preferencesGiveNullForAbsentStringAndTheCallersDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        // getIntance is called again further down; a value written through one result can be read
        // and removed through another, so they share storage.
        Preferences prefs = Preferences.getIntance(app);
        assertNull(prefs.getString("username"));
        assertNull(prefs.getUserProfileFromShared("an"));
        assertFalse(prefs.getBoolean("learning_remind"));
        assertEquals(0, prefs.getInt("current_learn_day_number"));
        assertEquals(-1, prefs.getInt("class_live", -1));
        // The overloads that take a default return it for absent keys, while the plain getters
        // give null, false or 0.
        assertEquals(1L, prefs.getLong("marketing_package_ab_test", 1));

        prefs.addString("username", "an");
        assertEquals("an", Preferences.getIntance(app).getString("username"));
        Preferences.getIntance(app).removeKey("username");
        assertNull(prefs.getString("username"));
    }

    @Test
    public void durationIsMinutesSecondsThenHours() {
        // A negative length shows as zero; under an hour the format is mm:ss, and an hour or more
        // adds unpadded hours: 3,725,000 ms is 1 h 2 min 5 s.
        assertEquals("00:00", Util.milisecondToVideoDurationString(-1));
        assertEquals("01:05", Util.milisecondToVideoDurationString(65_000));
        assertEquals("1:02:05", Util.milisecondToVideoDurationString(3_725_000));
    }

    @Test
    public void relativeTimeCountsBackAndForward() {
        long now = System.currentTimeMillis();
        // One extra second past five minutes still reads as five minutes ago; 121 minutes ahead
        // reads as two hours ahead, so the partial hour is dropped.
        assertEquals("5 phút trước", Util.getRelativeTime(now - 5 * MINUTE - 1000));
        assertEquals("2 giờ nữa", Util.getRelativeTime(now + 121 * MINUTE));
    }

    @Test
    public void pushRegisterAlarmIsSetForTheNextNineOClockDaily() {
        Context app = RuntimeEnvironment.getApplication();
        Calendar now = Calendar.getInstance();
        // The fixed time is 10:00, already past 9:00, so the next 9:00 is on the following day.
        now.set(2024, Calendar.MARCH, 10, 10, 0, 0);
        now.set(Calendar.MILLISECOND, 0);
        AlarmUtils.getIntance(app).buildAlarmIntent(app, 121)
                .scheduleAlarmWakePushRegister(now.getTimeInMillis(), 9, 0);

        Calendar expected = (Calendar) now.clone();
        // Only the day and hour change, because minutes, seconds and milliseconds are already
        // zero; both calendars use the default time zone.
        expected.set(Calendar.DAY_OF_MONTH, 11);
        expected.set(Calendar.HOUR_OF_DAY, 9);
        ShadowAlarmManager shadow = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = shadow.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());
        // The alarm repeats every day, and its intent targets AlarmLearningReceiver, carrying the
        // request code 121 given to buildAlarmIntent.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmLearningReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(121, intent.getIntExtra("requestCode", 0));
    }
}
