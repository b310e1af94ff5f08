/*
 * Stand-in for AndroidTagView's TagView (co.lujun.androidtagview), which no registry here serves: only the members the
 * app calls (the click listener interface), and the view TagContainerLayout shows for one tag: its text in a rounded
 * outline.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    TagView(Context context, String text) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable outline = new GradientDrawable();
        outline.setCornerRadius(15 * density);
        outline.setStroke((int) Math.max(1, density), Color.parseColor("#cccccc"));
        outline.setColor(Color.WHITE);
        setBackground(outline);
        setGravity(Gravity.CENTER);
        setPadding((int) (12 * density), (int) (5 * density), (int) (12 * density), (int) (5 * density));
        setTextColor(Color.parseColor("#333333"));
        setTextSize(13);
        setSingleLine(true);
        setText(text);
    }
}
