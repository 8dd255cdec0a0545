/*
 * Collects the parent's contact details for a chosen marketing package, checks them, and passes
 * them on to the confirmation screen through goToPaymentConfirmFragment. initView binds the views
 * and wires the complete button, the birthday picker and the two gender spinners. loadData reads
 * the package and its color from the arguments and, on tablets only, fills a package card. init
 * sets up the action bar. The complete handler reads marketingPackage and packageColor at click
 * time, so it depends on loadData having stored them first.
 */
package com.rallefen.app.english.kid.activity.main;

import android.app.DatePickerDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.adapter.MarketingPackageContentAdapter;
import com.rallefen.app.english.kid.entity.MarketingPackage;
import com.rallefen.app.english.kid.utils.ConstantEvents;
import com.rallefen.app.english.kid.utils.Util;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FragmentPaymentInfo extends BaseMainFragment {
    /**
     * These keys hold the same strings as FragmentPaymentConfirm's, so callers must use these
     * exact keys when building the arguments.
     */
    public static final String MARKETING_PACKAGE = "marketing package";
    public static final String MARKETING_PACKAGE_COLOR = "package color";
    private EditText editName;
    private EditText editParentName;
    private EditText editPhone;
    private EditText editAddress;
    private EditText editDiscountCode;
    private Button btnComplete;
    private Spinner spinChildGender;
    private Spinner spinParentGender;
    private MarketingPackage marketingPackage;
    private String packageColor;
    private ListView listContent;
    private TextView txtPrice;
    private TextView txtPackageName;
    private ImageView img;
    private EditText editSchool;
    TextView txtBirthday;

    @Override
    public void initView() {
        listContent = findView(R.id.list_content);
        txtPrice = findView(R.id.txt_price);
        txtPackageName = findView(R.id.txt_package_name);
        img = findView(R.id.img);
        btnComplete = findView(R.id.btn_complete);
        spinChildGender = findView(R.id.spin_child_gender);
        spinParentGender = findView(R.id.spin_parent_gender);
        editParentName = findView(R.id.edit_parent_name);
        editDiscountCode = findView(R.id.edit_discount_code);
        editPhone = findView(R.id.edit_phone);
        editAddress = findView(R.id.edit_address);
        editName = findView(R.id.edit_name);
        editSchool = findView(R.id.edit_school);
        txtBirthday = findView(R.id.txt_birthday);
        // Each check returns right after showing its dialog. Only the first failing rule is
        // reported, and navigation happens only when every check passes.
        btnComplete.setOnClickListener(view -> {
            // The event is logged on every tap before validation, so taps that fail validation are
            // counted too.
            trackEvent(ConstantEvents.vip_cta_cungcap, ConstantEvents.vip_cta_cungcap);
            String parentName = editParentName.getText().toString();
            String phone = editPhone.getText().toString();
            String address = editAddress.getText().toString();
            String discountCode = editDiscountCode.getText().toString();

            // The parent name must be 2 to 100 characters long. Empty, one-character and over-100
            // names all show the same warning. The length is taken as typed with no trimming, so
            // two spaces pass.
            if (parentName.length() <= 0) {
                getMainActivity().showErrorDialog(
                        getMainActivity().getResources().getString(R.string.parent_name_short_warning),
                        null);
                return;
            }
            if (parentName.length() < 2) {
                getMainActivity().showErrorDialog(
                        getMainActivity().getResources().getString(R.string.parent_name_short_warning),
                        null);
                return;
            }
            if (parentName.length() > 100) {
                getMainActivity().showErrorDialog(
                        getMainActivity().getResources().getString(R.string.parent_name_short_warning),
                        null);
                return;
            }
            // An empty phone and a badly formed phone both use a message dialog, not an error
            // dialog.
            if (phone.equals("")) {
                getMainActivity().showMessageDialog(
                        getMainActivity().getResources().getString(R.string.phone_empty_warning),
                        null);
                return;
            }
            // The pattern accepts a 3- or 4-digit group, optionally in parentheses, then 3 digits,
            // then 4 digits. Each group may be split from the next by one '-', '.' or space.
            // "091-234-5678" and "(0912) 345.6789" pass, while "0912 345 678" fails because the
            // last group has only three digits.
            if (!phone.matches("^\\(?([0-9]{3,4})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$")) {
                getMainActivity().showMessageDialog(
                        getMainActivity().getResources().getString(R.string.phone_wrong_warning),
                        null);
                return;
            }
            // The address must be 6 to 100 characters long, and all three failures share one
            // warning.
            if (address.length() <= 0) {
                getMainActivity().showErrorDialog(
                        getMainActivity().getResources().getString(R.string.shipping_address_long_warning),
                        null);
                return;
            }
            if (address.length() < 6) {
                getMainActivity().showErrorDialog(
                        getMainActivity().getResources().getString(R.string.shipping_address_long_warning),
                        null);
                return;
            }
            if (address.length() > 100) {
                getMainActivity().showErrorDialog(
                        getMainActivity().getResources().getString(R.string.shipping_address_long_warning),
                        null);
                return;
            }

            // Only parent name, phone, address and discount code are forwarded, along with the
            // package and its color. The discount code goes through unchecked.
            getMainActivity().goToPaymentConfirmFragment(
                    marketingPackage, parentName, phone, address, discountCode, packageColor
            );
        });

        txtBirthday.setOnClickListener(view -> {
            // The picker opens at today's date. DatePicker months are 0-based like Calendar's, so
            // month goes straight into Calendar.set. Picking 5 March 2015 sets the text to
            // "05/03/2015".
            DatePickerDialog datePickerDialog = new DatePickerDialog(getMainActivity(), R.style.AppTheme_Dialog, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, month, dayOfMonth);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    txtBirthday.setText(sdf.format(newDate.getTime()));
                }
            }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            // Setting the max date to now keeps future dates from being chosen.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            datePickerDialog.show();
        });

        // Each spinner gets its own adapter over the same gender_option array. spinner_textview is
        // used for the closed view and the platform dropdown layout for the open list.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getMainActivity(), R.array.gender_option, R.layout.spinner_textview);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinChildGender.setAdapter(adapter);


        adapter = ArrayAdapter.createFromResource(
                getMainActivity(), R.array.gender_option, R.layout.spinner_textview);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinParentGender.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        marketingPackage = getArguments().getParcelable(MARKETING_PACKAGE);
        packageColor = getArguments().getString(MARKETING_PACKAGE_COLOR);

        if (getMainActivity().isTablet()) {
            txtPackageName.setText(marketingPackage.getName());
            listContent.setAdapter(new MarketingPackageContentAdapter(getMainActivity(), -1, marketingPackage.getContent()));

            if (marketingPackage.getPrice() > 0) {
                // Same truncating, dot-grouped format as the confirm screen, with a lowercase
                // suffix. For example, 250000.0 shows as "250.000 vnd".
                String pSymbol = String.format("%,d", (int) marketingPackage.getPrice()).replace(",", ".") + " vnd";
                txtPrice.setText(pSymbol);
            } else {
                txtPrice.setText("Free");
            }

            Picasso.with(getMainActivity())
                    .load(Util.getImageUrl(marketingPackage.getImage()))
                    .fit()
                    .centerInside()
                    .into(img);

            // packageColor must be a string Color.parseColor accepts, or it throws
            // IllegalArgumentException.
            txtPrice.setTextColor(Color.parseColor(packageColor));
            txtPackageName.setTextColor(Color.parseColor(packageColor));
        }

        logScreenName(FragmentPaymentInfo.class.getSimpleName(), "man_hinh_boXungThongTin");
    }

    @Override
    public void init() {
        // On tablets the screen is also locked to landscape, matching the confirm screen that
        // follows.
        getMainActivity().showBackBtn();
        getMainActivity().showActionBar();
        getMainActivity().hideAllRightButtons();

        if (getMainActivity().isTablet()) {
            getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_payment_info;
    }

    @Override
    protected String getTitle() {
        return "Bổ sung thông tin";
    }
}
