/*
 * Loading dialog that the user cannot cancel, with an optional text label that is shown only when
 * title is non-empty at creation.
 */
package com.galromex.bull.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galromex.bull.lib.R;

public class LoadingDinlog extends Dialog {

    private TextView loadingText;

    private String title;

    public LoadingDinlog(Context context) {
        super(context, R.style.dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        init();
    }

    private void init() {
        loadingText = findViewById(R.id.loading_text);
        // Back and outside touches are ignored, so only the owner can close the dialog by calling
        // dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // With a null or empty title the label keeps the visibility set in its layout.
        if (!TextUtils.isEmpty(title)) {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(title);
        }
    }
}
