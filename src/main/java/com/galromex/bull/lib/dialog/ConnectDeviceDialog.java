/*
 * Bluetooth device picker in two stages that the user cannot cancel. The first stage shows an
 * intro view. Pressing next hides it, inflates a ViewStub the first time only (radar image, device
 * list and search-again button), asks the listener to start a search and starts a repeating pulse
 * animation. The host passes discovered devices to addDevice and ends a search with stopScan,
 * which re-enables the button. Tapping a device dismisses the dialog and hands that device to the
 * listener.
 */
package com.galromex.bull.lib.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.adapter.BluetoothDeviceAdapter;
import com.galromex.bull.lib.utils.DensityUtil;

public class ConnectDeviceDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Number of rows the list height is sized for, capped at 3.
     */
    int size = 0;
    private ViewStub viewStub;
    /**
     * Intro view shown first and hidden once next is pressed.
     */
    private View deviceView;
    /**
     * Null until the stub is inflated on the first press of next.
     */
    private View deviceListView;
    private Button btnSearchAgain;
    private ListView deviceList;
    private OnConnectDeviceListener onConnectDeviceListener;
    /**
     * Created only when the stub is inflated, so addDevice ignores devices and cleanDevice does
     * nothing before the first press of next.
     */
    private BluetoothDeviceAdapter deviceAdapter;
    private ImageView imageRadar;
    private ScaleAnimation scaleAnimation;
    private LinearLayout.LayoutParams params;
    private TextView findBluetoothDevice;

    public ConnectDeviceDialog(Context context, OnConnectDeviceListener onConnectDeviceListener) {
        super(context, R.style.dialog_style);
        this.onConnectDeviceListener = onConnectDeviceListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_connect_device);
        // Back and outside touches cannot close the dialog; it closes only through the close image
        // or by choosing a device.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setAttributes();
        init();
    }

    public void setAttributes() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Landscape uses DensityUtil.getHeight and portrait uses getWidth, each divided by 1.2,
        // e.g. 720 gives a width of 600.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            lp.width = (int) (DensityUtil.getHeight(getContext()) / 1.2);
        } else {//竖屏
            lp.width = (int) (DensityUtil.getWidth(getContext()) / 1.2);
        }
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    /**
     * 初始化控件
     */
    private void init() {
        findViewById(R.id.image_close).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        deviceView = findViewById(R.id.device_view);
        viewStub = findViewById(R.id.view_stub);
    }

    /**
     * 添加搜索设备
     *
     * @param bluetoothDevice
     */
    public void addDevice(BluetoothDevice bluetoothDevice) {
        // contains relies on BluetoothDevice.equals, which compares hardware addresses, so a
        // device reported more than once is added only once.
        if (deviceAdapter != null && !deviceAdapter.getDataList().contains(bluetoothDevice)) {
            deviceAdapter.addData(bluetoothDevice);
            // The list is made tall enough for at most three rows; beyond that it scrolls.
            if (deviceAdapter.getDataList().size() >= 3) {
                size = 3;
            } else {
                size = deviceAdapter.getCount();
            }
            // Builds a throwaway row for position 0 and measures it with unspecified specs to get
            // one row's height. All rows are assumed to be that height, e.g. 48px rows and 5
            // devices give 48*3=144px.
            View view = deviceAdapter.getView(0, null, deviceList);
            view.measure(0, 0);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, view.getMeasuredHeight() * size);
            // A new params object is made on each call, so these 40dip side margins have to be set
            // again every time.
            params.leftMargin = DensityUtil.dip2px(getContext(), "40dip");
            params.rightMargin = DensityUtil.dip2px(getContext(), "40dip");
            deviceList.setLayoutParams(params);
        }
    }

    /**
     * 清空设备
     */
    public void cleanDevice() {
        // Recomputes the window width for the current orientation before clearing the results.
        setAttributes();
        if (deviceAdapter != null && deviceAdapter.getCount() > 0) {
            deviceAdapter.clear();
            // clear does not notify on its own, so the list is refreshed here.
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * 点击事件
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_close) {
            dismiss();
        } else if (id == R.id.btn_next) {
            deviceView.setVisibility(View.GONE);
            // ViewStub.inflate can run only once, so the first press inflates and wires the views
            // and later presses just show the inflated view again.
            if (deviceListView == null) {
                deviceListView = viewStub.inflate();
                imageRadar = deviceListView.findViewById(R.id.image_radar);
                deviceList = deviceListView.findViewById(R.id.device_list);
                btnSearchAgain = deviceListView.findViewById(R.id.btn_search_again);
                findBluetoothDevice = deviceListView.findViewById(R.id.find_bluetooth_device);
                btnSearchAgain.setOnClickListener(this);
                deviceList.setOnItemClickListener(this);
                deviceAdapter = new BluetoothDeviceAdapter(getContext());
                deviceList.setAdapter(deviceAdapter);
                String findBluetooth = getContext().getString(R.string.find_bluetooth_device);
                String click = getContext().getString(R.string.click_connect);
                SpannableStringBuilder spannableString = new SpannableStringBuilder(findBluetooth);
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DensityUtil.sp2px(getContext(), "12sp"));
                // The find_bluetooth_device text must contain the click_connect text; that part is
                // sized to 12sp.
                int start = findBluetooth.indexOf(click);
                spannableString.setSpan(absoluteSizeSpan, start, start + click.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                findBluetoothDevice.setText(spannableString);
            } else {
                if (deviceListView != null) {
                    deviceListView.setVisibility(View.VISIBLE);
                }
            }
            // Each time the list stage is entered, a new search starts and search-again stays
            // disabled until stopScan.
            onConnectDeviceListener.onSearchAgain();
            btnSearchAgain.setEnabled(false);
            initAnimation();
        } else if (id == R.id.btn_search_again) {
            // Old results are cleared and the list refreshed before the new search starts.
            deviceAdapter.clear();
            deviceAdapter.notifyDataSetChanged();
            onConnectDeviceListener.onSearchAgain();
            btnSearchAgain.setEnabled(false);
            initAnimation();
        }
    }

    /**
     * 雷达扫描动画
     */
    private void initAnimation() {
        // Built once and reused: scales 0.8 to 1 around the centre over 1000ms and repeats until
        // stopScan clears it.
        if (scaleAnimation == null) {
            scaleAnimation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setInterpolator(new LinearInterpolator());
            scaleAnimation.setDuration(1000);
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            scaleAnimation.setRepeatMode(Animation.RESTART);
        }
        imageRadar.startAnimation(scaleAnimation);
    }

    /**
     * 停止扫描动画
     */
    public void stopScan() {
        // btnSearchAgain is still null before the stub is inflated, so calling this earlier does
        // nothing.
        if (btnSearchAgain != null) {
            btnSearchAgain.setEnabled(true);
            imageRadar.clearAnimation();
        }
    }

    /**
     * 适配器ListView点击事件
     *
     * @param parent   ListView
     * @param view     View
     * @param position 点击索引
     * @param id       索引
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed before the listener receives the chosen device.
        dismiss();
        onConnectDeviceListener.onConnectDevice(deviceAdapter.getItem(position));
    }

    /**
     * onSearchAgain runs at every search start, from both next and search-again; the host reports
     * back through addDevice and stopScan.
     */
    public interface OnConnectDeviceListener {
        void onConnectDevice(BluetoothDevice bluetoothDevice);

        void onSearchAgain();
    }
}
