/*
 * Shows the app version, the firmware version and a grid of device info values, with a help manual
 * link and a store link when an update is flagged. Initial firmware version and input/output
 * values come from fragment arguments; later values arrive through EventBus events that update the
 * text and the first two grid entries in place. The fragment registers on EventBus when its view
 * is first built and unregisters in onDestroy.
 */
package com.galromex.bull.lib.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.adapter.DeviceInfoAdapter;
import com.galromex.bull.lib.bean.DeviceInfo;
import com.galromex.bull.lib.dialog.PointDialog;
import com.galromex.bull.lib.event.AppVersionEvent;
import com.galromex.bull.lib.event.TireAboutEvent;
import com.galromex.bull.lib.ui.HelpManualActivity;
import com.galromex.bull.lib.ui.TireBullActivity;
import com.galromex.bull.lib.utils.TireUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TireAboutFragment extends Fragment implements View.OnClickListener, PointDialog.OnPointDefineListener {

   View containerView;
    /**
     * 当前版本
     */
    TextView appVersion;
    /**
     * 固件版本
     */
    TextView firmwareVersion;

    View appVersionView;

    GridView infoGrid;
    DeviceInfoAdapter infoAdapter;
    /**
     * These stay 0 when no arguments are supplied, so the firmware label then reads V0.0 and the
     * grid shows zeros until a TireAboutEvent arrives.
     */
    private float version, input, output;
    private ImageView versionUpdate;

    private TireBullActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (TireBullActivity) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (containerView == null) {
            containerView = inflater.inflate(R.layout.fragment_tire_about, container, false);
            init();
        }
        return containerView;
    }

    private void init() {
        // Registration happens once because init only runs on the first onCreateView, matching the
        // single unregister in onDestroy.
        EventBus.getDefault().register(this);
        infoGrid = containerView.findViewById(R.id.info_grid);
        appVersion = containerView.findViewById(R.id.app_version);
        firmwareVersion = containerView.findViewById(R.id.firmware_version);
        appVersionView = containerView.findViewById(R.id.app_version_view);
        versionUpdate = containerView.findViewById(R.id.version_update);
        containerView.findViewById(R.id.text_help_manual).setOnClickListener(this);
        appVersionView.setOnClickListener(this);
        infoAdapter = new DeviceInfoAdapter(getContext());
        infoGrid.setAdapter(infoAdapter);
        if (getArguments() != null) {
            version = getArguments().getFloat("VERSION");
            input = getArguments().getFloat("INPUT");
            output = getArguments().getFloat("OUTPUT");
        }

        infoAdapter.addData(DeviceInfo.getDeviceInfos(getContext(), input, output));
        appVersion.setText("V" + TireUtil.getVersionName(getContext()));
        firmwareVersion.setText("V" + version);

        // Called after registration and view setup, so any event posted as a result finds the
        // views ready.
        activity.getVersion();

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.text_help_manual) {
            HelpManualActivity.startHelpManualActivity(getContext(), "", "");
        } else if (view.getId() == R.id.app_version_view) {
            // The update dialog is offered only while the badge is visible, which
            // onAppVersionEvent sets from a non-empty url.
            if (versionUpdate.getVisibility() == View.VISIBLE) {
                PointDialog.showPointDialog(getContext(), R.string.point, R.string.app_version_point, R.string.go, this, 0);
            }
        }
    }

    @Override
    public void OnPointDefine(int type) {
        // Confirming the dialog hands this app's own package name to TireUtil.toMarket.
        TireUtil.toMarket(getContext(), getContext().getPackageName());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onTireAboutEvent(TireAboutEvent event) {
        version = event.getVersion();
        input = event.getInput();
        output = event.getOutput();
        firmwareVersion.setText("V" + version);
        // Index 0 takes input and index 1 takes output, so the list from DeviceInfo.getDeviceInfos
        // must keep that order and hold at least two entries.
        infoAdapter.getDataList().get(0).setContent(input);
        infoAdapter.getDataList().get(1).setContent(output);
        infoAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAppVersionEvent(AppVersionEvent event) {
        // An empty or null url hides the update badge; any other url shows it.
        versionUpdate.setVisibility(TextUtils.isEmpty(event.getUrl()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
