/*
 * Collects the pupil's name and class level, then hands both to the mobile-number confirmation
 * step. parentName comes in through the fragment arguments and is passed along unchanged. The
 * spinner updates courseId whenever the selection changes. A valid name, 2 to 100 characters,
 * sends parentName, pupilName and courseId in a Bundle.
 */
package com.rallefen.app.english.kid.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.rallefen.app.english.kid.R;

public class SelectLevelFragment extends BaseLoginFragment {
    Button continueStep;
    EditText pupilNameView;
    private Spinner spinner;
    /**
     * This array is parallel to classLabelsPath: the spinner position picks the label shown and
     * the value at the same index, so both arrays must keep the same length and order.
     */
    private static final Integer[] classValuesPath = {12, 13, 14, 1, 2, 3, 99};
    private static final String[] classLabelsPath = {"Mẫu giáo", "Lớp 1", "Lớp 2", "Lớp 3", "Lớp 4", "Lớp 5", "Khác"};

    String parentName;
    /**
     * Defaults to 12, the value at index 0, which matches the spinner's first entry in case no
     * selection callback has fired yet.
     */
    private int courseId = 12;

    @Override
    public void initView() {
        pupilNameView = (EditText) findView(R.id.edit_pupil_name);
        continueStep = (Button) findView(R.id.btn_continue);
        continueStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pupilName = pupilNameView.getText().toString();
                // An empty name is caught here with the same short-name warning as the next check.
                // length counts UTF-16 units, so the 2 and 100 limits apply to those units.
                if (pupilName.length() <= 0) {
                    getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.pupil_name_short_warning), null);
                    return;
                }
                if (pupilName.length() < 2) {
                    getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.pupil_name_short_warning), null);
                    return;
                }
                if (pupilName.length() > 100) {
                    getLoginActivity().showErrorDialog(getLoginActivity().getResources().getString(R.string.pupil_name_long_warning), null);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("parentName", parentName);
                bundle.putString("pupilName", pupilName);
                bundle.putInt("courseId", courseId);
                getLoginActivity().goToConfirmMobileNumberFragment(bundle);
            }
        });
        findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().hideKeyboard();
                getLoginActivity().onBackPressed();
            }
        });
        spinner = (Spinner) findView(R.id.select_class_dropdown);
        initSpinner();
    }

    void initSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getLoginActivity(), R.layout.spinner_text, classLabelsPath);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes straight into classValuesPath; for example, position 3 gives
                // courseId 1.
                courseId = classValuesPath[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_select_level;
    }

    @Override
    public void init() {
    }

    @Override
    public void loadData() {
        // Reads parentName from the arguments bundle; if the key is absent this is null, and null
        // is what gets put into the next Bundle.
        parentName = getArguments().getString("parentName");
    }
}
