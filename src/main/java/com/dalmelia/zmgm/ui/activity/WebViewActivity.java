/*
 * Shows a web page inside the app, under an action bar with a back button and a share button. The
 * page, title and share data come from the launching Intent, either as a serialized Banner extra
 * or as separate title and URL string extras. initView reads these values and loads the page. The
 * share button passes the same values to ShareActivity. The hardware back key steps back through
 * the page history before leaving the activity.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.model.domain.Banner;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.utils.ResourcesUtils;

public class WebViewActivity extends ActionBarActivity implements View.OnClickListener {
    private WebView webView;
    private String url;
    private TextView tvShare;
    /**
     * Set only when the Intent carries a "banner" extra; its presence also decides whether the
     * share button is shown.
     */
    private Banner banner;
    private String title;
    /**
     * shareContent and shareIconUrl are filled only from a Banner, so they stay null when the page
     * is opened with plain title and URL extras.
     */
    private String shareContent;
    private String shareIconUrl;

    @Override
    protected void init() {
        setContentView(ResourcesUtils.layout("activity_webview"));
        super.init();
    }

    @Override
    protected void initActionBar() {
        ActionBarHelper.ActionBar actionBar = getSupportActionBar();
        actionBar.setActionBarLayout(this, ResourcesUtils.layout("actionbar_webview"));
        tvShare = (TextView) actionBar.findViewById(ResourcesUtils.id("actionBarRightBtn"));
        tvShare.setText("分享");
        ImageButton backButton = (ImageButton) actionBar.findViewById(ResourcesUtils.id("actionBarBackBtn"));
        tvShare.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The share button is visible only when banner is non-null at the moment initActionBar
        // runs; banner itself is assigned in initView.
        if (banner != null) {
            tvShare.setVisibility(View.VISIBLE);
        } else {
            tvShare.setVisibility(View.GONE);
        }
        super.initActionBar();
    }

    @Override
    protected void initView() {

        webView = (WebView) findViewById(ResourcesUtils.id("zmgm_webView"));
        initWebView();
        // A Banner extra takes precedence; without one, the title and URL come from the
        // Constants.TITLE and Constants.URL string extras.
        banner = (Banner) getIntent().getSerializableExtra("banner");
        if (banner != null) {
            title = banner.getTitle();
            url = banner.getLink_url();
            shareContent = banner.getShare_content();
            shareIconUrl = banner.getIcon_image_url();
        } else {
            Intent i = getIntent();
            title = i.getStringExtra(Constants.TITLE);
            url = i.getStringExtra(Constants.URL);
        }
        getSupportActionBar().setTitle(title);
        webView.loadUrl(url);
        super.initView();
    }

    private void initWebView() {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded into this same WebView instead of being handed to another
                // app; returning true tells WebView the navigation was handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error is only reported as a short toast showing WebView's description;
                // nothing is retried.
                Toast.makeText(WebViewActivity.this, description, Toast.LENGTH_SHORT)
                        .show();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first, and only when there is no earlier page does the
        // key reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by resource ids, which are looked up by name through
        // ResourcesUtils on each click.
        if (v.getId() == ResourcesUtils.id("actionBarRightBtn")) {
            startShareActivity();
        } else if (v.getId() == ResourcesUtils.id("actionBarBackBtn")) {
            finish();
        }
    }

    /**
     * Sends the url field, which is the page first loaded and not any page reached since, together
     * with the title and share text.
     */
    private void startShareActivity() {
        Intent i = new Intent(this, ShareActivity.class);
        i.putExtra("title", title);
        i.putExtra("content", shareContent);
        i.putExtra("target_url", url);
        // A null or empty icon URL is sent as "", so ShareActivity always receives a non-null
        // "image_url" extra.
        if (TextUtils.isEmpty(shareIconUrl)) {
            i.putExtra("image_url", "");
        } else {
            i.putExtra("image_url", shareIconUrl);
        }
        startActivity(i);
    }
}
