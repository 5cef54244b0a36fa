/*
 * Single-choice list of strings loaded from a string-array resource, with each string drawn as a
 * radio button. The adapter keeps the chosen string itself and checks only the rows whose text
 * equals it. Clicking a row stores its text, redraws the list and reports the text to the
 * listener. setSelect changes the choice without calling the listener.
 */
package com.galromex.bull.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.adapter.base.BaseHolderAdapter;

import java.util.Arrays;

public class SystemProgramAdapter extends BaseHolderAdapter<String, SystemProgramAdapter.Holder> {

    /**
     * Empty at first, so no row is checked until a click or setSelect; two identical strings in
     * the array would both show as checked.
     */
    private String select = "";
    private OnSelectListner onSelectListner;

    public SystemProgramAdapter(Context context, int array, OnSelectListner onSelectListner) {
        super(context);
        this.onSelectListner = onSelectListner;
        // Arrays.asList returns a fixed-size list, so the base class's add and remove methods
        // throw UnsupportedOperationException on this adapter.
        dataList = Arrays.asList(context.getResources().getStringArray(array));
    }

    @Override
    public View getRawView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_system_program, parent, false);
    }

    @Override
    public Holder initHolder(View convertView) {
        return new Holder(convertView);
    }

    @Override
    public void initView(Holder holder, int position, View convertView, ViewGroup parent, String item) {
        holder.setContent(item);
    }

    public void setSelect(String s) {
        select = s;
        // Redraws every row so that only the row matching the new value stays checked.
        notifyDataSetChanged();
    }

    public interface OnSelectListner {
        void onSelect(String select);
    }

    class Holder implements View.OnClickListener {

        private RadioButton radioUnit;

        public Holder(View view) {
            radioUnit = view.findViewById(R.id.radio_unit);
            radioUnit.setOnClickListener(this);
        }

        public void setContent(String item) {
            // The tag carries this row's text to onClick, because the holder is reused for other
            // positions as the list scrolls.
            radioUnit.setTag(item);
            radioUnit.setText(item);
            radioUnit.setChecked(TextUtils.equals(select, item));
        }

        @Override
        public void onClick(View v) {
            // The selection is updated and rows are redrawn before the listener runs, so the list
            // already reflects the choice when onSelect is called.
            select = (String) v.getTag();
            notifyDataSetChanged();
            onSelectListner.onSelect(select);
        }
    }
}
