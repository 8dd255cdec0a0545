/*
 * Lists marketing packages fetched from the server, using a RecyclerView on tablets and a ListView
 * on phones, both under one view id. loadData posts the request and also logs the screen name; the
 * callback parses the body, keeps only packages of type 1 and binds them to the adapter that
 * matches the device class. On tablets, init also forces landscape.
 */
package com.rallefen.app.english.kid.activity.main;

import android.content.pm.ActivityInfo;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.adapter.ListMarketingPackageAdapter;
import com.rallefen.app.english.kid.adapter.RecyclerMarketingPackageAdapter;
import com.rallefen.app.english.kid.entity.MarketingPackage;
import com.rallefen.app.english.kid.utils.Preferences;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FragmentChooseProduct extends BaseMainFragment {

    private ListView listMarketingPackage;
    private RecyclerView recyclerMarketingPackage;
    @Override
    public int getResourceId() {
        return R.layout.fragment_choose_product;
    }

    @Override
    public void initView() {
        // The same id is cast to a different widget per device class, so the tablet and phone
        // layouts must declare matching view types; each instance sets only one of the two fields.
        if (getMainActivity().isTablet()) {
            recyclerMarketingPackage = (RecyclerView) findView(R.id.list_marketing_package);
        } else {
            listMarketingPackage = (ListView) findView(R.id.list_marketing_package);
        }

    }

    @Override
    public void loadData() {
        MyHttpClient.getInstance().makePostRequest(getMainActivity(),
                "https://api.learnapp.example/service/marketingpackage",
                null, null, null,
                false,
                new MyHttpClient.RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        ArrayList<MarketingPackage> marketingPackages = gson.fromJson(response, new TypeToken<List<MarketingPackage>>() {
                        }.getType());
                        ArrayList<MarketingPackage> onlyLiveMarketing = new ArrayList<>();
                        Preferences.getIntance(getMainActivity().getApplicationContext()).getLong("marketing_package_ab_test", 1);
                        for (MarketingPackage onePackage : marketingPackages) {
                            // Only packages whose type equals 1 are shown; every other type is
                            // filtered out before binding.
                            if (onePackage.getType() == 1) {
                                onlyLiveMarketing.add(onePackage);
                            }
                        }

                        // Branches on isTablet again to pick the field that initView assigned; the
                        // other field is null.
                        if (getMainActivity().isTablet()) {
                            recyclerMarketingPackage.setAdapter(new RecyclerMarketingPackageAdapter(getMainActivity(), onlyLiveMarketing));
                        } else {
                            listMarketingPackage.setAdapter(new ListMarketingPackageAdapter(getMainActivity(), -1, onlyLiveMarketing));
                        }

                    }
                });
        logScreenName("FragmentChooseProduct","man_hinh_chonGoiSanPham");
    }

    @Override
    public void init() {
        getMainActivity().showActionBar();
        getMainActivity().showBackBtn();
        getMainActivity().hideAllRightButtons();
        // Phones keep whatever orientation is already set; only tablets are locked to landscape
        // here.
        if (getMainActivity().isTablet()){
            getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected String getTitle() {
        return "Chọn gói sản phẩm";
    }
}
