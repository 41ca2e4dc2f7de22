/*
 * Shows a payment web page inside a full-screen, transparent dialog and turns what that page does
 * into calls on a WebPayCallback. onViewCreated reads the arguments that newInstance stored.
 * bindView then sizes the rounded container and wires the buttons. initView installs a delegate on
 * WebPayWebView and loads the entrance URL. The delegate sends app-scheme and matching payment
 * links out to other apps, marking orderState as started when it does, and reads the result from
 * the hash of pages on the entrance host before dismissing the dialog. orderState is shared
 * between that delegate and the close button, which reports cancel or completion depending on it.
 */
package com.tapsdk.payment.ui.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tapsdk.payment.R;
import com.tapsdk.payment.utils.TapPaymentLogger;
import com.tds.common.net.util.HttpUtil;
import com.tds.common.utils.ActivityUtils;
import com.tds.common.utils.UIUtils;
import com.tds.common.widgets.HoloThemeHelper;
import com.tds.common.widgets.dialog.SafeDialogFragment;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The callback is cleared in onDestroy, so results produced after that point reach no one.
 */
public class WebPayDialogFragment extends SafeDialogFragment {
    public final static String TAG = "WebPayDialogFragment";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty onBackPressed swallows the back key, so the dialog closes only through the
        // close button or a result page. The title feature is removed before any content is set,
        // as requestFeature requires.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
            }
        };
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * Preferred container sizes in dp. bindView shrinks the container to the space left on screen
     * when the preferred size does not fit.
     */
    private final int LANDSCAPE_WIDTH = 533;
    private final int LANDSCAPE_HEIGHT = 343;
    private final int PORTRAIT_WIDTH = 343;
    private final int PORTRAIT_HEIGHT = 448;

    private static final String ARGUMENT_PAYMENT_URL = "argument_payment_url";
    private static final String ARGUMENT_WX_AUTHORIZED_DOMAIN_NAME = "argument_wx_authorized_domain_name";
    private static final String ARGUMENT_IS_OVER_SEA = "argument_is_over_sea";
    /**
     * Navigations whose lower-cased URL starts with this prefix are reloaded with a Referer header
     * in shouldOverrideUrlLoading.
     */
    private static final String WX_PAY_URL_PREFIX = "https://wx.tenpay.com";
    /**
     * Compared with the scheme of a failed launch in startSchemeIntent to pick which not-installed
     * toast to show.
     */
    private static final String SCHEMA_WX_PAY = "weixin";
    private static final String SCHEMA_ALI_PAY = "alipays";

    /**
     * ORDER_STATE_STARTED is set once the page has handed off to an external app. After that the
     * close button reports payComplete instead of userCancel.
     */
    private static final int ORDER_STATE_DEFAULT = 0;
    private static final int ORDER_STATE_STARTED = 1;


    private WebPayWebView containerWebView;
    private ImageView closeButton;
    private ImageView backButton;
    private WebPayCallback webPayCallback;

    protected LinearLayout netErrorView;
    protected TextView netErrorTextView;
    protected ImageView netErrorImageView;

    /**
     * These defaults hold only when no arguments bundle exists; initArguments overwrites them
     * before any view is bound.
     */
    private String webEntranceUrl = "";
    private String wxAuthorizedDomainName = "";
    private Boolean isOverSea = false;

    private int orderState = ORDER_STATE_DEFAULT;


    public void setWebPayCallback(WebPayCallback webPayCallback) {
        this.webPayCallback = webPayCallback;
    }

    /**
     * Null or empty strings are not stored, so initArguments falls back to an empty string for
     * them. isOverSea is not set here and reads as false unless the three-argument overload adds
     * it.
     */
    public static WebPayDialogFragment newInstance(String paymentUrl, String wxAuthorizedDomainName) {
        Bundle args = new Bundle();
        WebPayDialogFragment fragment = new WebPayDialogFragment();
        fragment.setArguments(args);
        if (!TextUtils.isEmpty(paymentUrl)) {
            args.putString(ARGUMENT_PAYMENT_URL, paymentUrl);
        }
        if (!TextUtils.isEmpty(wxAuthorizedDomainName)) {
            args.putString(ARGUMENT_WX_AUTHORIZED_DOMAIN_NAME, wxAuthorizedDomainName);
        }
        return fragment;
    }

    public static WebPayDialogFragment newInstance(String paymentUrl,
                                                   String wxAuthorizedDomainName,
                                                   boolean isOverSea) {
        // Reuses the two-argument factory and adds the flag to the same bundle that setArguments
        // already holds.
        WebPayDialogFragment fragment = WebPayDialogFragment.newInstance(paymentUrl, wxAuthorizedDomainName);
        Bundle args = fragment.getArguments();
        args.putBoolean(ARGUMENT_IS_OVER_SEA, isOverSea);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This style and theme are what getTheme returns when onCreateDialog builds the Dialog.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        Dialog dialog = getDialog();
        // Returns early when the activity is gone or the dialog has no window, leaving the window
        // layout as the theme set it.
        if (ActivityUtils.isActivityNotAlive(activity) || dialog == null || dialog.getWindow() == null) {
            return;
        }

        // The window is stretched to match its parent and given a transparent background, so what
        // is drawn comes from the inflated layout.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            View decorView = window.getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //处理刘海屏的问题
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
            // 布局延伸到状态栏区域
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Applied again on every API level because the call inside the P branch runs only on API
        // 28 and above. FLAG_FULLSCREEN then hides the status bar.
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Removes the blue line drawn around the dialog by the holo theme
        HoloThemeHelper.fixHoloDialogBlueLine(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tappayment_web_pay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters. Arguments must be read before bindView checks isOverSea, and bindView
        // must assign containerWebView before initView installs the delegate and loads the URL.
        initArguments();
        bindView(view);
        initView();
    }

    private void bindView(View view) {
        FrameLayout containerFrameLayout = view.findViewById(R.id.containerFrameLayout);
        // Clips the container to an 8 dp rounded rectangle whose outline is recomputed from the
        // view's current size.
        containerFrameLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UIUtils.dp2px(getActivity(), 8));
            }
        });
        containerFrameLayout.setClipToOutline(true);
        containerWebView = view.findViewById(R.id.containerWebView);
        closeButton = view.findViewById(R.id.closeButton);
        backButton = view.findViewById(R.id.backButton);
        // The back button starts hidden; its click steps the web view back one history entry.
        backButton.setVisibility(View.GONE);
        netErrorView = view.findViewById(R.id.netErrorView);
        netErrorImageView = view.findViewById(R.id.netErrorImageView);
        netErrorTextView = view.findViewById(R.id.netErrorTextView);
        // Outside the overseas case the web view background is made transparent, here and again
        // with zero alpha below, so the dialog background shows behind the page.
        if (!isOverSea) {
            containerWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        if (null != this.getActivity()) {
            int screenWidth = UIUtils.getWindowWidth(getActivity());
            int screenHeight = UIUtils.getWindowHeight(getActivity());
            // Landscape keeps 80 dp of width and 15 dp of height free. For example, at density 2
            // on a 1000×700 px window the limits are 840×670 px and the preferred size is 1066×686
            // px. Both exceed, so the container becomes 840×670. The cast requires the container's
            // parent to be a LinearLayout.
            if (this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //计算宽度时预留出80的空间
                int width = screenWidth - UIUtils.dp2px(getActivity(), 80);
                int height = screenHeight - UIUtils.dp2px(getActivity(), 15);
                int realW = UIUtils.dp2px(getActivity(), LANDSCAPE_WIDTH);
                int realH = UIUtils.dp2px(getActivity(), LANDSCAPE_HEIGHT);
                if (realW > width || realH > height) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) containerFrameLayout.getLayoutParams();
                    layoutParams.width = Math.min(realW, width);
                    layoutParams.height = Math.min(realH, height);
                    containerFrameLayout.setLayoutParams(layoutParams);
                }
            } else {

                // Portrait keeps 15 dp of width and 40 dp of height free. When the container
                // shrinks, the title container gets the same width so the two stay aligned; when
                // the preferred size fits, the layout's own sizes are kept.
                int width = screenWidth - UIUtils.dp2px(getActivity(), 15);
                int height = screenHeight - UIUtils.dp2px(getActivity(), 40);
                int realW = UIUtils.dp2px(getActivity(), PORTRAIT_WIDTH);
                int realH = UIUtils.dp2px(getActivity(), PORTRAIT_HEIGHT);
                if (realW > width || realH > height) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) containerFrameLayout.getLayoutParams();
                    layoutParams.width = Math.min(realW, width);
                    layoutParams.height = Math.min(realH, height);
                    containerFrameLayout.setLayoutParams(layoutParams);

                    FrameLayout titleContainer = view.findViewById(R.id.tappayment_web_title_fl);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleContainer.getLayoutParams();
                    lp.width = Math.min(realW, width);
                    titleContainer.setLayoutParams(lp);
                }
            }
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                containerWebView.goBack();
            }
        });
        containerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (containerWebView.getBackground() != null && !isOverSea) {
            containerWebView.getBackground().setAlpha(0);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before any hand-off to an external app, closing counts as a user cancel.
                    // After one, it reports payComplete with an empty URL.
                    if (webPayCallback != null) {
                        if (ORDER_STATE_DEFAULT == orderState) {
                            webPayCallback.userCancel("");
                        } else {
                            webPayCallback.payComplete("");
                        }
                    }
                    // The dialog is dismissed even when no callback is set.
                    dismissIfShowing();
                }
            });
        }
        netErrorView.setVisibility(View.GONE);
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads the web view's current URL and falls back to the entrance URL when
                // there is none.
                String refreshUrl = containerWebView.getUrl();
                if (refreshUrl != null && refreshUrl.length() > 0) {
                    netErrorView.setVisibility(View.GONE);
                    loadWebView(refreshUrl);
                } else {
                    loadWebView(webEntranceUrl);
                }
            }
        });
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            webEntranceUrl = bundle.getString(ARGUMENT_PAYMENT_URL, "");
            wxAuthorizedDomainName = bundle.getString(ARGUMENT_WX_AUTHORIZED_DOMAIN_NAME, "");
            isOverSea = bundle.getBoolean(ARGUMENT_IS_OVER_SEA, false);
        }
    }

    protected void initView() {
        Activity activity = getActivity();
        // When the activity is not alive nothing happens: no delegate is set and no page loads.
        if (ActivityUtils.isActivityNotAlive(activity)) return;
        containerWebView.setWebViewClientDelegate(new WebPayWebView.TDSWebViewClientDelegate() {
            @Override
            public void onPageStarted(WebView view, String url) {
            }

            @Override
            public void showErrorView(final int errorType) {

                // The visibility change is posted through runOnUiThread. NETWORK_ERROR picks the
                // network image and text, and any other type picks the generic loading error.
                final Activity activity = getActivity();
                if (ActivityUtils.isActivityNotAlive(activity)) return;

                // The error view is shown only while the current URL is on the entrance URL's
                // host, and only if it is not already visible. Errors while on other hosts leave
                // the page as it is.
                if (containerWebView != null) {
                    if (containerWebView.getUrl() != null) {
                        if (!TextUtils.isEmpty(HttpUtil.extractUrlHost(webEntranceUrl))
                                && HttpUtil.extractUrlHost(containerWebView.getUrl()).equals(HttpUtil.extractUrlHost(webEntranceUrl))) {
                            if (netErrorView.getVisibility() == View.GONE) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        netErrorImageView.setImageResource(
                                                errorType == WebPayWebView.NETWORK_ERROR ? R.drawable.tappayment_img_network_err :
                                                        R.drawable.tappayment_img_web_loading_err);
                                        netErrorTextView.setText(errorType == WebPayWebView.NETWORK_ERROR ? R.string.tappayment_network_error_safe_retry :
                                                R.string.tappayment_loading_error_retry);
                                        netErrorView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // A URL that fails to parse ends the callback without showing the close button.
                Uri uri;
                try {
                    uri = Uri.parse(url);
                } catch (Exception e) {
                    return;
                }
                if (uri != null) {
                    closeButton.setVisibility(View.VISIBLE); // 出现 webview 加载完成画面后，关闭按钮才出现。
                    // Results are read only from URLs on the entrance host. The hash is
                    // matched by substring in the order success, fail, then cancel or close, so a
                    // hash containing both "success" and "fail" counts as success. Cancel and
                    // close also report payComplete.
                    if (HttpUtil.extractUrlHost(webEntranceUrl).equals(uri.getHost())) {
                        // For example, if extractUrlHash yields "pay_success" for a page on the
                        // entrance host, payComplete receives the full URL and the dialog closes
                        // 800 ms later. A hash with none of the words reports nothing and keeps
                        // the dialog open.
                        String urlHash = HttpUtil.extractUrlHash(url);
                        if (urlHash != null && urlHash.length() > 0) { // 有参数带回
                            boolean shouldDismiss = false;
                            if (urlHash.contains("success")) {
                                shouldDismiss = true;
                                if (webPayCallback != null) {
                                    webPayCallback.payComplete(url);
                                }
                            } else if (urlHash.contains("fail")) { // 支付失败
                                shouldDismiss = true;
                                if (webPayCallback != null) {
                                    webPayCallback.payFail("web pay fail", url);
                                }
                            } else if (urlHash.contains("cancel") || urlHash.contains("close")) {// 用户取消支付或者确认完成
                                shouldDismiss = true;
                                if (webPayCallback != null) {
                                    webPayCallback.payComplete(url);
                                }
                            }
                            if (shouldDismiss) {
                                // Dismissal is delayed 800 ms on the main looper, after the
                                // callback has already run. dismissIfShowing catches any exception
                                // if the fragment is no longer in a state to dismiss.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissIfShowing();
                                    }
                                }, 800);
                            }
                        }
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Returning true means this class handled the navigation; false lets the web view
                // load the URL itself. The URL is passed through HttpUtil.buildUrl with no extra
                // parameters and loaded with wxAuthorizedDomainName as Referer, which is empty
                // when no domain was given.
                if (isWXH5Pay(url)) {
                    // 微信 WebView 支付
                    Map<String, String> headerFields = new HashMap<>();
                    headerFields.put("Referer", wxAuthorizedDomainName);
                    Map<String, String> params = new HashMap<>();
                    String wxLoadUrl = HttpUtil.buildUrl(url, params);
                    containerWebView.loadUrl(wxLoadUrl, headerFields);
                    return true;
                } else if (!URLUtil.isNetworkUrl(url) && !URLUtil.isJavaScriptUrl(url)) { // 系统
                    Uri uri;
                    try {
                        uri = Uri.parse(url);
                    } catch (Exception e) {
                        return false;
                    }
                    if (uri != null) {
                        orderState = ORDER_STATE_STARTED;
                        return startSchemeIntent(uri);
                    }
                } else if (HttpUtil.extractUrlHost(url).contains("tfs.alipay")
                        && HttpUtil.extractUrlFile(url).contains("alipay")) { // 支付宝
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        orderState = ORDER_STATE_STARTED;
                        return true;
                    } catch (Exception e) {
                        TapPaymentLogger.e(e.toString());
                    }
                }
                return false;
            }

            @Override
            public void onReceivedTitle(String title) {
            }

            @Override
            public void onPageLoadingCompleted() {
            }
        });
        // The entrance URL is loaded only after the delegate is installed, so the first page's
        // callbacks already go through it.
        loadWebView(webEntranceUrl);
    }

    private boolean isDisappear() {
        return getDialog() == null || !getDialog().isShowing();
    }

    /**
     * dismissAllowingStateLoss lets this run after the activity has saved its state, as the
     * delayed result dismissal can. Any exception is logged rather than thrown.
     */
    private void dismissIfShowing() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            TapPaymentLogger.e(e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private boolean startSchemeIntent(Uri uri) {
        TapPaymentLogger.d("startSchemeIntent:" + uri.toString());
        try {
            // Component and selector are cleared, so the system resolves the activity from the URI
            // and the browsable category alone.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            // Only ActivityNotFoundException shows a toast, and only for the two known schemes;
            // other failures and schemes pass silently. The method returns true in every case.
            if (e instanceof ActivityNotFoundException) {
                Activity activity = getActivity();
                if (ActivityUtils.isActivityAlive(activity)) {
                    if (uri.getScheme().equals(SCHEMA_WX_PAY)) {
                        Toast.makeText(activity, R.string.tappayment_wechat_not_installed, Toast.LENGTH_SHORT).show();
                    } else if (uri.getScheme().equals(SCHEMA_ALI_PAY)) {
                        Toast.makeText(activity, R.string.tappayment_alipay_not_installed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        return true;
    }

    private void loadWebView(String url) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) return;
        // A null or empty URL is skipped, so a fragment created without a payment URL shows an
        // empty web view.
        if (!TextUtils.isEmpty(url)) {
            containerWebView.loadUrl(url);
        }
    }

    public static boolean isWXH5Pay(String loadUrl) {
        if (TextUtils.isEmpty(loadUrl)) return false;
        // The prefix test ignores case. An upper-cased WX_PAY_URL_PREFIX followed by a path still
        // matches, and Locale.US keeps locale-specific case rules from changing the result.
        return loadUrl.toLowerCase(Locale.US).startsWith(WX_PAY_URL_PREFIX);
    }


    @Override
    public void onDestroy() {
        // Cleared first, so later page results and the close button see null and report nothing.
        webPayCallback = null;
        super.onDestroy();
    }

    /**
     * payComplete and payFail carry the URL of the page that produced them, or an empty string
     * when payComplete comes from the close button. userCancel is called only from the close
     * button, always with an empty string.
     */
    public interface WebPayCallback {
        void payComplete(String url);

        void payFail(String message, String url);

        void userCancel(String url);
    }
}
