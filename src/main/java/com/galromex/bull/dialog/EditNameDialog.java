/*
 * Shows a modal dialog prefilled with a name and reports the edited text through OnEditNameListner
 * when the confirm button is pressed. The constructor stores the initial name and the listener.
 * onCreate inflates the layout, blocks back-press and outside-touch dismissal, sizes the window
 * and wires both buttons to onClick, which closes the dialog before acting.
 */
package com.galromex.bull.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.galromex.bull.R;
import com.galromex.bull.lib.utils.DensityUtil;

/**
 * 修改名称的弹出框
 */
public class EditNameDialog extends Dialog implements View.OnClickListener {

    private String name;
    private EditText editName;
    private OnEditNameListner editNameListner;

    public interface OnEditNameListner {
        /**
         * 点击确定按钮的回调
         *
         * @param name
         */
        void onEditName(String name);
    }

    public EditNameDialog(Context context, String name, OnEditNameListner editNameListner) {
        super(context, R.style.dialog_style);
        this.name = name;
        this.editNameListner = editNameListner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_name);
        // 设置禁止取消屏幕
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // 设置背景
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is the screen width divided by 1.3; for example, a 1080 px wide screen gives
        // (int)(1080 / 1.3) = 830 px.
        lp.width = (int) (DensityUtil.getWidth(getContext()) / 1.3);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        editName = findViewById(R.id.edit_name);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_define).setOnClickListener(this);

        editName.setText(name);
        // Puts the cursor at the end of the prefilled text; name must be non-null because length()
        // is called on it.
        editName.setSelection(name.length());
    }

    @Override
    public void onClick(View v) {
        // Dismissing first covers both buttons, so cancel needs no case of its own.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_define:
                // Empty input is dropped without a callback, but whitespace-only text still passes
                // because TextUtils.isEmpty only checks for null or zero length.
                if (!TextUtils.isEmpty(editName.getText().toString())) {
                    editNameListner.onEditName(editName.getText().toString());
                }
                break;
            default:
                break;
        }
    }
}
