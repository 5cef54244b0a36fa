/*
 * List adapter that shows each TireManageVo as a row with an image, a name and an info text. The
 * base class inflates each row once and keeps the holder in the view's tag for reuse.
 */
package com.galromex.bull.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.adapter.base.BaseHolderAdapter;
import com.galromex.bull.lib.bean.TireManageVo;

public class TireManageAdapter extends BaseHolderAdapter<TireManageVo, TireManageAdapter.Holder> {

    public TireManageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getRawView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_tire_manage, parent, false);
    }

    @Override
    public Holder initHolder(View convertView) {
        return new Holder(convertView);
    }

    @Override
    public void initView(Holder holder, int position, View convertView, ViewGroup parent, TireManageVo item) {
        holder.setContent(item);
    }

    /**
     * Holds the row's three child views so they are looked up only when a row view is first
     * created.
     */
    class Holder {

        private ImageView manageImage;
        private TextView manageName;
        private TextView manageInfo;

        public Holder(View view) {
            manageImage = view.findViewById(R.id.manage_image);
            manageName = view.findViewById(R.id.manage_name);
            manageInfo = view.findViewById(R.id.manage_info);
        }

        public void setContent(TireManageVo tireManageVo) {
            // The value from getImage is used as a drawable resource id, so it must refer to an
            // existing drawable.
            manageImage.setImageResource(tireManageVo.getImage());
            manageName.setText(tireManageVo.getName());
            manageInfo.setText(tireManageVo.getInfo());
        }
    }
}
