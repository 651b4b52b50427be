/*
 * Runs an in-app WebView login that opens the account sign-up page and watches each navigation
 * until a cookie check passes. startWebview takes the shared FBhelper from App, lets it set up
 * cookies, enables JavaScript and DOM storage, and installs two clients. WebViewClass routes both
 * shouldOverrideUrlLoading variants into loginActivity. That method sends store links to an
 * outside activity, replaces a Facebook OAuth dialog with the login page, and otherwise loads the
 * URL and tests its cookie. On success it stores the cookies through InstaAction, writes a Prefs
 * value and opens AllStoryActivity. WebChrome hides the page behind a blocking progress dialog
 * until loading reaches 100.
 */
package com.vellatia.instastorydownloader.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.vellatia.instastorydownloader.App;
import com.vellatia.instastorydownloader.R;
import com.vellatia.instastorydownloader.utils.FBhelper;
import com.vellatia.instastorydownloader.utils.InstaAction;
import com.vellatia.instastorydownloader.utils.Prefs;

public class LoginWithFB extends AppCompatActivity {

    private WebView mWebview;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    /**
     * A shared helper taken from App; it prepares the cookie manager and decides whether a cookie
     * string passes validation.
     */
    private FBhelper fBhelper;
    private WebChrome webChromeClient;
    String TAG = "LoginWithFB";

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_fb);
        initView();
        startWebview();

    }

    private void initView() {

        mWebview = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("This may take a while. Please wait...");
        // The dialog is not cancelable, so only WebChrome's progress callback closes it.
        progressDialog.setCancelable(false);

    }

    private void startWebview() {
        fBhelper = App.getApp().getHelper();
        // Cookie setup must happen before the first page loads.
        fBhelper.createCookieManager(LoginWithFB.this);
        mWebview.getSettings().setJavaScriptEnabled(true); // enable javascript
        mWebview.getSettings().setDomStorageEnabled(true);
        // Accepting third-party cookies and setting the mixed-content mode are API 21 settings,
        // hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview, true);
            mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Password saving is switched off only on versions below API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebview.getSettings().setSavePassword(false);
        }
        mWebview.setWebViewClient(new WebViewClass(LoginWithFB.this));
        mWebview.setWebChromeClient(new WebChrome(LoginWithFB.this));
        mWebview.loadUrl("https://www.instagram.com/accounts/signup/");
    }

    class WebViewClass extends WebViewClient {

        LoginWithFB authWithFacebookActivity;

        private WebViewClass(LoginWithFB authWithFacebookActivity) {
            this.authWithFacebookActivity = authWithFacebookActivity;
        }

        /**
         * Returns whether the WebView should skip its own handling of the URL. For a store link it
         * starts an outside activity with a market URI and returns true. For the OAuth dialog URL
         * it loads the login page and returns false. For any other URL it loads the URL itself,
         * returns true and checks the cookie for that URL.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        private boolean loginActivity(WebView view, String url) {
            if (url.contains("play.google.com/store/apps/details?id=com.instagram.android")) {
                Log.e(TAG, "first_if");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The web store link is rewritten as a market: URI so that an installed store app
                // can open it.
                intent.setData(Uri.parse("market://details?id=com.instagram.android"));
                startActivity(intent);
                Log.e(TAG, "play.google.com/store/apps/details?id=com.instagram.android");
            } else if (url.contains("https://m.facebook.com/v2.2/dialog/oauth?channel")) {
                view.loadUrl("https://www.instagram.com/accounts/login/");
                return false;
            } else {
                Log.e(TAG, "str:" + url);
                view.loadUrl(url);
                // The cookie is read right after loadUrl starts, so it reflects cookies already
                // stored for that URL, not any that the new page will set.
                String cookie = CookieManager.getInstance().getCookie(url);
                Log.e(TAG, "cookie:" + (cookie != null ? "present" : "none"));
                if (fBhelper.validateCookie(cookie)) {
                    // The cookies are saved and loading is stopped before AllStoryActivity starts
                    // and this activity finishes.
                    InstaAction.extractAndSetCookies(cookie, LoginWithFB.this);
                    view.stopLoading();
                    Log.e(TAG, "success");
                    Prefs.setStringPreference(LoginWithFB.this, "true", "value");
                    Intent intent = new Intent(authWithFacebookActivity.getApplicationContext(), AllStoryActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
            return true;
        }

        @Override
        @Deprecated
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return loginActivity(view, url);
        }



        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e(TAG, "onReceivedError");
        }

        @SuppressLint("NewApi")
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The newer overload converts the request's Uri to a string so that both overloads
            // share one path.
            return loginActivity(view, request.getUrl().toString());
        }
    }

    private class WebChrome extends WebChromeClient {
        LoginWithFB authWithFacebookActivity;

        private WebChrome(LoginWithFB authWithFacebookActivity) {
            this.authWithFacebookActivity = authWithFacebookActivity;
        }


        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // Every load below 100 shows the dialog and hides the WebView, so a chain of redirects
            // keeps the page hidden until a load completes.
            if (progress < 100) {
                progressDialog.show();
                authWithFacebookActivity.mWebview.setVisibility(View.GONE);
            } else {
                progressDialog.dismiss();
                authWithFacebookActivity.mWebview.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) mWebview.getParent()).removeView(mWebview);
        mWebview.destroy();
        super.onDestroy();
    }
}
