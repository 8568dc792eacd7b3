/*
 * Displays either a remote page or an HTML string in a WebView, chosen by the WEB_VIEW_DATA_TYPE
 * extra. The title, HTML and URL come from intent extras, which are also kept in the saved state
 * as a fallback after recreation. The activity closes if no extras or no data type can be found. A
 * nested WebViewClient hides progress when a page finishes or fails, and shows the error's
 * description on failure. Back first steps through the WebView's history before leaving the
 * screen.
 */
package com.garvira.beanbag.app.Core.View;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.WebViewDataType;

public class WebViewActivity extends BaseActivity {
    private static final String STATE_INTENT_EXTRAS = "extras";
    private WebViewDataType dataType;
    private WebView mWebView;
    private TextView mTextView;
    private String mHTMLData;
    private String mUrl;
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        extras = getIntent().getExtras();
        // Assigned before super.onCreate; it is true when there are no extras or the key is
        // absent.
        isRequiredTheme = extras == null || extras.getBoolean("isRequiredTheme", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setupActionBar();

        if (extras == null && savedInstanceState != null) {
            extras = savedInstanceState.getBundle(STATE_INTENT_EXTRAS);
        }
        if (extras == null) {
            finish();
            return;
        }
        if (extras.containsKey("TITLE")) {
            setTitle(extras.getString("TITLE", getString(R.string.app_name)));
        }

        if (extras.containsKey("WEB_VIEW_DATA_TYPE")) {
            // The data type comes back as an untyped value and is cast. An absent key leaves it
            // null, and the check below closes the activity.
            dataType = (WebViewDataType) extras.get("WEB_VIEW_DATA_TYPE");
        }
        if (dataType == null){
            finish();
            return;
        }

        if (extras.containsKey("WEB_VIEW_DATA")) {
            mHTMLData = extras.getString("WEB_VIEW_DATA");
        }
        if (extras.containsKey("WEB_VIEW_URL")) {
            mUrl = extras.getString("WEB_VIEW_URL");
        }

        mTextView = (TextView) findViewById(R.id.tv_details);
        mWebView = (WebView) findViewById(R.id.wv_details);
        mWebView.setWebViewClient(new MyBrowser());

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);

        // For htmlText, a URL still takes precedence if one was given. Otherwise the HTML goes to
        // both the TextView, with images resolved by ImageGetter, and the WebView, which starts at
        // 200 percent scale.
        if (dataType == WebViewDataType.htmlText) {
            mWebView.setInitialScale(200);
            if (!TextUtils.isEmpty(mUrl)) {
                mWebView.loadUrl(mUrl);
            } else {
                mTextView.setText(Html.fromHtml(mHTMLData, new ImageGetter(), null));
                mWebView.loadDataWithBaseURL(null, mHTMLData, "text/html", "UTF-8", null);
            }
        } else {
            // Any other data type loads mUrl.
            mWebView.loadUrl(mUrl);
        }
        hideSoftKeypad();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The extras are saved here so that onCreate can restore them when the intent has none.
        outState.putBundle(STATE_INTENT_EXTRAS, extras);
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onBackPressed() {
        // Back walks the WebView's own history first and leaves the activity only when nothing is
        // left to go back to.
        if(mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    private class MyWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setProgressBar(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }
    @Override
    public void setProgressBar(int value) {
    }
    private class MyBrowser extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView wView, String url, Bitmap bitmap) {
            super.onPageStarted(wView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView wView, String url) {
            // Progress is hidden once the page has loaded.
            hideProgress();
            super.onPageFinished(wView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false makes the WebView load every link itself instead of passing it
            // elsewhere.
            return false;
        }
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            hideProgress();
            // The error description is shown to the user along with hiding the progress.
            showMessage(String.valueOf(error.getDescription()));
            super.onReceivedError(view, request, error);
        }
    }
    private class ImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            // Only the source "secure.png" maps to a bundled drawable, given bounds equal to its
            // intrinsic size; any other source returns null.
            if (source.equals("secure.png")) {
                Drawable d = getResources().getDrawable(R.drawable.secure);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }

            return null;
        }
    }
    @Override
    protected void onResume() {
        // The theme flag is read again on each resume, with the same default of true as in
        // onCreate.
        isRequiredTheme = extras.getBoolean("isRequiredTheme", true);
        super.onResume();
    }
}
