/*
 * List adapter that draws each BluetoothDevice as a single row showing its name. The base class
 * inflates each row view once and reuses the holder stored in the view's tag.
 */
package com.galromex.bull.lib.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.adapter.base.BaseHolderAdapter;

public class BluetoothDeviceAdapter extends BaseHolderAdapter<BluetoothDevice, BluetoothDeviceAdapter.Holder> {

    public BluetoothDeviceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getRawView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_bluetooth_device, parent, false);
    }

    @Override
    public Holder initHolder(View convertView) {
        return new Holder(convertView);
    }

    @Override
    public void initView(Holder holder, int position, View convertView, ViewGroup parent, BluetoothDevice item) {
        holder.setContent(item);
    }

    class Holder {

        private TextView deviceName;

        public Holder(View view) {
            // Cached once per inflated row, so findViewById is not repeated when the row is
            // recycled.
            deviceName = view.findViewById(R.id.device_name);
        }

        public void setContent(BluetoothDevice device) {
            // getName can return null when the device name is not yet known; setText(null) then
            // leaves the row blank.
            deviceName.setText(device.getName());
        }
    }
}
