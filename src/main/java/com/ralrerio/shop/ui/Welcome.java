/*
 * Decides at launch whether to show a three-page swipe guide or go straight to Main, using a
 * "firstIn" flag read through SPHelper that defaults to true. initData calls setupGuide, which
 * either calls enterMain at once or builds the pages and hands them to a GuidePagerAdapter on the
 * injected ViewPager. The start button on the last page and the skip view both write false to
 * "firstIn" before entering Main, so later launches skip the guide. enterMain finishes this
 * activity after starting Main, so Back does not return here.
 */
package com.ralrerio.shop.ui;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.android.library.kit.SPHelper;
import com.ralrerio.shop.R;
import com.ralrerio.shop.ui.main.Main;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_welcome)
public class Welcome extends BaseActivity {

    private Button startButton;
    private List<View> pages;
    private GuidePagerAdapter adapter;

    @ViewInject(R.id.viewPager)
    ViewPager viewPager;

    @Override
    protected void initView() {
        //隐藏标题栏
        getTitlebar().hide();
        // viewPager stays null until this injection runs, and setupGuide needs it to attach the
        // adapter.
        x.view().inject(Welcome.this);

    }
    @Override
    protected void initData() {
        setupGuide();
    }
    @Override
    protected void initListener() {

    }


    private void setupGuide() {
        // The cast takes the stored Boolean, or the default true when nothing has been stored yet,
        // so a first launch shows the guide.
        boolean flag = (Boolean) SPHelper.get("firstIn", true);
        if (!flag) {
            enterMain();
        } else {
            pages = new ArrayList<View>();

            View first = Kit.inflate(this, R.layout.view_welcome_1);
            pages.add(first);
            View second = Kit.inflate(this, R.layout.view_welcome_2);
            pages.add(second);
            View third = Kit.inflate(this, R.layout.view_welcome_3);
            // Only the third page gets a button; the first two pages are plain inflated layouts.
            startButton = third.findViewById(R.id.btnStart);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is cleared before leaving so the next launch takes the enterMain
                    // branch above.
                    SPHelper.put("firstIn", false);
                    enterMain();
                }
            });
            pages.add(third);

            // The adapter keeps this same list, so it reports three pages.
            adapter = new GuidePagerAdapter(pages);
            viewPager.setAdapter(adapter);
        }
    }

    /**
     * 进入主界面
     */
    private void enterMain() {
        Intent intent = new Intent(this, Main.class);
        startActivity(intent);
        // Finishing removes the welcome screen, so Back from Main does not show the guide again.
        finish();
    }

    /**
     * 跳过
     */
    @Event(R.id.skipTv)
    private void skipClick(View view) {
        SPHelper.put("firstIn", false);
        enterMain();
    }

    /**
     * Serves the pre-built views by position: instantiateItem adds the view to the pager and
     * returns that same view as its key, which lets isViewFromObject compare by identity, and
     * destroyItem removes it again. Saving and restoring state do nothing.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        private List<View> pages;

        public GuidePagerAdapter(List<View> pages) {
            super();
            this.pages = pages;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pages.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return pages != null ? pages.size() : 0;
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pages.get(arg1), 0);
            return pages.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }
}
