package com.galromex.bull.lib.event;

/**
 * Frame-packet test switched on or off in DebugModeActivity.
 */
public class DebugModeEvent {
    private boolean checked;

    public DebugModeEvent(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
