/*
 * Shows a centered, non-cancelable prompt whose title, message, confirm label and point value are
 * set through setters before show(), because onCreate copies them into the layout only once. The
 * static factory methods build, configure and show an instance in one call; most hide the cancel
 * button, and only the two showPointDialog overloads that take a listener leave it visible. Either
 * button dismisses the dialog, and only the confirm button passes the stored point to
 * OnPointDefineListener. showVerifyPointDialog also starts countdown(), which rewrites the message
 * every second and ends the process when it reaches zero.
 */
package com.galromex.bull.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.utils.DensityUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PointDialog extends Dialog implements View.OnClickListener {

    public PointDialog(Context context) {
        super(context,R.style.dialog_style);
    }

    private TextView pointTitle;
    private TextView pointText;
    private Button btnDefine;//确定按钮
    private Button btnCancel;//取消按钮

    private String title;
    private String text;
    private String define;
    /**
     * When true, onCreate hides the cancel button so only the confirm button remains.
     */
    private boolean isGone = false;
    private Timer mTimer;

    /**
     * Handed back unchanged to OnPointDefine when confirm is pressed; stays 0 if setPoint is never
     * called.
     */
    private int point = 0;
    /**
     * Seconds left in countdown(); starts at 30 to match the 30 formatted into the first message
     * by showVerifyPointDialog, and is not reset when countdown() restarts.
     */
    private int number = 30;

    private PointDialog.OnPointDefineListener onPointDefineListener;

    public void setOnPointDefineListener(PointDialog.OnPointDefineListener onPointDefineListener) {
        this.onPointDefineListener = onPointDefineListener;
    }

    /**
     * Overrides Dialog.setTitle so that it only stores the string; it reaches the screen through
     * pointTitle in onCreate, so calls made after the dialog is created have no visible effect.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public  void setText(String text) {
        this.text = text;
    }

    public void setDefine(String define) {
        this.define = define;
    }

    public void setGone(boolean gone) {
        this.isGone = gone;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public interface OnPointDefineListener {
         void OnPointDefine(int point);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_point);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // Width is the DensityUtil dimension divided by 1.3, taken from getHeight in landscape and
        // getWidth otherwise; for example 1080 / 1.3 = 830.7, truncated to 830 pixels, while the
        // height wraps the content.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = (int) (DensityUtil.getHeight(getContext()) / 1.3);
        } else {
            lp.width = (int) (DensityUtil.getWidth(getContext()) / 1.3);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        pointTitle  = findViewById(R.id.point_title);
        pointText = findViewById(R.id.point_text);
        btnDefine = findViewById(R.id.btn_define);
        btnCancel = findViewById(R.id.btn_cancel);
        pointTitle.setText(title);
        pointText.setText(text);
        // A null or empty define keeps the confirm label that the layout supplies.
        if (!TextUtils.isEmpty(define)) {
            btnDefine.setText(define);
        }

        if (isGone) {
            btnCancel.setVisibility(View.GONE);
        }

        btnDefine.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    public static PointDialog showPointDialog(Context context, int titleId, int textId) {
        PointDialog dialog = new PointDialog(context);
        dialog.setTitle(context.getString(titleId));
        dialog.setText(context.getString(textId));
        dialog.setGone(true);
        dialog.show();
        return dialog;
    }

    public static PointDialog showPointDialog(Context context, int titleId, String text) {
        PointDialog dialog = new PointDialog(context);
        dialog.setTitle(context.getString(titleId));
        dialog.setGone(true);
        dialog.setText(text);
        dialog.show();
        return dialog;
    }

    public static PointDialog showPointDialog(Context context, int titleId, int textId, PointDialog.OnPointDefineListener onPointDefineListener,  int point) {
        PointDialog dialog = new PointDialog(context);
        dialog.setTitle(context.getString(titleId));
        dialog.setText(context.getString(textId));
        dialog.setPoint(point);
        dialog.setOnPointDefineListener(onPointDefineListener);
        dialog.show();
        return dialog;
    }

    public static PointDialog showPointDialog(Context context, int titleId, int textId, int defineId, PointDialog.OnPointDefineListener onPointDefineListener,  int point) {
        PointDialog dialog = new PointDialog(context);
        dialog.setTitle(context.getString(titleId));
        dialog.setText(context.getString(textId));
        dialog.setPoint(point);
        dialog.setDefine(context.getString(defineId));
        dialog.setOnPointDefineListener(onPointDefineListener);
        dialog.show();
        return dialog;
    }

    /**
     * Ticks once a second after a one-second delay on a Timer thread, and cancels any earlier
     * timer first so only one ticks at a time. It needs the views looked up in onCreate, so it
     * must run after show(), as showVerifyPointDialog does.
     */
    public void countdown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // number is decremented on the timer thread, then the check and text update run on
                // the UI thread through post; starting from 30 the message shows 29, 28 down to 1,
                // and the thirtieth tick, about 30 seconds in, calls System.exit(0) instead.
                number--;
                    pointTitle.post(() -> {
                        if (number == 0) {
                            System.exit(0);
                        } else  {
                            pointText.setText(String.format(getContext().getString(R.string.verify_device_point), number));
                        }
                    });
            }
        },1000, 1000);
    }

    /**
     * Shows the verification prompt without a cancel button and with the message formatted for 30
     * seconds, then starts countdown(); point stays 0, so the listener receives 0 if confirm is
     * pressed before time runs out.
     */
    public static PointDialog showVerifyPointDialog(Context context, PointDialog.OnPointDefineListener onPointDefineListener) {
        PointDialog dialog = new PointDialog(context);
        dialog.setTitle(context.getString(R.string.verify_device));
        dialog.setText(String.format(context.getString(R.string.verify_device_point), 30));
        dialog.setGone(true);
        dialog.setOnPointDefineListener(onPointDefineListener);
        dialog.show();
        dialog.countdown();
        return dialog;
    }

    /**
     * Same setup as the listener overload of showPointDialog, but hides the cancel button and
     * returns nothing, so the caller keeps no reference to the dialog.
     */
    public static void showDefinePointDialog(Context context, int titleId, int textId, PointDialog.OnPointDefineListener onPointDefineListener,  int point) {
        PointDialog dialog = new PointDialog(context);
        dialog.setTitle(context.getString(titleId));
        dialog.setText(context.getString(textId));
        dialog.setPoint(point);
        dialog.setOnPointDefineListener(onPointDefineListener);
        dialog.setGone(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dismisses for either button before dispatching, so the listener runs after the dialog is
        // gone; the cancel button only dismisses.
        dismiss();
        if (v.getId() == R.id.btn_define) {
           if (onPointDefineListener != null) {
               onPointDefineListener.OnPointDefine(point);
           }
        }
    }
}
