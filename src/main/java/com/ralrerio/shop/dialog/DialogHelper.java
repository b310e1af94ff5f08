/*
 * Each public method builds a cancelable dialog through create, sets its content, and hands it to
 * show, which sets the width before showing. mailFreePage and welfarePage inflate the pages and
 * wire their close controls through closing and dismiss; showViewPagerDialog puts both pages into
 * a ViewPager instead of setting one as the content.
 */
package com.ralrerio.shop.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralrerio.shop.R;
import com.ralrerio.shop.kit.MartKit;

import java.util.Arrays;
import java.util.List;

/**
 * The home page's offer dialogs: free freight for a first order, coupons waiting to be received, or both as the
 * pages of one dialog. Each page closes the dialog from its close text and its button.
 */
public class DialogHelper {

    /**
     * 首单包邮：了解详情打开包邮说明页
     */
    public static void showMailFreeDialog(Activity activity) {
        Dialog dialog = create(activity);
        dialog.setContentView(mailFreePage(activity, dialog));
        show(dialog);
    }

    /**
     * 优惠券福利
     */
    public static void showWelfareDialog(Activity activity) {
        Dialog dialog = create(activity);
        dialog.setContentView(welfarePage(activity, dialog));
        show(dialog);
    }

    /**
     * 包邮与优惠券两页
     */
    public static void showViewPagerDialog(Activity activity) {
        Dialog dialog = create(activity);
        dialog.setContentView(R.layout.view_dialog_view_pager);
        // Both pages are inflated up front and kept for the dialog's life; the pager adds and
        // removes these same View objects rather than creating new ones.
        final List<View> pages = Arrays.asList(mailFreePage(activity, dialog), welfarePage(activity, dialog));
        // The pager is looked up only after setContentView above; before it findViewById would
        // return null.
        ViewPager viewPager = dialog.findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page itself as the key, so identity is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A page taken out in destroyItem has no parent again, so adding it back later
                // works.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        show(dialog);
    }

    private static View mailFreePage(final Activity activity, final Dialog dialog) {
        // Inflating with a null parent leaves the page free to become the dialog content or a
        // pager child.
        View page = closing(View.inflate(activity, R.layout.view_dialog_first_order, null), dialog);
        page.findViewById(R.id.btnKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MartKit.openWebPage(activity, "http://shop.example/view/freeFreight.html");
                // The dialog closes right after the web page is requested, so it is gone when the
                // user comes back.
                dialog.dismiss();
            }
        });
        return page;
    }

    private static View welfarePage(Activity activity, Dialog dialog) {
        View page = closing(View.inflate(activity, R.layout.view_dialog_welfare, null), dialog);
        page.findViewById(R.id.btnKnow).setOnClickListener(dismiss(dialog));
        return page;
    }

    private static View closing(View page, Dialog dialog) {
        page.findViewById(R.id.close).setOnClickListener(dismiss(dialog));
        return page;
    }

    private static View.OnClickListener dismiss(final Dialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        };
    }

    private static Dialog create(Activity activity) {
        // BaseDialogTheme comes from resources; cancelable lets the back key close the dialog.
        Dialog dialog = new Dialog(activity, R.style.BaseDialogTheme);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Sizes the dialog to 80% of the display width and shows it.
     */
    private static void show(Dialog dialog) {
        Window window = dialog.getWindow();
        WindowManager wm = window.getWindowManager();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Uses the display width at show time: 1080 px gives 864 px; only the width is changed.
        lp.width = (int) (wm.getDefaultDisplay().getWidth() * 0.8);
        window.setAttributes(lp);

        dialog.show();
    }
}
