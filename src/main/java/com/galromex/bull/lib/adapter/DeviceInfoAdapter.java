/*
 * List adapter that shows each DeviceInfo as a row with two texts: its content joined to its unit,
 * and its introduce text. Row views and holders are reused through the base class.
 */
package com.galromex.bull.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.adapter.base.BaseHolderAdapter;
import com.galromex.bull.lib.bean.DeviceInfo;

public class DeviceInfoAdapter extends BaseHolderAdapter<DeviceInfo, DeviceInfoAdapter.Holder> {

    public DeviceInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public View getRawView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_device_info, parent, false);
    }

    @Override
    public Holder initHolder(View convertView) {
        return new Holder(convertView);
    }

    @Override
    public void initView(Holder holder, int position, View convertView, ViewGroup parent, DeviceInfo item) {
        holder.setContent(item);
    }

    class Holder {

        private TextView infoContent;
        private TextView infoIntroduce;

        /**
         * Both child views are found once, when the row is first inflated.
         */
        public Holder(View view) {
            infoContent = view.findViewById(R.id.info_content);
            infoIntroduce = view.findViewById(R.id.info_introduce);
        }

        public void setContent(DeviceInfo deviceInfo) {
            // Content and unit are joined with no separator, e.g. content "3.2" and unit "V"
            // display as "3.2V".
            infoContent.setText(deviceInfo.getContent() + deviceInfo.getUnit());
            infoIntroduce.setText(deviceInfo.getIntroduce());
        }
    }
}
