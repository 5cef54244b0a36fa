/*
 * Runs the tire settings page: pressure and temperature units, front and rear pressure ranges, a
 * temperature threshold, and toggles for voice alarm, sensor quick match and automatic location.
 * Each control writes to TireConfigPreference first, and the settings the device needs are then
 * sent through the BluetoothLeService taken from the host TireBullActivity at attach time. Labels
 * are rebuilt from the stored config by setPressure and setTemp, so the page always reads back
 * what was saved. Restoring defaults goes through a PointDialog that calls OnPointDefine, and
 * TireByteData's onSystemProgram callback then resends the location setting once.
 */
package com.galromex.bull.lib.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.adapter.SystemProgramAdapter;
import com.galromex.bull.lib.dialog.PointDialog;
import com.galromex.bull.lib.preferences.TireConfigPreference;
import com.galromex.bull.lib.tire.BluetoothLeService;
import com.galromex.bull.lib.tire.OnSystemProgramListener;
import com.galromex.bull.lib.tire.TireByteData;
import com.galromex.bull.lib.tire.firmware.FirmwareUpgradeUtil;
import com.galromex.bull.lib.ui.DebugModeActivity;
import com.galromex.bull.lib.ui.TireBullActivity;
import com.galromex.bull.lib.utils.TireUtil;
import com.galromex.bull.lib.utils.TtsUtil;
import com.galromex.bull.lib.view.seekbar.OnRangeChangedListener;
import com.galromex.bull.lib.view.seekbar.RangeSeekBar;

