/*
 * Settings screen with two checkboxes that turn voice prompts and a debug mode on or off, each
 * stored in TireConfigPreference. Both boxes are loaded from the stored values when the screen is
 * created. Each click writes the new checked state back at once, so there is no separate save
 * step.
 */
package com.galromex.bull.lib.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.event.DebugModeEvent;
import com.galromex.bull.lib.preferences.TireConfigPreference;
import com.galromex.bull.lib.tire.TireByteData;
import com.galromex.bull.lib.utils.TtsUtil;

import org.greenrobot.eventbus.EventBus;

public class DebugModeActivity extends FragmentActivity implements View.OnClickListener {
    private TireConfigPreference config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_mode);
        init();
    }

    private CheckBox checkVoice;
    private CheckBox framePacketTest;

    private void init() {
        checkVoice = findViewById(R.id.check_voice);
        framePacketTest = findViewById(R.id.frame_packet_test);
        config = new TireConfigPreference(this);
        checkVoice.setOnClickListener(this);
        framePacketTest.setOnClickListener(this);
        // The checkboxes must show the stored values on entry, because onClick later copies their
        // checked state straight back into the preference.
        framePacketTest.setChecked(config.isDebug());
        checkVoice.setChecked(config.isVoice());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tire_cancel) {
            finish();
        } else if (v.getId() == R.id.check_voice) {
            config.setVoice(checkVoice.isChecked());
            // Stopping speech that is already playing makes switching voice off take effect
            // immediately, instead of after the current prompt ends.
            TtsUtil.getInstance().stopSpeaking();
        } else if (v.getId() == R.id.frame_packet_test) {
            // The debug flag is sent to three places in turn: the preference for later launches,
            // the TireByteData singleton for byte handling, and a DebugModeEvent for any EventBus
            // subscriber that is alive now.
            config.setDebug(framePacketTest.isChecked());
            TireByteData.getInstance().setDebug(framePacketTest.isChecked());
            EventBus.getDefault().post(new DebugModeEvent(framePacketTest.isChecked()));
        }
    }
}
