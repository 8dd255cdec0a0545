/*
 * Shows the final order summary for a chosen marketing package. When the pay button is pressed, it
 * posts the parent's name, phone, address and package id to a register endpoint. loadData reads
 * the order details from the fragment arguments and, on tablets only, fills a side card with the
 * package name, contents, price, image and color. init then fills the summary and wires the
 * button, so it relies on initView having bound the views and loadData having set
 * marketingPackage. A server result code of zero leads to a success dialog that resets navigation
 * to the course list; anything else shows an error dialog.
 */
package com.rallefen.app.english.kid.activity.main;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.adapter.MarketingPackageContentAdapter;
import com.rallefen.app.english.kid.entity.MarketingPackage;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.Util;
import com.rallefen.app.english.kid.utils.api.ApiParamsBuilder;
import com.rallefen.app.english.kid.utils.api.MyHttpClient;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPaymentConfirm extends BaseMainFragment {
    /**
     * These are argument keys. The package and color keys hold the same strings as in
     * FragmentPaymentInfo. The Bundle that builds this fragment must use these exact keys, or the
     * getters in loadData return null.
     */
    public static final String PARENT_NAME = "parent name";
    public static final String PHONE = "phone";
    public static final String ADDRESS = "address";
    public static final String DISCOUNT_CODE = "discount_code";
    public static final String MARKETING_PACKAGE = "marketing package";
    public static final String MARKETING_PACKAGE_COLOR = "package color";
    private String parentName;
    private String phone;
    private String address;
    private String discountCode;
    private MarketingPackage marketingPackage;
    private String packageColor;

    private TextView txtProductName;
    private TextView txtProductCost;
    private TextView txtShippingCost;
    private TextView txtTotal;
    private Button btnPay;
    private ListView listContent;
    private TextView txtPrice;
    private TextView txtPackageName;
    private ImageView img;

    @Override
    public void initView() {
        listContent = findView(R.id.list_content);
        txtPrice = findView(R.id.txt_price);
        txtPackageName = findView(R.id.txt_package_name);
        img = findView(R.id.img);
        txtProductName = findView(R.id.txt_product_name);
        txtProductCost = findView(R.id.txt_product_price);
        txtShippingCost = findView(R.id.txt_shipping_cost);
        txtTotal = findView(R.id.txt_total);
        btnPay = findView(R.id.btn_pay);
    }

    @Override
    public void loadData() {
        // getArguments() must be non-null here. A missing key leaves its field null, and a null
        // marketingPackage then fails at getName() in init.
        parentName = getArguments().getString(PARENT_NAME);
        phone = getArguments().getString(PHONE);
        address = getArguments().getString(ADDRESS);
        discountCode = getArguments().getString(DISCOUNT_CODE);
        marketingPackage = getArguments().getParcelable(MARKETING_PACKAGE);
        packageColor = getArguments().getString(MARKETING_PACKAGE_COLOR);

        // The package card is filled only on tablets. On other devices this block is skipped and
        // only the screen name is logged.
        if (getMainActivity().isTablet()) {
            txtPackageName.setText(marketingPackage.getName());
            listContent.setAdapter(new MarketingPackageContentAdapter(getMainActivity(), -1, marketingPackage.getContent()));

            if (marketingPackage.getPrice() > 0) {
                // The price is cut to an int, formatted with grouping separators, and its commas
                // are turned into dots. With a comma-grouping default locale, 1500000.0 becomes
                // "1,500,000" and then "1.500.000 VND". A price of zero or below shows "Free"
                // instead.
                String pSymbol = String.format("%,d", (int) marketingPackage.getPrice()).replace(",", ".") + " " + "VND";
                txtPrice.setText(pSymbol);
            } else {
                txtPrice.setText("Free");
            }

            Picasso.with(getMainActivity())
                    .load(Util.getImageUrl(marketingPackage.getImage()))
                    .fit()
                    .centerInside()
                    .into(img);

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // packageColor must be a color string such as "#RRGGBB".
            txtPrice.setTextColor(Color.parseColor(packageColor));
            txtPackageName.setTextColor(Color.parseColor(packageColor));
        }

        logScreenName(FragmentPaymentConfirm.class.getSimpleName(),
                "man_hinh_xacNhanDatHang"
        );
    }

    @Override
    public void init() {
        // Product cost and total both get the same cut, dot-grouped price. Unlike the tablet card,
        // a zero price here shows "0 VNĐ" rather than "Free".
        txtProductName.setText(marketingPackage.getName());

        String pSymbol = String.format("%,d", (int) marketingPackage.getPrice()).replace(",", ".") + " " + "VNĐ";
        txtProductCost.setText(pSymbol);

        pSymbol = String.format("%,d", (int) marketingPackage.getPrice()).replace(",", ".") + " " + "VNĐ";
        txtTotal.setText(pSymbol);
        btnPay.setOnClickListener(view -> {
            // An extra package-specific event is logged only for ids 17, 4, 5 and 6; any other id
            // adds nothing. The generic event below is sent for every id.
            switch (marketingPackage.getId()) {
                case 17:
                    trackEventParam(ConstantEvents.vip_cta_dathang, ConstantEvents.vip_type_param,
                            "goi_tronbo");
                    break;
                case 4:
                    trackEventParam(ConstantEvents.vip_cta_dathang, ConstantEvents.vip_type_param,
                            "goi_trainghiem");
                    break;
                case 5:
                    trackEventParam(ConstantEvents.vip_cta_dathang, ConstantEvents.vip_type_param,
                            "goi_coban");
                    break;
                case 6:
                    trackEventParam(ConstantEvents.vip_cta_dathang, ConstantEvents.vip_type_param,
                            "goi_trondoi");
                    break;
            }
            trackEventParam(ConstantEvents.vip_cta_dathang, ConstantEvents.vip_type_param,
                    ConstantEvents.vip_cta_dathang);
            getMainActivity().hideKeyboard();
            // The package id is turned into text by string concatenation before it is added to the
            // form parameters. The response is handled by the callback below.
            MyHttpClient.getInstance().makePostRequest(getMainActivity(), "https://api.learnapp.example/service/user/register",
                    new ApiParamsBuilder()
                            .add("name", parentName)
                            .add("phone", phone)
                            .add("address", address)
                            .add("packageid", marketingPackage.getId() + "")
                            .build(), null, null, true, new MyHttpClient.RequestCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                // getInt throws JSONException when resultCode is missing or not
                                // numeric. On a non-zero code, getString does the same when
                                // message is missing. Both cases land in the catch, which shows a
                                // default error dialog.
                                int resultCode = jo.getInt("resultCode");
                                if (resultCode == 0) {
                                    getMainActivity().showMessageDialog(
                                            getMainActivity().getResources().getString(R.string.create_order_successful),
                                            (dialog, which) -> {
                                                // The back-stack listener is removed before the
                                                // stack is emptied. The course list is then opened
                                                // as the new base, so Back does not return into the
                                                // finished order flow.
                                                getMainActivity().clearBackStackListener();
                                                getMainActivity().clearBackStack();
                                                getMainActivity().goToCourseListFragment();
                                            });
                                } else {
                                    getMainActivity().showErrorDialog(jo.getString("message"), null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                getMainActivity().showErrorDialog(null, null);
                            }
                        }
                    });
        });
        getMainActivity().showStatusBar();
        getMainActivity().showActionBar();
        getMainActivity().showBackBtn();
        getMainActivity().hideAllRightButtons();

        // Only tablets are forced to landscape; phones keep whatever orientation is already
        // requested.
        if (getMainActivity().isTablet()) {
            getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_confirm_payment;
    }

    @Override
    protected String getTitle() {
        return "Xác nhận đặt hàng";
    }
}
