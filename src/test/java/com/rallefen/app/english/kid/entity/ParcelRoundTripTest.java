/*
 * Checks that three Parcelable entities come back unchanged from a Parcel, using records from the
 * backend replacement's content.json. Each object is written with writeToParcel, read back through
 * its CREATOR, and both objects are rendered as JSON by Gson. Any field that is dropped or read in
 * a different order than it was written shows up as a differing string.
 */
package com.rallefen.app.english.kid.entity;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** The objects a job hands from screen to screen come back from a Parcel as the server sent them. */
@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {
    private final Gson gson = new Gson();

    @Test
    public void lessonLiveClassAndPackageSurviveAParcel() throws Exception {
        JsonObject content = gson.fromJson(new InputStreamReader(
                getClass().getResourceAsStream("/backend/content.json"), StandardCharsets.UTF_8), JsonObject.class);
        JsonArray lessons = content.getAsJsonArray("lessons");
        for (int i = 0; i < lessons.size(); i++) {
            // Every lesson in the fixture is checked, so a lesson using any optional field is
            // covered.
            roundTrip(lessons.get(i).getAsJsonObject(), Lession.class, Lession.CREATOR);
        }
        roundTrip(content.getAsJsonArray("liveClassesOld").get(0).getAsJsonObject(), LiveClassItem.class, LiveClassItem.CREATOR);
        // The fixed indexes need at least one old live class and two packages in the fixture, or
        // get throws.
        roundTrip(content.getAsJsonArray("packages").get(1).getAsJsonObject(), MarketingPackage.class, MarketingPackage.CREATOR);
    }

    private <T extends Parcelable> void roundTrip(JsonObject json, Class<T> cls, Parcelable.Creator<T> creator) {
        T sent = gson.fromJson(json, cls);
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; without rewinding, createFromParcel would read
        // past the data.
        parcel.setDataPosition(0);
        assertEquals(cls.getSimpleName(), gson.toJson(sent), gson.toJson(creator.createFromParcel(parcel)));
        parcel.recycle();
    }
}
