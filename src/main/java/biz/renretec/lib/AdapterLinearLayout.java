/*
 * Builds one child view per adapter item and keeps a single click listener on every row. Either
 * setter may be called first: setAdapter hands the stored listener to the new rows, and
 * setOnItemClickListener pushes a new listener onto the rows already shown.
 */
package biz.renretec.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A LinearLayout that shows one row per adapter item, for short lists inside a scrolling screen.
 * A tap on a row calls the item click listener with the row.
 */
public class AdapterLinearLayout extends LinearLayout {

    private View.OnClickListener onItemClickListener;

    public AdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the rows shown before with new ones from the adapter.
     */
    public void setAdapter(Adapter adapter) {
        removeAllViews();
        for(int position = 0; position < adapter.getCount(); position++) {
            // No view is passed for reuse, so every call builds all rows anew, and an empty
            // adapter leaves the layout empty.
            View row = adapter.getView(position, null, this);
            row.setOnClickListener(onItemClickListener);
            addView(row);
        }
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        for(int index = 0; index < getChildCount(); index++) {
            getChildAt(index).setOnClickListener(onItemClickListener);
        }
    }

}