public class SystemProgramFragment extends Fragment implements View.OnClickListener,
        OnRangeChangedListener, OnSystemProgramListener, PointDialog.OnPointDefineListener {

    private View containerView;
    private GridView tireUnitGrid;
    private SystemProgramAdapter tireUnitAdapter;
    private RangeSeekBar frontSeek, rearSeek, tempSeek;
    private GridView tempGrid;
    private SystemProgramAdapter tempAdapter;
    private TireConfigPreference config;
    private CheckBox automaticLocation, sensorQuickMatch, audibleAlarm;
    private TextView frontMonitorScope, rearMonitorScope, tempMonitor;
    /**
     * Set by OnPointDefine and cleared by the next onSystemProgram callback, which uses it to
     * resend automatic location once after a reset.
     */
    private boolean isDefault = false;
    private BluetoothLeService mService;
    private TireBullActivity activity;
    /**
     * Taps left before the debug screen opens; debugRunnable puts it back to 5 when no tap arrives
     * for 2000 ms.
     */
    private int count = 5;
    private Handler mHandler = new Handler();
    private Runnable debugRunnable = () -> {
        count = 5;
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a TireBullActivity, otherwise this cast throws ClassCastException; the
        // service reference is read once here and reused by every later command.
        activity = (TireBullActivity) context;
        mService = activity.getService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (containerView == null) {
            containerView = inflater.inflate(R.layout.fragment_system_program, container, false);
            init();
        }
        return containerView;
    }

    private void init() {

        // Registers this fragment with the TireByteData singleton so onSystemProgram callbacks
        // reach it.
        TireByteData.getInstance().setOnSystemProgramListener(this);

        tireUnitGrid = containerView.findViewById(R.id.tire_unit_grid);
        frontSeek = containerView.findViewById(R.id.front_seek);
        rearSeek = containerView.findViewById(R.id.rear_seek);
        tempSeek = containerView.findViewById(R.id.temp_seek);
        tempGrid = containerView.findViewById(R.id.temp_grid);
        audibleAlarm = containerView.findViewById(R.id.audible_alarm);
        frontMonitorScope = containerView.findViewById(R.id.front_monitor_scope);
        rearMonitorScope = containerView.findViewById(R.id.rear_monitor_scope);
        tempMonitor = containerView.findViewById(R.id.temp_monitor);
        sensorQuickMatch = containerView.findViewById(R.id.sensor_quick_match);
        automaticLocation = containerView.findViewById(R.id.automatic_location);
        config = new TireConfigPreference(getContext());
        tireUnitAdapter = new SystemProgramAdapter(getContext(), R.array.tire_pressure_units, pressureSelectListener);
        tireUnitGrid.setAdapter(tireUnitAdapter);
        tempAdapter = new SystemProgramAdapter(getContext(), R.array.temp_units, tempSelectListener);
        tempGrid.setAdapter(tempAdapter);
        frontSeek.setOnRangeChangedListener(this);
        rearSeek.setOnRangeChangedListener(this);
        tempSeek.setOnRangeChangedListener(this);
        automaticLocation.setOnClickListener(this);
        audibleAlarm.setOnClickListener(this);
        sensorQuickMatch.setOnClickListener(this);
        containerView.findViewById(R.id.debug_mode).setOnClickListener(this);
        containerView.findViewById(R.id.btn_update_firmware).setOnClickListener(this);
        containerView.findViewById(R.id.btn_default_setting).setOnClickListener(this);
        // initData runs last because it fills adapters and labels that must already be found and
        // set up above.
        initData();

    }

    private void initData() {

        audibleAlarm.setChecked(config.isVoice());
        tireUnitAdapter.setSelect(config.getPressureUnit());
        tempAdapter.setSelect(config.getTempUnit());
        refreshThreshold();
        // Passing -1 makes setPressure refresh both the front and the rear label.
        setPressure(-1);
        setTemp();
        sensorQuickMatch.setChecked(config.isSensorMatch());
        automaticLocation.setChecked(config.isLocation());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the tap counter so taps made before the page was paused do not count toward
        // opening debug mode.
        count = 5;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.automatic_location) {
            config.setLocation(automaticLocation.isChecked());
            // The checkbox state is both saved to config and sent to the device right away.
            mService.automaticLocation(automaticLocation.isChecked());
        } else if (id == R.id.btn_update_firmware) {
            FirmwareUpgradeUtil.getInstance().startUpgrade(false);
        } else if (id == R.id.btn_default_setting) {
            PointDialog.showPointDialog(getContext(), R.string.default_setting, R.string.default_setting_point, this, 0);
        } else if (id == R.id.audible_alarm) {
            config.setVoice(audibleAlarm.isChecked());
            if (!audibleAlarm.isChecked()) {
                // Turning the alarm off also stops any speech already playing; activity.setVoice
                // then passes the new setting on to the host.
                TtsUtil.getInstance().stopSpeaking();
            }
            activity.setVoice();
        } else if (id == R.id.sensor_quick_match) {
            config.setSensorMatch(sensorQuickMatch.isChecked());
        } else if (id == R.id.debug_mode) {
            // Five taps within the reset window open the debug screen
            count--;
            // Trace: four taps take count 5, 4, 3, 2, 1, each rescheduling the reset 2000 ms
            // later; the fifth tap reaches 0, restores 5, cancels the pending reset and opens
            // DebugModeActivity. A gap longer than 2000 ms lets debugRunnable put count back to 5.
            if (count <= 0) {
                count = 5;
                if (mHandler.hasCallbacks(debugRunnable))
                    mHandler.removeCallbacks(debugRunnable);
                startActivity(new Intent(getContext(), DebugModeActivity.class));
            } else {
                if (mHandler.hasCallbacks(debugRunnable))
                    mHandler.removeCallbacks(debugRunnable);
                mHandler.postDelayed(debugRunnable, 2000);
            }
        }
    }

    public void refreshThreshold() {
        // Stored pressures are ten times the seek bar scale: a stored 2500 shows as 250 on the
        // bar, and onRangeChanged multiplies back by 10.
        frontSeek.setProgress(config.getFlPressure() / 10, config.getFhPressure() / 10);
        rearSeek.setProgress(config.getRlPressure() / 10, config.getRhPressure() / 10);
        tempSeek.setProgress(config.getTemp());
    }

    /**
     * Choosing a unit saves it and redraws both pressure labels; the stored thresholds are not
     * converted, only their display.
     */
    private SystemProgramAdapter.OnSelectListner pressureSelectListener = unit -> {
        config.setPressureUnit(unit);
        setPressure(-1);
    };

    private SystemProgramAdapter.OnSelectListner tempSelectListener = unit -> {
        config.setTempUnit(unit);
        setTemp();
    };

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        int id = view.getId();
        if (id == R.id.front_seek) {
            // The cast truncates before scaling, so a bar value of 250.7 is saved as 2500, and
            // values saved here always land on multiples of 10.
            config.setFPressure(((int) leftValue) * 10, ((int) rightValue) * 10);
            // 0 limits the refresh to the front label, 1 to the rear one.
            setPressure(0);
        } else if (id == R.id.rear_seek) {
            config.setRPressure(((int) leftValue) * 10, ((int) rightValue) * 10);
            setPressure(1);
        } else if (id == R.id.temp_seek) {
            // Temperature is saved as the raw left value, without the tenfold scaling used for
            // pressure.
            config.setTemp(leftValue);
            setTemp();
        }
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onSystemProgram() {
        // Posting to the view runs the body on the main thread whatever thread TireByteData calls
        // from.
        containerView.post(() -> {
            if (isDefault) {
                mService.automaticLocation(automaticLocation.isChecked());
                isDefault = false;
            }
        });
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        // Thresholds reach the device only when the user lets go of a bar, while onRangeChanged
        // keeps updating config and labels during the drag.
        mService.settingThreshold(config);
    }

    private void setPressure(int type) {
        if (type == 0 || type == -1) {
            // Each label reads low-high followed by the unit name, both ends converted from the
            // stored value by TireUtil.getUnitPressure.
            frontMonitorScope.setText(TireUtil.getUnitPressure(config.getPressureUnit(), config.getFlPressure()) + "-" +
                    TireUtil.getUnitPressure(config.getPressureUnit(), config.getFhPressure()) + config.getPressureUnit());
        }
        if (type == 1 || type == -1) {
            rearMonitorScope.setText(TireUtil.getUnitPressure(config.getPressureUnit(), config.getRlPressure()) + "-" +
                    TireUtil.getUnitPressure(config.getPressureUnit(), config.getRhPressure()) + config.getPressureUnit());
        }
    }

    /**
     * Converts a stored pressure into text in the currently selected unit.
     */
    public String getPressure(int kpa) {
        return TireUtil.getUnitPressure(config.getPressureUnit(), kpa);
    }

    private void setTemp() {
        tempMonitor.setText(TireUtil.getUnitTemp(config.getTempUnit(), config.getTemp()) + config.getTempUnit());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Controls are reloaded from config when the page becomes visible, so changes made to the
        // preferences while it was hidden show up.
        if (!hidden) {
            sensorQuickMatch.setChecked(config.isSensorMatch());
            audibleAlarm.setChecked(config.isVoice());
            automaticLocation.setChecked(config.isLocation());
            refreshThreshold();
        }
    }

    public void setVoice() {
        // Resyncs the alarm checkbox from the stored voice setting.
        audibleAlarm.setChecked(config.isVoice());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void OnPointDefine(int type) {
        isDefault = true;
        // After config.clean resets the stored settings, the defaults are sent as thresholds and
        // shown through initData before anything else.
        config.clean();
        mService.settingThreshold(config);
        initData();
        activity.setVoice();
        // Both delayed posts run after this method returns, location at 50 ms and debug off at 100
        // ms, so the device gets thresholds, then location, then debug off in that order.
        containerView.postDelayed(() -> mService.automaticLocation(automaticLocation.isChecked()), 50);
        containerView.postDelayed(() -> {
            mService.debug(false);
            config.setDebug(false);
            TireByteData.getInstance().setDebug(false);
        }, 100);

    }
}
