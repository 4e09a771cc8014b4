/*
 * Shows the privacy policy page in a WebView, with a back icon that closes the screen. The
 * progress bar stays visible until the WebViewClient reports that a page has finished loading, and
 * is then hidden for good.
 */
package com.ralsanor.photos.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsanor.photos.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        ImageView back = findViewById(R.id.back_iv);
        // The back icon simply finishes the activity, just as the system back press does.
        back.setOnClickListener(v -> finish());

        WebView webView = findViewById(R.id.webview);
        webView.loadUrl("https://policy.example/app/");
        progressBar = findViewById(R.id.progressBar);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
