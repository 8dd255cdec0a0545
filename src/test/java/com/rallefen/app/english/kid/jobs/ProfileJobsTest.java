/*
 * Robolectric tests for ranking, friend and own profiles, profile editing and its field checks,
 * sticker topics and the in-app web pages. Other users' data comes from account, which adds a user
 * to the backend and logs it in, and from post, which sends the app's service requests with fields
 * as headers. The user under test gets a stored login from signIn, and start then launches
 * MainActivity and waits until the loaded profile's username matches. Results are posted before
 * start, so the app reads them when it loads. The checks read the shown texts, the backend's
 * stored profile, avatar and settings, and the last alert, toast or popup.
 */
package com.rallefen.app.english.kid.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.AppDriver;
import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.ActivityDetailSticker;
import com.rallefen.app.english.kid.activity.main.FragmenSticker;
import com.rallefen.app.english.kid.activity.main.FragmentChampionLeague;
import com.rallefen.app.english.kid.activity.main.FragmentChangeProfile;
import com.rallefen.app.english.kid.activity.main.FragmentCourseList;
import com.rallefen.app.english.kid.activity.main.FragmentFriendProfile;
import com.rallefen.app.english.kid.activity.main.FragmentProfile;
import com.rallefen.app.english.kid.activity.main.FragmentRanking;
import com.rallefen.app.english.kid.activity.main.MainActivity;
import com.rallefen.app.english.kid.entity.RankProfile;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Ranking, friend profile, my profile and its editing, stickers, in-app web pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileJobsTest {

    @Test
    public void rankingListsTheUsersOfARankByPointsAndOpensAFriend() throws Exception {
        // rk.an gets three 100-point videos plus a 100-coin game, rk.binh gets one video and rk.me
        // gets nothing, so the list must rank them an, binh, me.
        String an = account("rk.an"), binh = account("rk.binh");
        post("user/update", an, "firstname", "An Tran", "address", "Ha Noi");
        for (String video : new String[]{"201", "202", "203"}) post("videopoint", an, "videoid", video, "point", "100");
        post("upcoin", an, "id", "307", "coin", "100", "type", "game");
        post("videopoint", binh, "videoid", "201", "point", "100");
        MainActivity main = home("rk.me");

        main.findViewById(R.id.menu_ranking).performClick();
        FragmentRanking ranking = AppDriver.shown(FragmentRanking.class);
        ListView list = ranking.getView().findViewById(R.id.list_rank);
        // Waits until all three users are in the list before reading their order.
        AppDriver.runUntil(() -> list.getAdapter().getCount() >= 3, 10_000);
        RecyclerView badges = ranking.getView().findViewById(R.id.recycler_rank);
        // Three rank badges show, and the popup opened with the list names the current level.
        assertEquals(3, badges.getAdapter().getItemCount());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(popup.getContentView()).toString(), texts(popup.getContentView()).contains("Hạng Đồng"));
        List<String> order = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) order.add(((RankProfile) list.getAdapter().getItem(i)).getUserName());
        assertTrue(order.toString(), order.indexOf("rk.an") < order.indexOf("rk.binh") && order.indexOf("rk.binh") < order.indexOf("rk.me"));

        int i = order.indexOf("rk.an");
        // Builds a row view with the adapter's getView for the click, so it does not depend on
        // which rows are laid out.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        FragmentFriendProfile friend = AppDriver.shown(FragmentFriendProfile.class);
        // The coin text shows a placeholder until the friend's data arrives, so the wait ends when
        // it changes.
        AppDriver.runUntil(() -> !"Đang cập nhật".equals(text(friend.getView(), R.id.txt_coin_point)), 10_000);
        assertEquals("An Tran", text(friend.getView(), R.id.txt_name));
        assertEquals("Ha Noi", text(friend.getView(), R.id.txt_school));
        // 400 points matches the three 100-point videos plus the 100-coin game. txt_library counts
        // the 3 videos and txt_game counts the 1 game.
        assertEquals("Tuần hiện tại: 400 điểm", text(friend.getView(), R.id.txt_current_week_point));
        assertEquals("3", text(friend.getView(), R.id.txt_library));
        assertEquals("1", text(friend.getView(), R.id.txt_game));
        assertEquals("0 Đồng RALLEFEN | Còn 0 ngày VIP", text(friend.getView(), R.id.txt_coin_point));
    }

    @Test
    public void myProfileShowsPointsVipAndStarsAndItsEditsAreSaved() throws Exception {
        String token = signIn("pf.hoa");
        post("videopoint", token, "videoid", "201", "point", "100");
        // One partStar call gives one star. The wait needs both the VIP text and the star count,
        // since they may load at different times.
        post("loyalty/partStar", token, "partid", "301");
        MainActivity main = start("pf.hoa");

        main.findViewById(R.id.view_avatar).findViewById(R.id.img_avatar).performClick();
        FragmentProfile profile = AppDriver.shown(FragmentProfile.class);
        AppDriver.runUntil(() -> text(profile.getView(), R.id.txt_coin).contains("VIP") && text(profile.getView(), R.id.tv_num_star).equals("1"), 10_000);
        assertEquals("100", text(profile.getView(), R.id.txt_point));
        assertEquals("100", text(profile.getView(), R.id.txt_current_week_point));
        assertEquals("0", text(profile.getView(), R.id.txt_last_week_point));
        assertEquals("0 Đồng RALLEFEN | Còn 0 ngày VIP", text(profile.getView(), R.id.txt_coin));

        click(main, main.getString(R.string.main_edit_profile));
        FragmentChangeProfile edit = AppDriver.shown(FragmentChangeProfile.class);
        View v = edit.getView();
        ((EditText) v.findViewById(R.id.edit_parent_name)).setText("Nguyễn Thị Hoa");
        ((EditText) v.findViewById(R.id.edit_phone)).setText("091 234 5678");
        ((EditText) v.findViewById(R.id.edit_address)).setText("Hà Nội");
        ((EditText) v.findViewById(R.id.edit_name)).setText("Trần Minh Khôi");
        ((EditText) v.findViewById(R.id.edit_school)).setText("Tiểu học Kim Đồng");
        ((Spinner) v.findViewById(R.id.spin_child_gender)).setSelection(1);
        v.findViewById(R.id.txt_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March, and the field shows 05/03/2016.
        picker.updateDate(2016, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(100);
        assertEquals("05/03/2016", text(v, R.id.txt_birthday));
        v.findViewById(R.id.btn_update).performClick();
        AppDriver.runUntil(() -> "Cập nhật thông tin thành công".equals(message()), 10_000);
        // The backend returns the saved values: gender "0" and parentGender "1" after the spinner
        // was set to position 1, and the birthday as epoch milliseconds formatted back in the
        // default time zone.
        JSONObject info = new JSONObject(AppDriver.backend().profile("pf.hoa")).getJSONObject("info");
        assertEquals("Nguyễn Thị Hoa|091 234 5678|Hà Nội|Trần Minh Khôi|Tiểu học Kim Đồng|0|1", String.join("|", info.getString("parentName"),
                info.getString("phone"), info.getString("address"), info.getString("firstName"), info.getString("school"),
                info.getString("gender"), info.getString("parentGender")));
        assertEquals("05/03/2016", new SimpleDateFormat("dd/MM/yyyy").format(new Date(Long.parseLong(info.getString("birthday")))));

        // Confirming the success alert returns to FragmentProfile. The edit form opened again must
        // show the saved name, school, birthday and spinner position.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(100);
        FragmentProfile back = AppDriver.shown(FragmentProfile.class);
        click(main, main.getString(R.string.main_edit_profile));
        View again = AppDriver.shown(FragmentChangeProfile.class).getView();
        assertEquals("Trần Minh Khôi|Tiểu học Kim Đồng|05/03/2016|1", String.join("|", text(again, R.id.edit_name),
                text(again, R.id.edit_school), text(again, R.id.txt_birthday),
                String.valueOf(((Spinner) again.findViewById(R.id.spin_child_gender)).getSelectedItemPosition())));
    }

    @Test
    public void menuItemsAndSuggestionCardsOpenTheirPagesInTheInAppWebView() throws Exception {
        MainActivity main = home("wb.lan");
        String token = Preferences.getIntance(main).getString("com.rallefen.app.english.kid.token");
        String query = "?token=" + token + "&username=wb.lan&source=app";
        // Card 1 opens the in-app page with the token, username and source query.
        card(main, 1, "Rallefen Champions League").performClick();
        page(main, "Champion Language", "https://kidlearn.example/champions-league/home-mobile.html" + query);
        // The page must open after accepting the pop-up of card 6.
        main.onBackPressed(); // home loads its suggestions again: card 6 shows its pop-up now
        AppDriver.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.im_accept) != null, 10_000);
        ShadowDialog.getLatestDialog().findViewById(R.id.im_accept).performClick();
        page(main, "Giới thiệu", "https://kidlearn.example/about-us" + query);
        main.onBackPressed();
        card(main, 3, "Kết quả cuộc thi").performClick();
        page(main, "Kết quả cuộc thi", "https://kidlearn.example/contest/result-mobile" + query);

        // Each row holds a view id name, the expected title and the expected URL. The policy and
        // info pages carry no query, and the gift shop puts source first.
        String[][] pages = {
                {"menu_champion_league", "Rallefen Champions League", "https://kidlearn.example/champions-league/home-mobile.html?token=" + token + "&username=wb.lan&source=app"},
                {"menu_competition", "Cuộc thi Rallefen Contest", "https://kidlearn.example/contest/register/choose-province?token=" + token + "&username=wb.lan&source=app"},
                {"menu_policy", "Chính sách mua hàng", "https://kidlearn.example/chinh-sach-hoan-huy"},
                {"menu_info", "Giới thiệu về Rallefen", "https://kidlearn.example/about-us"},
                {"menu_policy_private", "Chính sách bảo mật", "https://kidlearn.example/chinh-sach-bao-mat"},
                {"reportUserByWeek", "Kết quả học tập tuần", "https://crm.kidlearn.example/pdf3html?u=wb.lan"},
                {"menu_gif_shop", "Tích sao đổi quà", "https://kidlearn.example/gift-shop?source=app&token=" + token + "&username=wb.lan"}};
        for (String[] page : pages) {
            // Resolves each view id by name at run time, so one loop covers every menu item.
            main.findViewById(main.getResources().getIdentifier(page[0], "id", main.getPackageName())).performClick();
            page(main, page[1], page[2]);
        }
    }

    @Test
    public void stickerTopicsComeByCompletionAndPlacedStickersKeepTheirPositions() throws Exception {
        String token = signIn("st.mai");
        // A video from one topic and a game from another make two sticker topics appear, in a
        // fixed order.
        post("videopoint", token, "videoid", "209", "point", "100");
        post("upcoin", token, "id", "320", "coin", "100", "type", "game");
        MainActivity main = start("st.mai");

        main.findViewById(R.id.rl_sticker).performClick();
        RecyclerView topics = AppDriver.shown(FragmenSticker.class).getView().findViewById(R.id.rv_sticker);
        AppDriver.runUntil(() -> topics.getChildCount() == 2, 10_000);
        assertEquals("Trường học", text(topics.getChildAt(0), R.id.tv_name_sticker));
        assertEquals("Động vật", text(topics.getChildAt(1), R.id.tv_name_sticker));

        topics.getChildAt(1).performClick();
        // The second topic has no placed stickers and the first has one.
        assertEquals(0, placed(AppDriver.await(ActivityDetailSticker.class)).size());
        topics.getChildAt(0).performClick();
        ActivityDetailSticker detail = AppDriver.await(ActivityDetailSticker.class);
        List<View> stickers = placed(detail);
        assertEquals(1, stickers.size());
        View sticker = stickers.get(0);
        float x = sticker.getX(), y = sticker.getY();
        // Gives the shadow player a 1000 ms clip at the sticker's voice URL. The create listener
        // keeps each new player's shadow so its state can be checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://static.learning-app.example/stickers/bag.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> voices = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> voices.add(shadow));
        // Drags the sticker from (300, 300) to (340, 380), an offset of 40 in x and 80 in y.
        touch(sticker, MotionEvent.ACTION_DOWN, 300, 300);
        touch(sticker, MotionEvent.ACTION_MOVE, 340, 380);
        touch(sticker, MotionEvent.ACTION_UP, 340, 380);
        AppDriver.run(2_000); // the 1 s voice clip has ended: its player is released
        assertEquals(ShadowMediaPlayer.State.END, voices.get(0).getState());
        detail.findViewById(R.id.iv_quit).performClick();
        // Quitting saves positions as a setting whose JSON value maps a key to [x + 40, y + 80].
        // The wait lasts until the value exists.
        AppDriver.runUntil(() -> AppDriver.backend().setting("st.mai", "SETTING_STICKER_POSITION", "2") != null, 10_000);
        assertEquals("{\"3\":[" + (x + 40) + "," + (y + 80) + "]}", AppDriver.backend().setting("st.mai", "SETTING_STICKER_POSITION", "2"));

        topics.getChildAt(0).performClick();
        View again = placed(AppDriver.await(ActivityDetailSticker.class)).get(0);
        // Opening the topic again places the sticker at the saved position, within 0.01.
        assertEquals(x + 40, again.getX(), 0.01);
        assertEquals(y + 80, again.getY(), 0.01);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfileUploadsTheNewAvatarLinksGmailAndLeavesZaloToItsService() throws Exception {
        MainActivity main = home("ed.lam");
        View v = openEdit(main);
        v.findViewById(R.id.img_avatar).performClick(); // asks for storage access; granted, the gallery opens
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // A 40x40 red PNG is served from a content Uri and returned as the gallery result. The
        // backend must then hold exactly these bytes, and the avatar's center pixel must turn red.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/42");
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        AppDriver.runUntil(() -> "Thay đổi ảnh đại diện thành công".equals(message()), 10_000);
        assertArrayEquals(png.toByteArray(), AppDriver.backend().avatar("ed.lam"));
        ImageView avatar = v.findViewById(R.id.img_avatar);
        AppDriver.runUntil(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap()
                .getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2) == Color.RED, 10_000);

        assertEquals("Liên kết Zalo", text(v, R.id.tv_zalo));
        // Zalo linking only shows its not-available message.
        v.findViewById(R.id.tv_zalo).performClick();
        assertEquals(main.getString(R.string.zalo_not_available), message());
        assertEquals("Liên kết Gmail", text(v, R.id.tv_gmail));
        v.findViewById(R.id.tv_gmail).performClick();
        android.app.Dialog gmail = ShadowDialog.getLatestDialog();
        // An address with no domain is refused and a full address is accepted. Each try waits for
        // its own toast text.
        for (String[] tried : new String[][]{{"lam.nguyen", "Email không hợp lệ"}, {"lam.nguyen@gmail.com", "Cập nhật email thành công"}}) {
            ((EditText) gmail.findViewById(R.id.ed_gmail)).setText(tried[0]);
            gmail.findViewById(R.id.btn_send).performClick();
            AppDriver.runUntil(() -> tried[1].equals(ShadowToast.getTextOfLatestToast()), 10_000);
        }
        gmail.findViewById(R.id.btn_ignore).performClick();
        main.onBackPressed();
        // Reopening the edit screen must show Gmail as linked.
        View again = openEditFromProfile(main);
        AppDriver.runUntil(() -> "Đã liên kết Gmail".equals(text(again, R.id.tv_gmail)), 10_000);
    }

    @Test
    public void profileFieldChecksStopTheUpdateAndTheVipTextFollowsCheckvip() throws Exception {
        // Builds a fresh phone number each run: 0913 plus a 7-digit value from 1,000,000 to
        // 1,999,999. For example, 123456 from nanoTime modulo 1,000,000 gives 09131123456.
        String phone = "0913" + (System.nanoTime() % 1_000_000 + 1_000_000);
        // A trial registered without a token. Its username is the phone, and its password is the
        // one the backend last issued for that phone.
        JSONObject trial = new JSONObject(post("registerTrial", null, "phone", phone, "parentname", "Le Ha", "classkid", "3", "days", "7"));
        Preferences prefs = Preferences.getIntance(RuntimeEnvironment.getApplication());
        prefs.addString("username", phone);
        prefs.addString("password", AppDriver.backend().lastPassword(phone));
        prefs.addString("com.rallefen.app.english.kid.token", trial.getString("access_token"));
        MainActivity main = start(phone);
        View v = openEdit(main);
        // A new 7-day trial shows 0 coins and 7 VIP days.
        AppDriver.runUntil(() -> text(v, R.id.txt_point).equals("0 Đồng RALLEFEN | Còn 7 ngày VIP"), 10_000);
        String[][] refused = {
                {"edit_parent_name", "H", main.getString(R.string.parent_name_short_warning)},
                {"edit_name", "Khôi", main.getString(R.string.user_name_short_warning)},
                {"edit_address", "x".repeat(201), main.getString(R.string.address_long_warning)},
                {"edit_school", "x".repeat(201), main.getString(R.string.school_long_warning)},
                {"edit_phone", "091234567", main.getString(R.string.phone_wrong_warning)}};
        // Sets one field to a bad value, taps update and expects that field's warning, then
        // restores it. Each row therefore tests a single failing check.
        for (String[] bad : refused) {
            EditText field = v.findViewById(main.getResources().getIdentifier(bad[0], "id", main.getPackageName()));
            String before = field.getText().toString();
            field.setText(bad[1]);
            v.findViewById(R.id.btn_update).performClick();
            AppDriver.run(500);
            assertEquals(bad[0], bad[2], message());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            field.setText(before);
        }
        // Since every update was refused, the backend profile still holds only the registration
        // values, with firstName and address empty.
        JSONObject info = new JSONObject(AppDriver.backend().profile(phone)).getJSONObject("info");
        assertEquals("Le Ha||", info.getString("parentName") + "|" + info.getString("firstName") + "|" + info.getString("address"));
        assertEquals(phone, info.getString("phone"));
    }

    @Test
    public void rankBadgesAreTheUsersCourseAndATappedLevelListsOnlyItsUsers() throws Exception {
        post("videopoint", account("rg.lan"), "videoid", "201", "point", "100"); // course 1
        String token = signIn("rg.kim");
        post("videopoint", token, "videoid", "209", "point", "100"); // course 2
        MainActivity main = start("rg.kim");
        main.findViewById(R.id.menu_ranking).performClick();
        FragmentRanking ranking = AppDriver.shown(FragmentRanking.class);
        ListView list = ranking.getView().findViewById(R.id.list_rank);
        AppDriver.runUntil(() -> list.getAdapter().getCount() > 0, 10_000);
        List<String> users = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) users.add(((RankProfile) list.getAdapter().getItem(i)).getUserName());
        assertTrue(users.toString(), users.contains("rg.kim") && !users.contains("rg.lan"));

        // Three badges show. Tapping the second level leaves the list empty, and the popup names
        // that level and its point range.
        RecyclerView badges = ranking.getView().findViewById(R.id.recycler_rank);
        assertEquals(3, badges.getAdapter().getItemCount());
        badges.getChildAt(1).performClick();
        AppDriver.runUntil(() -> list.getAdapter().getCount() == 0, 10_000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(popup.getContentView()).toString(), texts(popup.getContentView()).containsAll(List.of("Hạng Bạc", "1000 - 4999")));
    }

    // ---- helpers ----

    /** Opens FragmentChangeProfile as a user does: the drawer's avatar, then the profile's edit button. */
    private static View openEdit(MainActivity main) {
        // Opens the profile from the drawer's avatar, then its edit screen.
        main.findViewById(R.id.view_avatar).findViewById(R.id.img_avatar).performClick();
        return openEditFromProfile(main);
    }

    private static View openEditFromProfile(MainActivity main) {
        // Called to check that FragmentProfile is shown before the edit label is tapped.
        AppDriver.shown(FragmentProfile.class);
        click(main, main.getString(R.string.main_edit_profile));
        return AppDriver.shown(FragmentChangeProfile.class).getView();
    }

    /** Suggestion card at this position on home, once it shows this title. */
    private static View card(MainActivity main, int position, String title) {
        // Checks for null, since the card list may not exist yet and the holder may not be bound.
        // The holder is looked up again once the title matches.
        AppDriver.runUntil(() -> {
            RecyclerView cards = main.findViewById(R.id.rv_suggest);
            RecyclerView.ViewHolder h = cards == null ? null : cards.findViewHolderForAdapterPosition(position);
            return h != null && title.equals(text(h.itemView, R.id.tv_title_1));
        }, 10_000);
        return ((RecyclerView) main.findViewById(R.id.rv_suggest)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the in-app page with this title and checks the URL its WebView loaded. */
    private static void page(MainActivity main, String title, String url) {
        // Waits for the title, then reads the URL last loaded by the page fragment's WebView. The
        // title is the assertion message, so a failure names the page.
        AppDriver.runUntil(() -> title.equals(text(main.getWindow().getDecorView(), R.id.txt_title)), 10_000);
        FragmentChampionLeague web = AppDriver.shown(FragmentChampionLeague.class);
        assertEquals(title, url, shadowOf((WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Signs the user in, starts the app and waits for home with the profile loaded. */
    private static MainActivity home(String user) throws Exception {
        signIn(user);
        return start(user);
    }

    /** Stores a login as the app does; returns the token. */
    private static String signIn(String user) throws Exception {
        AppDriver.signedIn(user, "matkhau1");
        // The token AppDriver.signedIn stored, used as the token header in post.
        return Preferences.getIntance(RuntimeEnvironment.getApplication()).getString("com.rallefen.app.english.kid.token");
    }

    private static MainActivity start(String user) {
        MainActivity main = AppDriver.startApp(MainActivity.class);
        AppDriver.shown(FragmentCourseList.class);
        // Waits for the profile of this user in particular, so a profile left in DataSingleton
        // from another login does not end the wait.
        AppDriver.runUntil(() -> DataSingleton.getInstance().getUserProfile() != null
                && user.equals(DataSingleton.getInstance().getUserProfile().getUserName()), 10_000);
        return main;
    }

    /** Another user of the replacement, signed in through its API; returns the token. */
    private static String account(String user) throws Exception {
        AppDriver.backend().addAccount(user, "matkhau1");
        // Adds the user to the backend, then logs in through the service API and returns the
        // access token.
        return new JSONObject(post("user/login", null, "username", user, "password", "matkhau1")).getString("access_token");
    }

    /** A request to the replacement's API, as another device sends it. */
    private static String post(String path, String token, String... kv) throws Exception {
        okhttp3.Request.Builder b = new okhttp3.Request.Builder().url(AppDriver.backend().baseUrl() + "/service/" + path);
        if (token != null) b.header("token", token);
        // kv holds name and value pairs, sent as headers, so its length must be even or the loop
        // reads past the end.
        for (int i = 0; i < kv.length; i += 2) b.header(kv[i], kv[i + 1]);
        // OkHttp's MultipartBody.Builder refuses to build with no parts, so one empty form field
        // is added.
        b.post(new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("", "").build());
        // try-with-resources closes the response after its body is read.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(b.build()).execute()) {
            return r.body().string();
        }
    }

    /** Taps the visible view showing this text on the activity in front. */
    private static void click(MainActivity main, String label) {
        // Clicks the view that shows the text, without climbing to a clickable parent.
        View v = AppDriver.withText(main.getWindow().getDecorView(), label);
        assertTrue(label + " not on screen: " + AppDriver.texts(), v != null);
        v.performClick();
    }

    /** The message of the last app dialog still showing, or null. */
    private static String message() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert exists or it was dismissed, so polling on equals waits until
        // a new one shows.
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** The stickers ActivityDetailSticker placed on its background, once it has them. */
    private static List<View> placed(ActivityDetailSticker detail) {
        // Waits until the loading indicator is gone. Placed stickers are the children of view_root
        // whose layout width is 220.
        AppDriver.runUntil(() -> detail.findViewById(R.id.pb_loading).getVisibility() == View.GONE, 10_000);
        ViewGroup bg = detail.findViewById(R.id.view_root);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < bg.getChildCount(); i++) {
            if (bg.getChildAt(i).getLayoutParams().width == 220) out.add(bg.getChildAt(i));
        }
        return out;
    }

    private static void touch(View v, int action, float x, float y) {
        // A single-pointer event with down and event times of 0, recycled after dispatch and
        // followed by 50 ms of run time.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        AppDriver.run(50);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Collects depth-first from every TextView subclass, including buttons and edit fields.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
