/*
 * Handles alarm broadcasts by choosing a notification title and body from the request code in the
 * intent, then posting a system notification that opens ExampleActivity. Some codes chain further
 * alarms through AlarmUtils: the welcome code schedules the daily purchase reminder, and that
 * reminder reschedules itself until a stored counter passes five. Text comes from fixed strings or
 * from "title_body" templates picked at random, with [name] and [day] placeholders filled in.
 * Before posting, non-VIP users get the message prepended to a JSON history list in Preferences,
 * and some codes also log a Firebase Analytics event.
 */
package com.rallefen.app.english.kid.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.example.ExampleActivity;
import com.rallefen.app.english.kid.entity.NotificationObject;
import com.rallefen.app.english.kid.entity.UserProfile;
import com.rallefen.app.english.kid.utils.AlarmUtils;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class AlarmLearningReceiver extends BroadcastReceiver {
    /**
     * Static, but case 112 reloads it from the "notify_buy_count" preference before each use, so
     * the stored preference carries the count between broadcasts.
     */
    static int notifyBuyCount = 0;
    /**
     * Each template holds a title and a body joined by "_", which are split apart when one is
     * chosen; [name] is replaced with the stored username just before posting.
     */
    String[] contentChampion = {"Rallefen Champions Leagues_Chào [name], một người bạn giấu tên đã mời con tham gia đấu trường Rallefen Champions Leagues. Cuộc thi sẽ bắt đầu trong 5 phút nữa, vào nhanh nhé!",
            "Đấu trường Champions Leagues_Đấu trường Rallefen Champions sẽ bắt đầu trong 5 phút nữa, con hãy tham gia ngay để dành những phần quà hấp dẫn của tuần này nhé!",
            "Tranh tài cùng bạn bè!_Chỉ còn 5 phút nữa là đến giờ thi đấu Champions Leagues rồi, còn hãy sẵn sàng để tham gia tranh tài cùng các bạn nhé!",
            "Rallefen Champions Leagues_Cuộc thi Rallefen Champions League với vô số phần quà thú vị sẽ bắt đầu trong 5 phút nữa, con hãy chuẩn bị tham gia tranh tài cùng các bạn nhé! "};
    String[] contentLive = {"Rallefen Live Class_Chào con, lớp học Live Class tuần này sẽ bắt đầu trong 5 phút nữa. Con hãy tham gia và mời bạn bè cùng vào học để có cơ hội nhận được những phần quà đáng yêu và hấp dẫn nhé!",
            "Lớp học tương tác trực tuyến Rallefen Live Class_Chào con, lớp học trực tuyến Live Class sắp bắt đầu rồi! Con hãy chuẩn bị vào học để không bỏ lỡ cơ hội tương tác với thầy cô và nhận những phần quà hấp dẫn nhé!",
            "Rallefen Live Class_Con đừng quên tham gia Rallefen Live Class tối nay để có những trải nghiệm tương tác tuyệt vời nhất cùng với giáo viên bản xứ nhé. Hãy cùng Rallefen học tập thật vui vẻ và đặc biệt vô số phần quà hấp dẫn đang đợi các bạn nhỏ của chúng ta!",
            "Rallefen Live Class_Thầy cô đã mang đến rất nhiều các phần quà hấp dẫn cho lớp học trực tuyến Rallefen Live Class hôm nay đó! Lớp học sẽ bắt đầu trong 5 phút nữa, con hãy chuẩn bị tham gia nhé.",
            "Rallefen’s Live Class_Chào con, 5 phút nữa lớp học Live Class sẽ bắt đầu với rất nhiều điều thú vị cùng vô số phần quà hấp dẫn. Con hãy tham gia ngay để học trực tiếp cùng các thầy cô và có cơ hội nhận những phần quà này nhé."};


    /**
     * Used by the inactivity reminder, where [day] becomes the whole number of days since the last
     * recorded learning time.
     */
    String[] content3or7day = {"Chinh phục Tiếng Anh cùng Rallefen_Chào [name], đã [day] ngày rồi thầy cô và các bạn ở Rallefen không được gặp con. Rất nhiều bài giảng sinh động, hấp dẫn cùng các game luyện tập đang chờ con trải nghiệm, khám phá đó. Hãy vào học và trải nghiệm Tiếng Anh cùng Rallefen nhé!",
            "Học Tiếng Anh hàng ngày_Luyện tập hàng ngày chính là chìa khóa chinh phục một ngôn ngữ. Mở app Rallefen nhé!",
            "Tin nhắn mới từ cô Minh Thu_Đã [day] ngày rồi con không học tập cùng Rallefen nhỉ. Có rất nhiều bài giảng thú vị và mới mẻ đang đợi con tham gia đấy.",
            "[name] có biết từ vựng này không?_Tuần này có nhiều từ vựng và con có nhớ hết không? Hãy làm bài tập để cô Minh Thu chấm nhé!",
            "Rallefen nhớ [name]_Cô Minh Thu và các bạn đang nhớ con nhiều lắm. Con hãy cùng vào học với các bạn ngay nhé!",
            "[name] đã bỏ qua 20+ TỪ MỚI_Cô Minh Thu cùng các bạn đã học được 20+ từ mới của tuần này nhưng [name] thì không. Ba mẹ mở ngay Rallefen cho con học nhé!",
            "I miss you_Tuần vừa rồi con rất bận rộn phải không? Cô đang rất nhớ con đó. Click để học ngay nhé!"};
    /**
     * Shared by request codes 121, 122 and 123, which differ only in the notification id they
     * record.
     */
    String[] contentPushRegister = {"Rallefen - Chinh phục Tiếng Anh_Chào ba mẹ, Rallefen có rất nhiều bài giảng sinh động, hấp dẫn cùng các game luyện tập đang chờ con trải nghiệm, khám phá. Hãy vào đăng ký và trải nghiệm Tiếng Anh cùng Rallefen nhé!",
            "Đăng ký miễn phí_Ba mẹ hãy đăng ký tài khoản miễn phí cho con học Tiếng Anh cùng Rallefen nhé",
            "Tin nhắn mới từ cô Minh Thu_Ba mẹ hãy đăng ký tài khoản miễn phí cho con học Tiếng Anh cùng cô Minh Thu nhé."};

    @Override
    public void onReceive(Context context,  Intent intent) {

        Intent intentAction = new Intent(context, ExampleActivity.class);


        Bundle bundle = new Bundle();
        bundle.putString("type", "notify_scenario");
        System.out.println("bun ddowf: " + bundle);
        // A missing extra gives 0, which matches no case below.
        int requestCode = intent.getIntExtra("requestCode", 0);
        bundle.putInt("requestCode",requestCode );
        String[] content = new String[2];
        int id = 0;
        System.out.println("re quét cốt trong alarm: " + requestCode);
        UserProfile userProfile;
        String username = Preferences.getIntance(context.getApplicationContext()).getString("username");
        // The profile is looked up by the stored username and is only needed by the inactivity
        // case.
        userProfile = Preferences.getIntance(context.getApplicationContext()).getUserProfileFromShared(username);
        switch (requestCode) {
            case 111:
                content[0] = "Chào mừng bạn đến với Rallefen";
                content[1] = context.getResources().getString(R.string.ngay_dau_tien);
                id = DataSingleton.FREE_USER_NOTIFY_WELCOME_ID;
                // Chains the daily purchase reminder (code 112) one day later: 1000 * 60 * 60 * 24
                // = 86,400,000 ms from now.
                AlarmUtils.getIntance(context.getApplicationContext()).buildAlarmIntent(context.getApplicationContext(), 112).scheduleAlarmWakeUserBuyPackage(System.currentTimeMillis() + 1000 * 60 * 60 * 24L);

                break;
            case 112:
                //hằng ngày
                content[0] = "Thông báo khuyến mại";
                String displayUser = Preferences.getIntance(context).getString("displayUser");
                content[1] = String.format(context.getResources().getString(R.string.hang_ngay_tu_0_5), displayUser);
                id = DataSingleton.FREE_USER_NOTIFY_BUY_PACKAGE_ID;
                //lấy tổng số lần thông báo đã lưu
                notifyBuyCount = Preferences.getIntance(context.getApplicationContext()).getInt("notify_buy_count", 0);
                  notifyBuyCount++;
                Preferences.getIntance(context.getApplicationContext()).addInt("notify_buy_count", notifyBuyCount);

                // Starting from a stored 0, the runs that bring the count to 1 through 5 each
                // schedule the next reminder a day later; the run that reaches 6 still posts but
                // cancels the repeating alarm.
                if (notifyBuyCount <= 5) {
                    //tạo tiếp alarm cho lần tiếp theo
                    // tạo sau 1 ngày
                    AlarmUtils.getIntance(context.getApplicationContext()).buildAlarmIntent(context.getApplicationContext(), 112).scheduleAlarmWakeUserBuyPackage(System.currentTimeMillis() + 1000 * 60 * 60 * 24L);
                } else {
                    AlarmUtils.getIntance(context.getApplicationContext()).buildAlarmIntent(context.getApplicationContext(), 112).cancelAlarm();
                }
                break;
            case 110:
                //3 or 7day
                int ivw = new Random().nextInt(content3or7day.length);

                if (userProfile != null) {
                    Long latestTime = userProfile.getLatestTimeValue();
                    System.out.println("bây giờ là: " + System.currentTimeMillis());
                    System.out.println("last time learn: " + latestTime);
                    System.out.println("khoảng cách ngày là: " + (System.currentTimeMillis() - latestTime) / (24 * 60 * 60 * 1000));

                    // Whole days by integer division, e.g. 3.5 days (302,400,000 ms) since the
                    // last lesson gives 3.
                    Long kcNgay = (System.currentTimeMillis() - latestTime) / (24 * 60 * 60 * 1000);
                    System.out.println("cao đây: " + kcNgay);

                    // With 0 or 1 whole days since learning, the method returns here, before the
                    // history entry and the system notification.
                    if (kcNgay < 2) {
                        System.out.println("bỏ qua notify");
                        return;
                    }

                    // A latest time of 0 gives a day count measured from the epoch, which passes
                    // the check above, so the template drops the number: "[day] ngày" becomes
                    // "lâu" and any other [day] is removed.
                    if (latestTime == 0) {
                        // no recorded learning time yet
                        content[1] = String.valueOf(content3or7day[ivw]).replace("[day] ngày", "lâu").replace("[day]", "").split("_")[1];

                    } else {
                        content[1] = String.valueOf(content3or7day[ivw]).replace("[day]", "" + kcNgay).split("_")[1];
                    }
                    content[0] = content3or7day[ivw].split("_")[0];
                    id = DataSingleton.FREE_USER_NOTIFY_WAKE_LEARN_N_DAY_ID;
                } else {
                    return;
                }

                break;
            case 115:

                //Rallefen Live Class

            {
                int iv = new Random().nextInt( contentLive.length);
                content[0] = contentLive[iv].split("_")[0];
                content[1] = contentLive[iv].split("_")[1];
                id = DataSingleton.FREE_USER_NOTIFY_WAKE_OR_LIVE;
                 // Logs the chosen body text under the live-class analytics event.
                 trackCustomEvent(context, ConstantEvents.Notification_LN3_count, content[1], ConstantEvents.notification_LN3_type);


            }
            break;
            case 117: {
                //Rallefen Champions Leagues
                System.out.println("vẫn vào champion");
                // Same pattern as the live-class case: a random template is split into title and
                // body and the body is tracked.
                int iv = new Random().nextInt(contentChampion.length);
                content[0] = contentChampion[iv].split("_")[0];
                content[1] = contentChampion[iv].split("_")[1];
                id = DataSingleton.FREE_USER_NOTIFY_WAKE_CHAMPION;
                trackCustomEvent(context, ConstantEvents.Notification_LN2_count, content[1], ConstantEvents.notification_LN2_type);

            }
            break;
            case 121:
            case 122:
            case 123: {
                //nội dung quảng cáo
                int iv = new Random().nextInt(contentPushRegister.length);
                content[1] = contentPushRegister[iv].split("_")[1];
                content[0] = contentPushRegister[iv].split("_")[0];


                // The three codes share text and differ only in the notification id kept in the
                // history.
                if(requestCode == 121)
                    id = DataSingleton.FREE_USER_NOTIFY_PUSH_REGISTER1;
                else if(requestCode == 122)
                    id = DataSingleton.FREE_USER_NOTIFY_PUSH_REGISTER2;
                else id = DataSingleton.FREE_USER_NOTIFY_PUSH_REGISTER3;

                // Unlike the other tracked cases, this one logs the title rather than the body.
                trackCustomEvent(context, ConstantEvents.Notification_LN1_count, content[0], ConstantEvents.notification_LN1_type);
              System.out.println("String 0: " + content[0]);
                System.out.println("String 1: " + content[1]);


            }break;



            // Fixed text with no template or tracking; id keeps its initial 0.
            case 124: {
                content[0] = "Nhập số điện thoại của bạn";
                content[1] = "Bạn chỉ còn 1 bước để học thử!";

            }break;


        }


        try {
            // The history entry stores the text before [name] substitution, which happens only for
            // the posted notification below.
            appendNotification(id, context, content[0], content[1], requestCode);
            String userName = "";
            // Falls back to an empty string, so an unset username removes the placeholder rather
            // than passing null to replace.
            if (Preferences.getIntance(context).getString("username") != null) {
                userName = Preferences.getIntance(context).getString("username");
            }

            String tring0 = content[0].replace("[name]", userName);
            String tring1 = content[1].replace("[name]", userName);
            System.out.println("tring0: " + tring0);
            System.out.println("tring1: " + tring1);
            bundle.putString("title",tring0 );
            bundle.putString("content", tring1 );
            intentAction.putExtra("bundle", bundle);
            // Using the request code as the PendingIntent request code keeps each alarm type's
            // intent separate; FLAG_UPDATE_CURRENT refreshes the extras of an existing one, and
            // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
            Util.sendNotification(context, requestCode, PendingIntent.getActivity(context, requestCode, intentAction, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), tring0, tring1);

        } catch (NullPointerException e) {
            System.out.println("nul trong notifyyyyyyyyy: " + e.getMessage());
        }


    }



    /**
     * Gates the history entry on the user profile: it is written only when a profile parses and
     * the user is not VIP. The system notification is posted either way.
     */
    private void appendNotification(int id, Context context, String name, String content, int requestCode) {
        String username = Preferences.getIntance(context).getString("username");
        // The profile JSON is stored under a key equal to the username itself.
        String value = Preferences.getIntance(context).getString(username);
        UserProfile userProfile = (new Gson()).fromJson(value, UserProfile.class);
        if (userProfile == null) {
            return;
        }

        boolean isVipUser = userProfile.isVipUser();

        if (isVipUser) {
            return;
        }
        appendNotify(context,id, content, name);

    }

    /**
     * Builds an unread entry stamped with the current time and prepends it to the JSON list kept
     * under "listScenarioNotySaved".
     */
    private void appendNotify(Context context, int id, String content, String name) {
        NotificationObject notificationObject = new NotificationObject();
        notificationObject.setId(id);
        notificationObject.setContent(content);
        notificationObject.setName(name);
        notificationObject.setUnread(true);
        notificationObject.setTime(System.currentTimeMillis());

        ArrayList<NotificationObject> notificationObjectArrayList;
        String data = Preferences.getIntance(context).getString("listScenarioNotySaved");
        // An absent or empty stored value starts a new list instead of being parsed.
        if (TextUtils.isEmpty(data)) {
            notificationObjectArrayList = new ArrayList<>();
        } else {
            notificationObjectArrayList = new Gson().fromJson(data, new TypeToken<ArrayList<NotificationObject>>() {
            }.getType());
        }
        notificationObjectArrayList.add(0, notificationObject);
        // The final order comes from NotificationObject's compareTo, so the insertion at index 0
        // only matters for entries that compare equal.
        Collections.sort(notificationObjectArrayList);
        Preferences.getIntance(context).addString("listScenarioNotySaved", (new Gson()).toJson(notificationObjectArrayList));
    }

    /**
     * Logs one analytics event named trackEventName, carrying a single string parameter under the
     * given key.
     */
    public void trackCustomEvent(Context context, String key, String content, String trackEventName) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(key, content);
        mFirebaseAnalytics.logEvent(trackEventName, bundle);

    }
}
