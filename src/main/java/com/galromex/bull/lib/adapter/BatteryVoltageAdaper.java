/*
 * List adapter that shows one row per float reading. Each row's label is the entry at the same
 * index in a wheels string-array resource, and its value is formatted with two decimals.
 */
package com.galromex.bull.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.adapter.base.BaseHolderAdapter;

public class BatteryVoltageAdaper extends BaseHolderAdapter<Float, BatteryVoltageAdaper.Holder> {

    /**
     * Labels are looked up by row position, so the data list must not be longer than this array,
     * or setContent throws ArrayIndexOutOfBoundsException.
     */
    private String[] wheels;

    public BatteryVoltageAdaper(Context context) {
        super(context);
        wheels = context.getResources().getStringArray(R.array.wheels);
    }

    @Override
    public View getRawView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_battery_voltage, parent, false);
    }

    @Override
    public Holder initHolder(View convertView) {
        return new Holder(convertView);
    }

    @Override
    public void initView(Holder holder, int position, View convertView, ViewGroup parent, Float item) {
        // Passes the position rather than the item, because the holder reads both the label and
        // the value by index.
        holder.setContent(position);
    }

    class Holder {

        TextView mTire;
        TextView mVoltage;

        public Holder(View view) {
            mTire = view.findViewById(R.id.battery_voltage_tire);
            mVoltage = view.findViewById(R.id.battery_voltage_voltage);
        }

        public void setContent(int position) {
            mTire.setText(wheels[position]);
            // %.2f rounds and follows the default locale, e.g. 12.3456f shows as 12.35, or as
            // 12,35 where a comma is the decimal separator.
            mVoltage.setText(String.format("%.2f", dataList.get(position)));
        }
    }
}
