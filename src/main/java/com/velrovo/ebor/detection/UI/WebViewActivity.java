/*
 * Shows the "web_title" extra as the heading and loads the "url" extra into a WebView; the back
 * button only finishes the activity.
 */
package com.velrovo.ebor.detection.UI;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velrovo.ebor.detection.R;

/**
 * A web page ("url") under its title ("web_title"); links open in the same view.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Translucent bars apply from KitKat on; older systems keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_web_view);
        ((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra("web_title"));
        WebView webView = (WebView) findViewById(R.id.web_view);
        // Without a WebViewClient the WebView hands clicked links to another app; a plain client
        // keeps them loading in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
