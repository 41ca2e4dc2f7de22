/*
 * A WebView with JavaScript and DOM storage enabled that forwards page, error, title and
 * URL-override events to one TDSWebViewClientDelegate. The constructor installs both a chrome
 * client and a view client, and each reads the delegate field when an event arrives.
 * setWebViewClientDelegate must therefore be called before any page loads. Only main-frame network
 * errors on API 23 and above become showErrorView calls.
 */
package com.tapsdk.payment.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tapsdk.payment.utils.TapPaymentLogger;

public class WebPayWebView extends WebView {

    private static final String TAG = WebPayWebView.class.getSimpleName();

    /**
     * Error types passed to showErrorView; this class itself sends only NETWORK_ERROR.
     */
    public static int NETWORK_ERROR = 0;
    public static int OTHER_ERROR = 1;


    public void setWebViewClientDelegate(TDSWebViewClientDelegate webViewClientDelegate) {
        this.webViewClientDelegate = webViewClientDelegate;
    }

    TDSWebViewClientDelegate webViewClientDelegate;

    public WebPayWebView(Context context) {
        // Goes through the two-argument constructor, so clients and settings are installed either
        // way.
        this(context, null);
    }

    /**
     * Connect, authentication, proxy authentication, host lookup and SSL handshake failures count
     * as network errors. Any other code, such as a timeout, returns false and shows no error view.
     */
    private boolean isNetworkError(int errorCode){
        if ( errorCode == WebViewClient.ERROR_CONNECT
                || errorCode == WebViewClient.ERROR_AUTHENTICATION
                || errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION
                || errorCode == WebViewClient.ERROR_HOST_LOOKUP
                || errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
            return true;
        }

        return false;
    }


    @SuppressLint("SetJavaScriptEnabled")
    public WebPayWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only progress 100 is forwarded, as the completed load; intermediate values are
                // dropped.
                if (newProgress == 100) {
                    webViewClientDelegate.onPageLoadingCompleted();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if (!getUrl().contains(title)) {
                    webViewClientDelegate.onReceivedTitle(title);
                }
            }


        };
        setWebChromeClient(webChromeClient);

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This older overload only logs, and only below API 23; from API 23 the
                // request-based overload handles errors.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                TapPaymentLogger.e("onReceivedError:" + failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors reach the delegate only on API 23 and above, and only for the main frame;
                // a failed subresource is only logged and leaves the loaded page as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (error != null) {
                        TapPaymentLogger.e("onReceivedError:" + error.getErrorCode() + ":" + error.getDescription());
                        if (isNetworkError(error.getErrorCode()) && request.isForMainFrame()) {
                            webViewClientDelegate.showErrorView(NETWORK_ERROR);
                        }
                    }
                } else {
                    if (request.isForMainFrame()) {
                        TapPaymentLogger.e("onReceivedError:isForMainFrame()");
                    }
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The delegate's return value decides whether the WebView loads the URL itself.
                return webViewClientDelegate.shouldOverrideUrlLoading(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                TapPaymentLogger.d("onPageFinished:" + url);
                super.onPageFinished(view, url);
                webViewClientDelegate.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webViewClientDelegate.onPageStarted(view, url);
            }
            
        };
        setWebViewClient(webViewClient);

        final WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }

    public interface TDSWebChromeClientDelegate {
        void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }


    /**
     * showErrorView receives NETWORK_ERROR or OTHER_ERROR. shouldOverrideUrlLoading returns true
     * when the delegate handled the URL itself.
     */
    public interface TDSWebViewClientDelegate {

        void showErrorView(int type);

        void onPageFinished(WebView webView, String url);

        void onPageStarted(WebView webView, String url);

        boolean shouldOverrideUrlLoading(String url);

        void onReceivedTitle(String title);

        void onPageLoadingCompleted();
    }
}
