/*
 * Shows the debug screen: it inflates its layout once, keeps it for later onCreateView calls, and
 * sets the frame packet test checkbox from the stored debug flag in TireConfigPreference.
 */
package com.galromex.bull.lib.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.preferences.TireConfigPreference;

public class DebugModeFragement extends Fragment {

    private View containerView;
    private CheckBox framePacketTest;
    private TireConfigPreference config;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the inflated view means init runs once per fragment instance, so the checkbox is
        // not reread when the view is shown again.
        if (containerView == null) {
            containerView = inflater.inflate(R.layout.activity_debug_mode, container, false);
            init();
        }
        return containerView;
    }

    private void init() {
        framePacketTest = containerView.findViewById(R.id.frame_packet_test);
        config = new TireConfigPreference(getContext());
        framePacketTest.setChecked(config.isDebug());
    }
}
