/*
 * A compound control with minus, count and plus views that reports a proposed new quantity to a
 * listener. It does not change its own display. Each click reads the number currently shown,
 * computes the next value and passes it to OnCountListener. A caller must call setCount to show
 * the result.
 */
package com.ralrerio.shop.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrerio.shop.R;

/**
 * 加减数量自定义控件
 *
 */

public class CountControlView extends FrameLayout implements View.OnClickListener {


    private TextView countReduce;
    private TextView countText;
    private TextView countAdd;
    private OnCountListener onCountListener;
    /**
     * Recomputed from the shown text on every click, so it carries nothing between clicks.
     */
    private int value;

    public CountControlView(@NonNull Context context) {
        this(context, null);
    }

    public CountControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        View.inflate(getContext(), R.layout.view_count_control, this);
        countReduce = findViewById(R.id.countReduce);
        countText = findViewById(R.id.count);
        countAdd = findViewById(R.id.countAdd);
        countReduce.setOnClickListener(this);
        // The count text gets the click listener too, but its id matches no case, so only the
        // parse runs.
        countText.setOnClickListener(this);
        countAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The shown text must be an integer; anything else throws NumberFormatException here.
        value = Integer.parseInt(countText.getText().toString());
        switch (v.getId()) {
            case R.id.countReduce:
                // The floor is 1: at 1 nothing is reported, while 3 reports 2.
                if (value != 1) {
                    value--;
                    if (onCountListener != null) {
                        onCountListener.reduce(value);
                    }
                }
                break;
            case R.id.countAdd:
                // There is no upper bound, so 5 reports 6.
                value++;
                if (onCountListener != null) {
                    onCountListener.add(value);
                }
                break;
        }
    }

    /**
     * This is the only way the display changes, and the next click parses this value.
     */
    public void setCount(int count){
        countText.setText(String.valueOf(count));
    }

    public void setOnCountListener(OnCountListener onCountListener) {
        this.onCountListener = onCountListener;
    }


    /**
     * Both methods receive the proposed count, not the change.
     */
    public interface OnCountListener {
        public void reduce(int count);

        public void add(int count);
    }
}
