package com.ralrerio.shop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralrerio.shop.R;

/**
 * Shows where returned goods are sent: address, contact and phone from resources, and a button
 * that closes the dialog.
 */
public class AddressDialog extends Dialog {

    public AddressDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogTheme);
        setCancelable(true);
        // The content view must be set before findViewById, or it returns null.
        setContentView(R.layout.view_dialog_address);

        findViewById(R.id.textKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Builds the dialog, sizes it and shows it in one call.
     */
    public static void show(Context context) {
        AddressDialog addressDialog = new AddressDialog(context);

        Window window = addressDialog.getWindow();
        WindowManager wm = window.getWindowManager();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 80% of the display width.
        lp.width = (int) (wm.getDefaultDisplay().getWidth() * 0.8);
        window.setAttributes(lp);

        addressDialog.show();
    }
}
