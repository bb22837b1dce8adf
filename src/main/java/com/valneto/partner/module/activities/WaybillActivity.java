/*
 * Shows a waybill in a WebView as HTML fetched from the server, with a text view shown in its
 * place when the fetch cannot run or fails. onCreate wires the views and WebView settings, then
 * calls getWayBillAsync. That method's callback either reveals the WebView and loads the returned
 * HTML through loadHTMLContent, or hides it behind the info text; tapping that text repeats the
 * request. The two inner clients share the loadingFinished, redirect and apiCalling flags with the
 * activity to decide when to close the loading dialog opened on page start.
 */
package com.valneto.partner.module.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.base.BaseActivity;
import com.valneto.partner.contants.Data;
import com.valneto.partner.utils.AppStatus;
import com.valneto.partner.utils.views.DialogPopup;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class WaybillActivity extends BaseActivity{

    private RelativeLayout mBackBtn;
    private ImageView imageViewHome;private TextView mTextViewInfo;
    private WebView mWebView;
    /**
     * MyWebViewClient reads and writes these three flags. apiCalling starts true, and while it
     * stays true onPageFinished never closes the loading dialog, so onProgressChanged reaching 100
     * closes it instead.
     */
    boolean loadingFinished = true;
    boolean redirect = false;
    boolean apiCalling = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waybill);
        mTextViewInfo = (TextView) findViewById(R.id.textViewInfo);
        mBackBtn = (RelativeLayout) findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mWebView = (WebView) findViewById(R.id.webView);

        WebSettings settings = mWebView.getSettings();
        // Script and DOM/database storage are turned on so pages that rely on them can render.
        // LOAD_NO_CACHE makes each load go to the network rather than use a cached copy.
        settings.setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home shortcut does nothing unless HomeActivity has set its static callback.
                // When it is set, this screen finishes with the same animation as back before the
                // switch to home is requested.
                if (HomeActivity.goToHomeInterface != null) {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    HomeActivity.goToHomeInterface.goToHome();
                }
            }
        });

        mTextViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info text is only visible after a failed or offline attempt, so tapping it
                // acts as a retry.
                getWayBillAsync(WaybillActivity.this);
            }
        });

      getWayBillAsync(WaybillActivity.this);
    }

    public void loadHTMLContent(String htmlContent)
    { mWebView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
    }

    /**
     * Checks connectivity first: offline, it shows an alert and the info text and sends no
     * request. Online, the Retrofit callback receives the response body as a String and switches
     * visibility between the WebView and the info text. The access token is read from
     * Data.userData, which must already be filled when this runs.
     */
    public void getWayBillAsync(final Activity activity) {
        if (AppStatus.getInstance(activity).isOnline(activity)) {
            RestClient.getApiService().getWaybill(Data.userData.accessToken, new retrofit.Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    Log.e("waybill_response", s);
                    mWebView.setVisibility(View.VISIBLE);
                    mTextViewInfo.setVisibility(View.GONE);
                    loadHTMLContent(s);
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("error_waybill", error.toString());
                    mWebView.setVisibility(View.GONE);
                    mTextViewInfo.setVisibility(View.VISIBLE);
                }
            });

        } else {
            new DialogPopup().alertPopup(activity, "", getString(R.string.check_internet_message));
            mWebView.setVisibility(View.GONE);
            mTextViewInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so the finishing activity leaves with the same left-in/left-out
        // animation as the home shortcut.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            Log.e("message", message);
            // Returning false lets the WebView handle the alert itself after it is logged.
            return false;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            Log.e("consoleMessage", "=" + consoleMessage);
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("newProgress", "=" + newProgress);
            // Progress 100 is the point at which the loading dialog shown from onPageStarted is
            // closed.
            if (newProgress == 100) {
                DialogPopup.dismissLoadingDialog();
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
            // A new URL that arrives before the previous page finished is marked as a redirect, so
            // the onPageFinished that follows does not treat the chain as done. Returning true
            // means the WebView loads the URL only through the loadUrl call here.
            if(!loadingFinished){ redirect = true; }
            loadingFinished = false;
            view.loadUrl(urlNewString);

            Log.e("shouldOverride", "urlNewString=" + urlNewString);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingFinished = false;
            DialogPopup.showLoadingDialog(WaybillActivity.this, "Loading...");
            Log.e("onPageStarted", "url=" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Example: page A starts and redirects to B before it finishes, which sets redirect.
            // A's finish then only resets redirect, and B's finish sets loadingFinished, closing
            // the dialog if apiCalling is false.
            if(!redirect){ loadingFinished = true; }

            if(loadingFinished && !redirect && !apiCalling){
                DialogPopup.dismissLoadingDialog();
            } else{
                redirect = false;
            }

            Log.e("onPageFinished", "url="+url);
        }

        @Override
        public void onLoadResource(WebView webView, String s) {
            Log.i("onLoadResource", "url=" + s);
            super.onLoadResource(webView, s);
        }
    }

}
