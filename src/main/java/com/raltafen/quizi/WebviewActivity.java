/*
 * Shows one of four web pages in a full-screen WebView, picked by a "type" extra, with a matching
 * title and a loading dialog while pages load. onCreate turns the type into a URL resource, and
 * setViews turns the same type into the title and binds the views. The WebView is set up and
 * loaded only when CommonFunctions reports a connection. The field pDialog is shared between the
 * activity and its inner WebClientClass, which opens a dialog on each page start and closes it on
 * finish; back, the back button and onDestroy also close it.
 */
package com.raltafen.quizi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.raltafen.quizi.util.CommonFunctions;

public class WebviewActivity extends Activity {

    private TextView txtTitle;
    private Button btnBack;
    private WebView mWebView;
    private ProgressDialog pDialog;
    String url = "";
    private int type = 0;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_activity);
        // Get intent object
        Intent intent = getIntent();

        // Check whether intent object has extra value or not
        if (intent.hasExtra("type")) {
            // The extra is read as a String and parsed, so the sender must put it as text: "2"
            // gives type 2, while a missing extra keeps the default 0.
            type = Integer.parseInt(intent.getExtras().getString("type"));
        }

        // Any type other than 0 to 3 leaves url as the empty string, while setViews still falls
        // back to the Acceptable Use Policy title.
        if (type == 0) {
            url = getString(R.string.acceptable_use_policy_url_add_quiz);
        } else if (type == 1) {
            url = getString(R.string.acceptable_use_policy_url_contest);
        }else if (type == 2) {
            url = getString(R.string.business_opprtunity);
        }else if (type == 3) {
            url = getString(R.string.how_to_earn_money);
        }

        // setViews assigns mWebView, so it has to run before the settings calls below touch it.
        setViews();
        try {
            // With no connection nothing is loaded, so the WebView stays empty and only the toast
            // tells the user why.
            if (CommonFunctions.isConnectedToInternet(getContext())) {
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setSupportZoom(true);
                mWebView.getSettings().setBuiltInZoomControls(true);
                mWebView.setWebViewClient(new WebViewClient());
                mWebView.loadUrl(url);
                // loadUrl returns before the page starts, so this client, which replaces the plain
                // one set above, receives the page's start and finish callbacks and drives the
                // dialog.
                WebClientClass webViewClient = new WebClientClass();
                mWebView.setWebViewClient(webViewClient);
                WebChromeClient webChromeClient = new WebChromeClient();
                mWebView.setWebChromeClient(webChromeClient);
            } else {
                CommonFunctions.toastLong(getContext(),
                        "No Internet Connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setViews() {
        Button btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnRefresh.setVisibility(View.GONE);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
        if(type == 2)
        {
        	txtTitle.setText("Business Opportunity");
        }
        else if(type == 1)
        {
        	txtTitle.setText("Contest Policy");
        }
        else if(type == 3)
        {
        	txtTitle.setText("How to Earn Money");
        }
        else
        {
        	txtTitle.setText("Acceptable Use Policy");
        }
        // A resource id of 0 removes any background the layout gave the title.
        txtTitle.setBackgroundResource(0);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeActivity();
            }
        });
        mWebView = (WebView) findViewById(R.id.webView1);
    }

    private Context getContext() {
        return this;
    }

    /****
     * Function to dismiss the loading dialog and close this Activity
     ****/
    private void closeActivity() {
        // The dialog is dismissed before finishing so it is not left attached to the window of a
        // finished activity.
        try {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            super.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Function to Handle callback functionality for Android Device Back Button **/
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always closes the screen rather than stepping back through WebView history;
        // returning true consumes the key so the default handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Function which will be called when this Activity will be Destroyed **/
    @Override
    protected void onDestroy() {
        // Passing true clears the WebView's disk cache files as well as memory; mWebView is set in
        // onCreate through setViews, so it is not null here.
        mWebView.clearCache(true);
        if (pDialog != null) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    public class WebClientClass extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A redirect or a second navigation starts again before the first finishes, so the
            // earlier dialog is closed before it is replaced.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Loading Page..");
            pDialog.setIndeterminate(true);
            // A cancelable dialog can be closed with back while the page keeps loading underneath.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * This only dismisses. A dialog is created again on every page start, including redirects,
         * and onPageStarted closes the one before it.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }
    }
}
