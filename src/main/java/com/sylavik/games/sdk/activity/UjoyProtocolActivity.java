/*
 * Shows a web page whose URL arrives in the webUrl extra set by start. When a load finishes, the
 * loading layout is hidden and the page title, if any, fills the title text. A page starting under
 * one fixed prefix, or a back press on a payment page, closes the activity and reports through
 * SdkState's pay callback. A mailto link is turned into an email intent. Back otherwise walks
 * WebView history until it reaches the starting URL.
 */
package com.sylavik.games.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.login2.SdkState;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UjoyProtocolActivity extends BaseActivity {

    private WebView webView;
    /**
     * The starting URL; handleBack compares the current page with it to decide between going back
     * and closing.
     */
    private String url;
    private View loadingLayout;

    @Override
    public int getLayoutId() {
        return R.layout.ujoy_activity_protocol;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView ivTitle = findViewById(R.id.ujoy_title_iv);
        TextView tvTitle = findViewById(R.id.ujoy_title_tv);
        ivTitle.setVisibility(View.GONE);
        webView = findViewById(R.id.ujoy_webview);
        loadingLayout = findViewById(R.id.ujoy_loading_layout);
        ImageView ivBack = findViewById(R.id.ujoy_title_back);
        Bundle bundle = getIntent().getExtras();
        // start always sets this key; when it is absent the URL is an empty string.
        url = bundle.getString("webUrl", "");

        loadingLayout.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(v -> handleBack());

        // 启用Javascript
        WebSettings setting = webView.getSettings();
        setting.setDomStorageEnabled(true);
        setting.setDisplayZoomControls(false);
        setting.setDatabaseEnabled(true);
        setting.setJavaScriptEnabled(true);
        //设置WebView缓存
        setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //自动打开窗口
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setLoadsImagesAutomatically(true);

        webView.setWebChromeClient(new WebChromeClient() {
        });

        // WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every finished load, including later pages, while the layout is only
                // made visible once here, so later navigations show no loading state.
                loadingLayout.setVisibility(View.GONE);
                String t = view.getTitle();
                // An empty title leaves the title view unchanged.
                if (!TextUtils.isEmpty(t)) {
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(t);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The check runs when the page starts, so the WebView is torn down, the callback
                // gets code 20 with empty strings, and the activity closes without waiting for
                // that page to load.
                if (url.startsWith("https://web.games-portal.example/")) {
                    webView.removeAllViews();
                    webView.destroy();
                    if (SdkState.getPayCallback() != null) {
                        SdkState.getPayCallback().payFinish(20, "", "");
                    }
                    finish();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A mailto link opens an email app through sendMailIntent; every URL, mailto
                // included, then gets the superclass's default decision.
                if (request.getUrl().toString().startsWith("mailto:")) {
                    sendMailIntent(request.getUrl().toString());
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webView.loadUrl(url);
    }



    /**
     * Puts the URL under the key that onCreate reads back.
     */
    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, UjoyProtocolActivity.class);
        intent.putExtra("webUrl", url);
        activity.startActivity(intent);
    }


    /**
     * Shared by the back key and the title arrow. Closing destroys the WebView before finish; only
     * a payment page reports, with code 1 and the cancel string. Example: at the start URL with
     * history, the activity closes instead of going back.
     */
    void handleBack() {
        // MyCard payment pages are never navigated back within the WebView. Back from them closes
        // the activity and reports a cancel.
        // getUrl() is null before the first page starts loading.
        boolean isMyCard = webView.getUrl() != null && webView.getUrl().contains("mycard520.com/MyCardPay");
        if (webView.canGoBack() && !url.equals(webView.getUrl()) && !isMyCard) {
            webView.goBack();
        } else {
            webView.removeAllViews();
            webView.destroy();
            if (isMyCard && SdkState.getPayCallback() != null) {
                SdkState.getPayCallback().payFinish(1, getString(R.string.ujoy_string_cancel), "");
            }
            finish();
        }
    }



    private void sendMailIntent(String mailtoURL) {
        try {
            String mailAddress = "";
            String mailSubject = "";
            String mailText = "";
            String decodeURL = URLDecoder.decode(mailtoURL, "utf-8");
            Pattern pattern = Pattern.compile("(mailto:\\w*@\\w*.\\w*)\\?subject=([\\S*\\s]*)" + "&body=([\\s?\\S]*)");

            Matcher matcher = pattern.matcher(decodeURL);
            // A URL without both a subject and a body part sends nothing.
            if (matcher.find()) {
                mailAddress = matcher.group(1);
                mailSubject = matcher.group(2);
                mailText = matcher.group(3);

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // Group 1 keeps the mailto: scheme, so ACTION_SENDTO is matched by email apps.
                intent.setData(Uri.parse(mailAddress));
                intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                intent.putExtra(Intent.EXTRA_TEXT, mailText);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
