package com.rallefen.app.english.kid.utils;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.app.english.kid.R;
import com.rallefen.app.english.kid.activity.main.MainActivity;

/**
 * The "buy a package" dialogs shown when a free user reaches VIP content or taps a buy-package
 * notice. "Mua gói học" opens the package list (FragmentChooseProduct); "Để sau" closes.
 */
public class SuggestionPackageDialog {

    /** The default notice: this lesson needs a VIP package. */
    public static void showNoticeBuyPackageDialog(MainActivity activity) {
        showNoticeBuyPackageSpecialUserDialog(activity, null, null);
    }

    /**
     * The same dialog with the notice's own title and content; a missing one keeps the default
     * text.
     */
    public static void showNoticeBuyPackageSpecialUserDialog(MainActivity activity, String title, String content) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_suggestion_package);
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, activity.getResources().getDisplayMetrics());
        dialog.getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvTitle = dialog.findViewById(R.id.suggestion_package_title);
        TextView tvContent = dialog.findViewById(R.id.suggestion_package_content);
        Button btnBuy = dialog.findViewById(R.id.suggestion_package_buy);
        Button btnLater = dialog.findViewById(R.id.suggestion_package_later);

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
        btnBuy.setOnClickListener(view -> {
            dialog.dismiss();
            activity.goToChooseProductFragment();
        });
        btnLater.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }
}
