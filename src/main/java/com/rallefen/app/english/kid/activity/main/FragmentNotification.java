/*
 * Lists notifications. The saved username is posted to the notify service, and the reply is parsed
 * as a plain JSON array and sorted. Locally saved scenario notifications, sorted on their own, are
 * placed in front, and the merged list fills the list view or leaves the empty view showing. A tap
 * marks matching saved scenario entries read and saves them back, then dispatches on the
 * notification id. The search button is hidden while this screen is resumed and shown again on
 * pause.
 */
package com.rallefen.app.english.kid.activity.main;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.adapter.NotificationAdapter;
import com.rallefen.app.english.kid.entity.NotificationObject;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.SuggestionPackageDialog;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentNotification extends BaseMainFragment {

    private ListView listView;
    private NotificationAdapter adapter;

    private View emptyView;

    /**
     * The merged list the adapter shows; the click handler indexes it by list position, so both
     * must stay the same list.
     */
    private ArrayList<NotificationObject> listNotification;

    @Override
    protected String getTitle() {
        return getMainActivity().getResources().getString(R.string.notification_screen);
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_notification;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws rows on return so that read states changed by earlier taps show up.
        if (adapter!=null) adapter.notifyDataSetChanged();
        getMainActivity().hideSearchBtn();
    }

    @Override
    public void onPause() {
        super.onPause();
        getMainActivity().showBtnSearch();
    }

    @Override
    public void initView() {

        emptyView = findView(R.id.empty_view);
        listView = (ListView) findView(R.id.list_song);

        // The empty view stays visible until a non-empty list arrives.
        listView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);

    }

    @Override
    public void loadData() {
        MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.kidlearning.example/service/notify/getall", new ApiParamsBuilder()
        .add("username", Preferences.getIntance(getMainActivity()).getString("username")).build(), null, null, false,
                new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String result) {
                        try{
                            System.out.println("kết quả request list notify: " + result);
                            // The body is parsed as a bare array with no errorCode wrapper. Any
                            // exception, including a Gson parse failure, is caught below and
                            // leaves the empty view in place.
                            ArrayList<NotificationObject> notifyList = new Gson().fromJson(result, new TypeToken<List<NotificationObject>>(){}.getType());

                            // Sorting uses NotificationObject's natural ordering; Gson returns
                            // null for an empty body, hence the check.
                            if (notifyList != null) Collections.sort(notifyList);

                            // A null or empty server list still yields the saved scenario
                            // notifications.
                            notifyList = appendNotify(notifyList);

                            showNotificationList(notifyList);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

        logScreenName("FragmentNotification", "man_hinh_listThongBao");
    }

    @Override
    public void init() {
        getMainActivity().showBackBtn();
    }

    private ArrayList<NotificationObject> appendNotify(ArrayList<NotificationObject> listNotify){
        // Both null and empty inputs are replaced by a new list, so the result is never null.
        if (listNotify == null || listNotify.isEmpty()){
            listNotify = new ArrayList<>();
        }

        ArrayList<NotificationObject> listNotifyScenario = getNotificationObjectsScenario();
        Collections.sort(listNotifyScenario);

        // Scenario items go in front, each group sorted only within itself: server [A, B] plus
        // saved [S] give [S, A, B].
        listNotify.addAll(0, listNotifyScenario);

        return listNotify;
    }

    private ArrayList<NotificationObject> getNotificationObjectsScenario() {
        // An empty stored string gives an empty list instead of a parse call.
        String jsonStringScenario = Preferences.getIntance(getMainActivity().getApplicationContext()).getString("listScenarioNotySaved");
        ArrayList<NotificationObject> listNotifyScenario = TextUtils.isEmpty
                (jsonStringScenario) ? new ArrayList<>() : new Gson().fromJson(jsonStringScenario,
                new TypeToken<ArrayList<NotificationObject>>(){}.getType());
        return listNotifyScenario;
    }

    private void showNotificationList(ArrayList<NotificationObject> listNotificationResponse){

        //lưu lại để sau này sử dụng

        listNotification = listNotificationResponse;

        // Not null here, because appendNotify always returns a list.
        boolean hasNotificationAvaiable = listNotification.size() > 0;

        if (hasNotificationAvaiable) {
            emptyView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            adapter = new NotificationAdapter(getMainActivity(),-1, listNotification);
            listView.setAdapter(adapter);
        }
        else {
            listView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            // With nothing to show, no click listener is attached.
            return;
        }


        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Preferences are read again on every tap, so read marks saved by earlier taps are
            // kept.
            ArrayList<NotificationObject> listNotifyScenario = getNotificationObjectsScenario();

            if (listNotifyScenario != null && listNotifyScenario.size()>0){
                for (int i = 0; i < listNotifyScenario.size(); i++)
                {
                    // Ids are compared as ints. Only notifications also found in the saved
                    // scenario list are marked read; a server-only item keeps its unread flag.
                    if (listNotifyScenario.get(i).getId() == listNotification.get(position).getId()){
                        listNotifyScenario.get(i).setUnread(false);
                        listNotification.get(position).setUnread(false);
                    }
                }

                // Writes back only when some saved scenario list exists.
                Preferences.getIntance(getMainActivity().getApplicationContext()).addString("listScenarioNotySaved", new Gson().toJson(listNotifyScenario));
            }

            //để mở 1 chức năng
            NotificationObject notification = listNotification.get(position);
            int speciaNotifyId = listNotification.get(position).getId();
            final int REQUEST_UPDATE_APP_SCREEN = -998;
            final int REQUEST_OPEN_APP_SCREEN = -999;
            final int REQUEST_GROUP_UPGRADE_PACK_STUDY_SCREEN = -996;
            final int REQUEST_RESTUDY = -995;
            final int REQUEST_PRACTICE = -994;
            final int REQUEST_NEXT_LESSON_NOTICE = -993;
            final int REQUEST_NEXT_LESSON = 133;

            // Ids -999, -996, -995, -994 and -993 open the detail screen just like the default. Id
            // -998 shows a dialog with the name and content, and id 133 opens the next lesson from
            // the URL.
            switch (speciaNotifyId){
                case REQUEST_OPEN_APP_SCREEN:
                    getMainActivity().gotoNotificationDetail(notification);
                    break;

                case REQUEST_UPDATE_APP_SCREEN:
                    SuggestionPackageDialog.showNoticeBuyPackageSpecialUserDialog(getMainActivity(),
                            listNotification.get(position).getName(), notification.getContent());
                    break;

                case REQUEST_GROUP_UPGRADE_PACK_STUDY_SCREEN:
                    getMainActivity().gotoNotificationDetail(notification);
                    break;

                case REQUEST_RESTUDY:
                    getMainActivity().gotoNotificationDetail(notification);
                    break;

                case REQUEST_PRACTICE:
                    getMainActivity().gotoNotificationDetail(notification);
                    break;

                case REQUEST_NEXT_LESSON_NOTICE:
                    getMainActivity().gotoNotificationDetail(notification);
                    break;

                case REQUEST_NEXT_LESSON:
                    if (notification.getUrl()!= null && notification.getUrl().length() > 0) {
                        final String deepLinkMessage = notification.getUrl();
                        // The URL must contain "_"; the piece after the first underscore is passed
                        // on, so "x_5" gives "5".
                        String[] lessionNumSplit = deepLinkMessage.split("_");
                        getMainActivity().goToNextLessonInDeepLink(lessionNumSplit[1]);
                    }
                    break;

                default:
                    //với trường hợp còn lại, mở fragment show wv chi tiết noti
                    System.out.println("vào default");
                    System.out.println("URL truyen di: " + notification.getUrl());
                    System.out.println("nội dung notify vừa bấm: " + listNotification.get(position).getName());
                    getMainActivity().gotoNotificationDetail(notification);
                    break;
            }
        });



    }


}
