/*
 * Shows a lesson's extra material as three lists: stories, learning with a song, and play games.
 * The lesson info is requested once, only when nothing is cached and a source was given. The reply
 * is parsed into LessionExtend, its game ids are joined into the lesson, and showLibrary sorts the
 * games by kind. Kinds 1 and 2 feed the song list, of which only the first is shown, and kind 6
 * feeds the play list. The reshaped LessionExtend is stored in DataSingleton, and the item clicks
 * open lesson screens through goToLessionFragment with modes 2, 3 or 4.
 */
package com.rallefen.app.english.kid.activity.main;

import android.view.View;
import android.widget.ListView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.adapter.LibraryGameAdapter;
import com.rallefen.app.english.kid.adapter.LibrarySongAdapter;
import com.rallefen.app.english.kid.entity.Game;
import com.rallefen.app.english.kid.entity.Lession;
import com.rallefen.app.english.kid.entity.LessionExtend;
import com.rallefen.app.english.kid.utils.DataSingleton;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLessonExtend extends BaseMainFragment {


    /**
     * This field is only read and written through the getter and setter at the end of this class.
     */
    private Lession lession;

    private LessionExtend lessionExtend;

    /**
     * The field names do not follow the view ids: listPara is list_game, listInteract is list_song
     * and listISpeak is list_story.
     */
    private ListView listPara, listInteract, listISpeak;

    private String lessonSource;

    private ArrayList<Game> listGamePara;

    @Override
    protected String getTitle() {
        // Uses the loaded lesson's name, or an empty string before the response arrives.
        return lessionExtend != null ? lessionExtend.getLesson().getName() : "";
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_library;
    }

    @Override
    public void initView() {
        findView(R.id.view_story).setVisibility(View.VISIBLE);
        findView(R.id.view_game).setVisibility(View.VISIBLE);
        findView(R.id.view_song).setVisibility(View.VISIBLE);
        listPara = (ListView) findView(R.id.list_game);
        listInteract = (ListView) findView(R.id.list_song);
        listISpeak = (ListView) findView(R.id.list_story);
    }

    @Override
    public void loadData() {
        // Missing arguments give an empty source, which skips the request below.
        lessonSource = getArguments() != null ? getArguments().getString(FragmentLession.LESSION_ID, "") : "";

        // An already loaded lessionExtend is reused, and showLibrary is not called again from
        // here. The else branch also runs when there is no source, storing whatever lessionExtend
        // currently holds.
        if (lessionExtend == null && !"".equals(lessonSource)) {

            MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.kidlearning.example/service/lessoninfo",
                    new ApiParamsBuilder()
                            .add("id", lessonSource)
                            .build(), null,
                    null, false, new MyHttpClient.RequestCallback() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                JSONObject responseJson = new JSONObject(result);
                                int errorCode = responseJson.getInt("errorCode");
                                if (errorCode == 1) {
                                    lessionExtend = new Gson().fromJson(responseJson.getJSONObject("data").toString(),
                                            LessionExtend.class);

                                    Lession lession = lessionExtend.getLesson();
                                    ArrayList<Game> games = lessionExtend.getGames();
                                    StringBuilder builder = new StringBuilder();
                                    // Same comma join as the lesson screen: ids 4 and 8 give
                                    // "4,8", and no games give "".
                                    for (int i = 0; i < games.size(); i++) {
                                        builder.append(games.get(i).getId() + (i == games.size() - 1 ? "" : ","));
                                    }

                                    lession.setGameId(builder.toString());
                                    lessionExtend.setLesson(lession);

                                    showLibrary();
                                } else {
                                    String errorMessage = responseJson.getString("message");
                                    getMainActivity().showErrorDialog(errorMessage, null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            //lưu 1 bản dữ liệu toàn cục
            DataSingleton.getInstance().setLessionExtend(lessionExtend);
        }
    }

    @Override
    public void init() {
        getMainActivity().showBackBtn();
    }


    /**
     * Must run after lessionExtend is set, because it dereferences it throughout and rewrites its
     * game list.
     */
    private void showLibrary() {
        getMainActivity().setActivityTitle(getTitle());

        ArrayList<Game> songLession = new ArrayList<>();
        ArrayList<Game> gamePara = new ArrayList<>();
        listGamePara = new ArrayList<>();
        // Sorts by game kind, for example kinds [1, 6, 3, 2] put two games in gamePara and one in
        // listGamePara. The kind 3 game is kept in neither list.
        for (Game game : lessionExtend.getGames()) {
            //lọc phần vui chơi
            if (game.getGameKind() == 1 || game.getGameKind() == 2) {
                gamePara.add(game);
            } else if (game.getGameKind() == 6) {
                listGamePara.add(game);
            }

        }

        // The games list is cleared only after the loop, since changing it during the for-each
        // would throw ConcurrentModificationException. Afterwards it holds only the kind 1 and 2
        // games.
        lessionExtend.getGames().clear();
        //vì lesson extend chỉ cần 1 lessson học theo bài hát nên chỉ lấy fisrt
        if (gamePara.size() > 0) {
            // Only the first kind 1 or 2 game is listed; with none, the learn-with-song button is
            // hidden.
            songLession.add(gamePara.get(0));
        } else {
            findView(R.id.btn_learn_with_song).setVisibility(View.GONE);
        }

        lessionExtend.getGames().addAll(gamePara);
        // Kind 6 games are kept in their own list on the stored object, apart from getGames().
        lessionExtend.setListGamePara(listGamePara);

        //lưu 1 bản dữ liệu toàn cục
        DataSingleton.getInstance().setLessionExtend(lessionExtend);

        //phần học theo câu chuyện
        listISpeak.setAdapter(new LibrarySongAdapter(getMainActivity(), -1, lessionExtend.getChilds()));
        //phần học theo bài hát
        listInteract.setAdapter(new LibraryGameAdapter(getMainActivity(), -1, songLession));
        //phần vui chơi
        listPara.setAdapter(new LibraryGameAdapter(getMainActivity(), -1, listGamePara));

        //học theo bài hát
        listInteract.setOnItemClickListener((parent, view, position, id) -> {
            // The song list holds at most one item, so position is 0; the whole lesson source is
            // passed along with it.
            getMainActivity().goToLessionFragment(2, lessonSource, -1, -1, position);

        });

        //học theo câu chuyện
        listISpeak.setOnItemClickListener((parent, view, position, id) -> {
            // Each story opens with its own child source and number.
            getMainActivity().goToLessionFragment(3, lessionExtend.getChilds().get(position).getSource(),
                    lessionExtend.getChilds().get(position).getNum(), 0, 0);
        });

        //phần vui chơi
        listPara.setOnItemClickListener((parent, view, position, id) -> {

            // Opening a play game needs at least one audio info entry; otherwise an error dialog
            // is shown and nothing opens.
            if (lessionExtend.getAudioInfos().size() > 0) {
                getMainActivity().goToLessionFragment(4, listGamePara.get(position).getGame_url(), -1, -1, 0);
            } else {
                getMainActivity().showErrorDialog("Không thể lấy được danh sách tệp dữ liệu", null);
            }

        });
    }


    public Lession getLession() {
        return lession;
    }

    public void setLession(Lession lession) {
        this.lession = lession;
    }

}
