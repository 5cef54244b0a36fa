/*
 * Dialog that lists float readings through a BatteryVoltageAdaper. onCreate makes the window
 * 220dip wide, centres it horizontally 40dip below the top, then builds the list. setData replaces
 * the list contents.
 */
package com.galromex.bull.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.adapter.BatteryVoltageAdaper;
import com.galromex.bull.lib.utils.DensityUtil;

import java.util.List;

public class BatteryVoltageDialog extends Dialog {

    private ListView wheelList;
    private BatteryVoltageAdaper voltageAdaper;

    public BatteryVoltageDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailog_battery_voltage);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtil.dip2px(getContext(), "220dip");
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = DensityUtil.dip2px(getContext(), "40dip");
        // Anchoring to TOP makes lp.y an offset down from the top edge instead of from the centre.
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        window.setAttributes(lp);

        // init must run after setContentView so that findViewById can find the list.
        init();
    }

    private void init() {
        wheelList = findViewById(R.id.wheel_list);
        voltageAdaper = new BatteryVoltageAdaper(getContext());

        wheelList.setAdapter(voltageAdaper);
    }

    /**
     * Only usable after onCreate, because the adapter is created there. clear does not notify and
     * addData notifies once, so the list refreshes a single time with the new readings.
     */
    public void setData(List<Float> list) {
        voltageAdaper.clear();
        voltageAdaper.addData(list);
    }
}
