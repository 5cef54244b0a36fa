/*
 * Shows a non-cancelable, centered dialog with a circular progress view and a percentage label.
 * Callers show it, then call setMaxProgress once and setProgress as work advances; both need the
 * views that onCreate looks up, and setProgress divides by the stored maximum.
 */
package com.galromex.bull.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.utils.DensityUtil;
import com.galromex.bull.lib.view.CircularProgressView;

public class UpdateFirmwartDialog extends Dialog  {

    public UpdateFirmwartDialog(Context context) {
        super(context);
    }

    private CircularProgressView progressCircular;
    private TextView progressText;

    private int maxProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_update_firmware);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        setAttributes();
        init();
    }

    /**
     * Sizes the window like PointDialog but divides by 1.2, e.g. 1080 / 1.2 = 900 pixels wide.
     */
    public void setAttributes() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = (int) (DensityUtil.getHeight(getContext()) / 1.2);
        } else {
            lp.width = (int) (DensityUtil.getWidth(getContext()) / 1.2);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    private void init() {
        progressCircular = findViewById(R.id.progress_circular);
        progressText = findViewById(R.id.progress_text);
    }

    public void setProgress(int progress) {
        progressCircular.setProgress(progress);

        // Integer math truncates: 37 of 150 gives 3700 / 150 = 24%. maxProgress must be nonzero,
        // since it is 0 until setMaxProgress runs and integer division by zero throws.
        int percentage = progress * 100 / maxProgress;
        progressText.setText(percentage + "%");
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        // Resets the label to 0% against the new maximum before the circular view's own maximum is
        // updated.
        setProgress(0);

        progressCircular.setMaxProgress(maxProgress);
    }
}
