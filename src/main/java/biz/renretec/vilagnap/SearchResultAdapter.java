package biz.renretec.vilagnap;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

class SearchResultAdapter extends BaseAdapter {

    private final ArrayList <DayResult> items = new ArrayList <>();

    SearchResultAdapter() {}

    /**
     * Copies the elements, so later changes to the caller's list do not reach the adapter.
     */
    void update(Collection <DayResult> dayResults) {
        items.clear();
        items.addAll(dayResults);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DayResult getItem(int i) {
        // ListView may ask for a position past a list that update just shrank. The method returns
        // item 0, or null when the list is empty, and posts a refresh so the next layout uses the
        // new count.
        if(i>=items.size()) {
            // The no-argument Handler binds to the calling thread's Looper, which here is the main
            // thread.
            new Handler().post(() -> notifyDataSetChanged());
            return items.isEmpty() ? null : items.get(0);
        }
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        SearchResultViewHolder searchResultViewHolder;

        if(rowView == null) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
            searchResultViewHolder = new SearchResultViewHolder(rowView);
            rowView.setTag(searchResultViewHolder);
        } else searchResultViewHolder = (SearchResultViewHolder) rowView.getTag();

        searchResultViewHolder.bind(getItem(position));

        return rowView;
    }

}
