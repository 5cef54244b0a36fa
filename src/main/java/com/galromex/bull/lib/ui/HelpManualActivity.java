package com.galromex.bull.lib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galromex.bull.lib.R;

/**
 * Shows a web page under a title bar. An empty title or address falls back to the help manual.
 */
public class HelpManualActivity extends FragmentActivity {
    private static final String HELP_MANUAL_URL = "http://app.vendor.example/app/help-manual.html";

    /**
     * Callers may pass the application context, so the activity starts in a new task.
     */
    public static void startHelpManualActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, HelpManualActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("TITLE", title);
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_manual);
        String title = getIntent().getStringExtra("TITLE");
        String url = getIntent().getStringExtra("URL");
        // 为空时显示帮助手册
        ((TextView) findViewById(R.id.title_text)).setText(TextUtils.isEmpty(title) ? getString(R.string.help_manual) : title);
        findViewById(R.id.image_cancel).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.web_view);
        // Keeps redirects and links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(TextUtils.isEmpty(url) ? HELP_MANUAL_URL : url);
    }
}
