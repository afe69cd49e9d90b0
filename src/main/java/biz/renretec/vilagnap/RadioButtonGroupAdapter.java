/*
 * Supplies a list widget with rows built from CustomRadioButton entries; each row shows a label
 * and a radio button. add appends an entry, refreshes the list and returns the adapter so calls
 * can be chained. getView reuses recycled rows through a ViewHolder stored in each row's tag, and
 * bind copies the entry's text, colors and checked state onto the row. The checked state comes
 * only from the entries; the adapter keeps no selection of its own.
 */
package biz.renretec.vilagnap;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

class RadioButtonGroupAdapter extends BaseAdapter {

    private final ArrayList <CustomRadioButton> buttons = new ArrayList <>();

    RadioButtonGroupAdapter() {}

    RadioButtonGroupAdapter add(CustomRadioButton button) {
        buttons.add(button);
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getCount() {
        return buttons.size();
    }

    @Override
    public CustomRadioButton getItem(int i) {
        return buttons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A new row is inflated only when there is none to recycle; a recycled row already carries
        // its holder in its tag.
        if(rowView == null) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skin, parent, false);
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) rowView.getTag();

        viewHolder.bind(getItem(position));

        return rowView;
    }

    static class ViewHolder {

        private final TextView label;
        private final RadioButton radio;
        /**
         * The entry bound last, so code that holds only the row can recover it through the tag and
         * getCustomRadioButton.
         */
        private CustomRadioButton customRadioButton;

        ViewHolder(View v) {
            label = v.findViewById(R.id.label);
            radio = v.findViewById(R.id.radio);
        }

        private void bind(CustomRadioButton customRadioButton) {
            this.customRadioButton = customRadioButton;
            // The label takes the entry's string resource id, its color value and its background
            // drawable resource.
            label.setText(this.customRadioButton.getNameResource());
            label.setTextColor(this.customRadioButton.getTextColor());
            label.setBackgroundResource(this.customRadioButton.getBgResource());
            // The checked state is set on every bind, so a recycled row never keeps the previous
            // entry's state.
            radio.setChecked(this.customRadioButton.isChecked());
        }

        CustomRadioButton getCustomRadioButton() {
            return customRadioButton;
        }
    }
}
