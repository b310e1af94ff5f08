/*
 * Cancelable dialog built from view_dialog_add_carts, with two actions. The browse action only
 * dismisses. The settle action dismisses and then runs an optional listener. The static show
 * method builds it with the default theme, stores the listener, sets the window width to 70% of
 * the display and shows it.
 */
package com.ralrerio.shop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrerio.shop.R;

public class AddCartsDialog extends Dialog {

    private TextView textContent;
    private TextView textBrowse;
    private TextView textSettle;

    private View.OnClickListener settleClickListener;

    public AddCartsDialog(@NonNull Context context) {
        // Defaults to the R.style.BaseDialogTheme style.
        this(context, R.style.BaseDialogTheme);
    }

    public AddCartsDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init();
    }

    protected void init() {

        setCancelable(true);
        // The lookups below only find the views once setContentView has run, so this order must
        // stay.
        setContentView(R.layout.view_dialog_add_carts);

        textContent = findViewById(R.id.textContent);
        textBrowse = findViewById(R.id.textBrowse);
        textSettle = findViewById(R.id.textSettle);

        textBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        textSettle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first and then passes the clicked view to the listener, if one is set.
                dismiss();

                if (settleClickListener != null) {
                    settleClickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Can be set any time before the click; with null, settle behaves like browse.
     */
    public void setSettleClickListener(View.OnClickListener settleClickListener) {
        this.settleClickListener = settleClickListener;
    }

    public static void show(Context context, View.OnClickListener settleClickListener) {
        AddCartsDialog addCartsDialog = new AddCartsDialog(context);
        addCartsDialog.setSettleClickListener(settleClickListener);

        Window window = addCartsDialog.getWindow();
        WindowManager wm = window.getWindowManager();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: a 1000-pixel-wide display gives (int)(1000 * 0.7) = 700 pixels; the width is
        // set on the window before show, so the first layout uses it.
        lp.width = (int) (wm.getDefaultDisplay().getWidth() * 0.7);
        window.setAttributes(lp);

        addCartsDialog.show();
    }
}
