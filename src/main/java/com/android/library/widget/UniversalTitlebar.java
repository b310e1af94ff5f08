/*
 * Title bar view that inflates base_universal_title_bar into itself and offers chained setters.
 * The three constructors all end in init, which inflates the layout and looks up the background
 * container and the left, title and right text views. Every setter returns this so calls can be
 * chained, and getTextLeft and getTextRight hand out the side text views for listeners or further
 * styling.
 */
package com.android.library.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.library.R;

public class UniversalTitlebar extends FrameLayout {

    private RelativeLayout titleView;
    private TextView textLeft, textRight, textTitle;

    public UniversalTitlebar(Context context) {
        this(context, null);
    }

    public UniversalTitlebar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalTitlebar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must run before any setter, since the setters use the text fields it assigns.
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout as children of this FrameLayout, so the
        // lookups below search its views; they return null for an id the layout lacks.
        inflate(getContext(), R.layout.base_universal_title_bar, this);

        titleView = getView(R.id.titleView);
        textLeft = getView(R.id.textLeft);
        textRight = getView(R.id.textRight);
        textTitle = getView(R.id.textTitle);
    }

    public UniversalTitlebar setTitleText(CharSequence text) {
        textTitle.setText(text);
        return this;
    }

    /**
     * GONE rather than INVISIBLE, so the left text gives up its space; no method here shows it
     * again, so callers use getTextLeft to do that.
     */
    public UniversalTitlebar hideLeft() {
        textLeft.setVisibility(View.GONE);
        return this;
    }

    public UniversalTitlebar setLeftText(CharSequence text) {
        textLeft.setText(text);
        return this;
    }

    public UniversalTitlebar setRightText(CharSequence text) {
        textRight.setText(text);
        return this;
    }

    public UniversalTitlebar setTitleTextColor(@ColorInt int color) {
        textTitle.setTextColor(color);
        return this;
    }

    public UniversalTitlebar setRightTextColor(@ColorInt int color) {
        textRight.setTextColor(color);
        return this;
    }

    /**
     * Colors the inflated titleView container, not this FrameLayout itself.
     */
    public UniversalTitlebar setTitleBgColor(@ColorInt int color) {
        titleView.setBackgroundColor(color);
        return this;
    }

    /**
     * Hides the whole bar, not one text view, and GONE removes its space from the parent layout.
     */
    public UniversalTitlebar hide() {
        setVisibility(View.GONE);
        return this;
    }

    @SuppressWarnings(value = "all")
    protected <T extends View> T getView(int resourcesId) {
        // The cast is unchecked, so a wrong T only fails where the result is assigned.
        return (T) findViewById(resourcesId);
    }

    /**
     * Returns the live view, so callers can attach a click listener or change its visibility
     * directly.
     */
    public TextView getTextLeft() {
        return textLeft;
    }

    public TextView getTextRight() {
        return textRight;
    }
}
