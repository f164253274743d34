/*
 * Activity that shows a web page in a WebView, with a close button. The URL comes from the WebURL
 * extra of the launching intent or a new intent. refreshAds loads the URL only when it differs
 * from the last one loaded, then continues with the base refresh. Each updateOrientation call sets
 * the layout again and rewires the close button.
 */
package com.galrarel.core;

import app.click.ClickAdapter;

import app.dialog.BsvActivity;
import app.dialog.AppLog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import java.util.Objects;

public class BsvWebActivity extends BsvActivity
{
    public static final int DEFAULT_INT = 0;
    public String url = null;
    /**
     * Last URL passed to loadUrl. refreshAds compares url against it so the same URL is not loaded
     * twice in a row.
     */
    public String loadedUrl;

    public void updateUrlFromIntent(Intent intent)
    {
        String url = intent == null ? null : intent.getStringExtra("WebURL");
        // A missing or empty extra leaves the previous url in place, so a later intent without the
        // extra does not clear it.
        if(!TextUtils.isEmpty(url))
        {
            this.url = url;
        }
    }

    @Override
    public void updateOrientation() {
        super.updateOrientation();
        try {
            // Views are inflated again and rewired every time this runs.
            setContentView(R.layout.layout_web_activity);

            View closeButton = findViewById(R.id.button_close);
            closeButton.setOnClickListener(new ClickAdapter(11, this));
            WebView webViewControl = findViewById(R.id.web_content);

            webViewControl.getSettings().setAllowFileAccess(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webViewControl.setWebViewClient(new WebViewClient());

            refreshAds();

        } catch (Throwable e)
        {
            AppLog.traceError(AppLog.identify(this, "BsvWebActivity"), "createContent", e);
        }
    }

    @NonNull
    @Override
    public String getLogTag() {
        return AppLog.identify(this, "BsvWebActivity");
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = getIntent();
        updateUrlFromIntent(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both the ads flag and url are set before super.onCreate, so they are in place when the
        // base setup runs.
        adsNeeded = false;
        Intent intent = getIntent();
        updateUrlFromIntent(intent);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The url is updated before the base class handles the new intent.
        updateUrlFromIntent(intent);
        super.onNewIntent(intent);
    }



    @Override
    public void refreshAds()
    {
        if(!TextUtils.isEmpty(url) && !Objects.equals(url, loadedUrl))
        {
            loadedUrl = url;
            WebView webViewControl = findViewById(R.id.web_content);
            webViewControl.loadUrl(url);
        }
        super.refreshAds();
    }
}
