/*
 * Callbacks a RangeSeekBar uses to report its left and right values, and the start and end of
 * touch tracking.
 */
package com.galromex.bull.lib.view.seekbar;

public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
