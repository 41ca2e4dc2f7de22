/*
 * Shows a full-screen payment sheet for one product: its name and price, a list of Alipay and
 * WeChat channels loaded through AppPayPresenterImpl, and a pay button. onViewCreated creates and
 * attaches the presenter, binds the views and calls showPageLoading, which asks for channel data.
 * The presenter answers through convertChannelView or showErrorAndRetry, and after a pay tap it
 * answers through startChannelPay, which hands the order to a channel pay task whose result
 * reaches AppPayCallback or a short toast. The layout switches between side-by-side in landscape
 * and stacked in portrait. onDestroyView cancels the pay task, detaches the presenter and drops
 * any pending toast hide.
 */
package com.tapsdk.payment.ui.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.tapsdk.payment.PurchaseCallback;
import com.tapsdk.payment.R;
import com.tapsdk.payment.base.AbsAppPayTask;
import com.tapsdk.payment.base.PayChannel;
import com.tapsdk.payment.constants.Constants.BillingResponse;
import com.tapsdk.payment.entities.BillingFlowParams;
import com.tapsdk.payment.entities.ChannelData;
import com.tapsdk.payment.entities.CreateOrderResult;
import com.tapsdk.payment.impl.alipay.AlipayTaskImpl;
import com.tapsdk.payment.impl.wechat.WechatPayTaskImpl;
import com.tapsdk.payment.impl.wechat.WechatQrCodePayTaskImpl;
import com.tapsdk.payment.utils.FastClickHelper;
import com.tapsdk.payment.utils.TapPaymentLogger;
import com.tds.common.TapCommon;
import com.tds.common.notch.NotchTools;
import com.tds.common.widgets.dialog.FitsNotchScreenDialogFragment;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import tds.androidx.annotation.NonNull;
import tds.androidx.annotation.Nullable;
import tds.androidx.core.view.OnApplyWindowInsetsListener;
import tds.androidx.core.view.ViewCompat;
import tds.androidx.core.view.WindowInsetsCompat;

public class AppPayDialogFragment extends FitsNotchScreenDialogFragment implements IAppPayContract.IAppPayView {
    public static final String TAG = "AppPayDialogFragment";

    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String ARGUMENT_BILLING_FLOW_PARAMS = "billingFlowParams";

    /**
     * May be null; every use checks it first, so set it before the dialog is shown or close,
     * completion and cancel events are dropped.
     */
    private AppPayCallback appPayCallback;   //回调

    /**
     * Created once in onViewCreated and attached to this fragment as its view.
     */
    private AppPayPresenterImpl mPresenter;  //presenter

    /**
     * At most one task at a time: startChannelPay cancels the previous one before making another,
     * and onDestroyView cancels the current one.
     */
    private AbsAppPayTask payTask;  //支付任务

    private LinearLayout appPayRoot;
    private FrameLayout appPayMain;   //支付页面
    private ImageView loadingImageView; //不管是加载还是重新尝试的图标
    private LinearLayout loadingLayout; //加载出错，展示重试页面
    private TextView loadingTextView;  //加载和重试文字
    private LinearLayout channelLinearLayout;  //channels列表，动态添加和删除

    private LinearLayout appPayShowMoreLinearLayout;  //展示更多渠道的按钮
    private Space appPaySpace;  //站位，横屏用

    private FrameLayout contentFrameLayout; //完整的内容
    private FrameLayout appPayTitleBarLayout;   //标题
    private FrameLayout flToastLoading; //loading框，带文案时1.5秒后自动消失
    private TextView tvToastMessage;  //toast 文案
    private FrameLayout flLoadingRoot;  //只展示loading图标
    private ImageView ivToastLoading;  //旋转的图标
    private View vBottomBg;   //底部背景图，展示loading和重试时，隐藏

    private Animation rotationAnimation;  //loading 转圈动画

    /**
     * Starts at -1, which is no Configuration orientation value, so the first updateOrientation
     * call always applies a layout.
     */
    private int lastOrientation = -1;

    /**
     * Holds the type string of the selected row, set by convertChannelView and by row taps; while
     * it is empty the pay button sends no order.
     */
    private String currentSelectedChannel;   //当前选择的渠道

    /**
     * Read from the arguments in onCreate and used for the title, both price texts, the channel
     * request and the order request.
     */
    private BillingFlowParams billingFlowParams;  //入参

    public void setAppPayCallback(AppPayCallback appPayCallback) {
        this.appPayCallback = appPayCallback;
    }

    /**
     * payComplete is called before the dialog is dismissed on a completed payment, and userCancel
     * is called when the close icon is tapped.
     */
    public interface AppPayCallback {

        void payComplete();   //支付完成

        void payFail(String message);  //支付失败

        void userCancel();   //用户取消支付

    }

    /**
     * 获取实例
     */
    public static AppPayDialogFragment newInstance(BillingFlowParams billingFlowParams) {
        AppPayDialogFragment fragment = new AppPayDialogFragment();
        // billingFlowParams goes in the arguments, so a fragment that the system rebuilds after a
        // configuration change or process death reads it back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENT_BILLING_FLOW_PARAMS, billingFlowParams);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, so it is called here rather than in a
        // view callback.
        setStyle(STYLE_NORMAL, R.style.TDSThemeAppPayFullscreen);
        // Assumes the fragment came from newInstance; without arguments, getArguments() is null
        // and this line throws.
        billingFlowParams = (BillingFlowParams) getArguments().getSerializable(ARGUMENT_BILLING_FLOW_PARAMS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tappayment_app_pay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter is made only if none exists, so a later onViewCreated keeps the same
        // instance.
        if (mPresenter == null) {
            mPresenter = new AppPayPresenterImpl();
            mPresenter.onAttach(this);
        }

        appPayRoot = view.findViewById(R.id.appPayRoot);
        appPaySpace = view.findViewById(R.id.appPaySpace);
        appPayMain = view.findViewById(R.id.appPayMain);

        ImageView closeImageView = view.findViewById(R.id.appPayCloseImageView);
        loadingLayout = view.findViewById(R.id.appPayLoadingLayout);
        loadingImageView = view.findViewById(R.id.appPayLoadingImageView);
        loadingTextView = view.findViewById(R.id.appPayLoadingTextView);

        appPayTitleBarLayout = view.findViewById(R.id.appPayTitleBarLayout);
        contentFrameLayout = view.findViewById(R.id.appPayContentLayout);

        TextView skuTitleTextView = view.findViewById(R.id.appPaySKUTitleTextView);
        TextView skuPriceTextView = view.findViewById(R.id.appPaySKUPriceTextView);
        vBottomBg = view.findViewById(R.id.v_bottom_bg);
        channelLinearLayout = view.findViewById(R.id.appPayChannelLinearLayout);
        appPayShowMoreLinearLayout = view.findViewById(R.id.appPayShowMoreLinearLayout);

        flToastLoading = view.findViewById(R.id.fl_toast_loading);
        tvToastMessage = view.findViewById(R.id.tv_toast_message);
        flLoadingRoot = view.findViewById(R.id.fl_loading_root);
        ivToastLoading = view.findViewById(R.id.iv_toast_loading);
        //点击不会有任何动作
        flToastLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting a listener makes the overlay clickable, so taps on it are consumed here
                // instead of reaching the channel rows and pay button underneath.
                if (fastClickHelper.isFastClick()) {
                    return;
                }
            }
        });

        TextView bottomPriceTextView = view.findViewById(R.id.appPayBottomPriceTextView);
        Button bottomPayButton = view.findViewById(R.id.appPayBottomPayButton);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller hears about the cancel before the dismiss starts.
                if (appPayCallback != null) {
                    appPayCallback.userCancel();
                }
                dismissIfShowing();
            }
        });

        bottomPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One FastClickHelper instance serves every listener in this fragment; a tap it
                // flags as fast is dropped.
                if (fastClickHelper.isFastClick()) {
                    return;
                }
                // The presenter shows the spinner toast and later calls startChannelPay with the
                // created order, or shows the error text.
                if (!TextUtils.isEmpty(currentSelectedChannel) && mPresenter != null) {
                    mPresenter.createCNOrder(TapCommon.getTapConfig(), billingFlowParams, currentSelectedChannel);
                }
            }
        });

        appPayShowMoreLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fastClickHelper.isFastClick()) {
                    return;
                }
                // Hides the button itself and makes every row visible, including any that the row
                // view hid for a folded channel.
                appPayShowMoreLinearLayout.setVisibility(View.GONE);
                for (int i = 0; i < channelLinearLayout.getChildCount(); i++) {
                    View channelItemView = channelLinearLayout.getChildAt(i);
                    channelItemView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Loaded once here and shared by showPageLoading and, through the null check, by the toast
        // spinner.
        rotationAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.tappayment_app_loading_anim);

        skuTitleTextView.setText(billingFlowParams.skuName);

        skuPriceTextView.setText(generatePriceString());

        String total = getResources().getString(R.string.tappayment_app_pay_price_total);
        // For a total label of n characters and a priceAmount of 6, the text is the label followed
        // by "￥ 6"; characters [0, n) get 12 dp dark text and [n, n+3) get 16 dp bold accent text.
        SpannableString spannableString = new SpannableString(total + generatePriceString());
        // Any exception while styling leaves the text unstyled rather than failing view setup.
        try {
            // The true flag makes the size density-independent pixels instead of raw pixels.
            spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0,
                    total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), total.length(),
                    spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(16, true), total.length(),
                    spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#00D9C5")), total.length(),
                    spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ignore) {

        }
        bottomPriceTextView.setText(spannableString);

        // Taps here run showPageLoading again, which requests channel data again; this works as
        // the retry from the error state and also fires during loading if the tap is not flagged
        // as fast.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fastClickHelper.isFastClick()) {
                    return;
                }
                showPageLoading();
            }
        });

        //显示页面加载，尝试拉取渠道数据
        showPageLoading();

        // The listener recomputes notch padding whenever insets arrive and returns CONSUMED, so
        // child views do not apply the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(contentFrameLayout, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsetsCompat) {
                fitNotchScreenPadding();
                return WindowInsetsCompat.CONSUMED;
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Wrapped in a try because getResources throws when the fragment is not attached to a
            // context.
            int orientation = getResources().getConfiguration().orientation;
            updateOrientation(orientation);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig.orientation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadingImageView.clearAnimation();
    }

    private void updateOrientation(int orientation) {
        // Skipping an unchanged orientation keeps onStart from resetting the layout params on
        // every start.
        if (orientation == lastOrientation) {
            return;
        }
        lastOrientation = orientation;
        // Landscape puts the space and the sheet side by side at weight 0.5 each. The expression 5
        // / 10f is float division, where 5 / 10 would be the integer 0. Portrait stacks them at
        // 0.4 and 0.6.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            appPayRoot.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams spaceLayoutParams = (LinearLayout.LayoutParams) appPaySpace.getLayoutParams();
            spaceLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            spaceLayoutParams.width = 0;
            spaceLayoutParams.weight = 5 / 10f;
            appPaySpace.setLayoutParams(spaceLayoutParams);
            LinearLayout.LayoutParams mainLayoutParams = (LinearLayout.LayoutParams) appPayMain.getLayoutParams();
            mainLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mainLayoutParams.width = 0;
            mainLayoutParams.weight = 5 / 10f;
            appPayMain.setLayoutParams(mainLayoutParams);
            appPayMain.setBackgroundResource(R.drawable.shape_white_left_round_bg);
        } else {
            appPayRoot.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams spaceLayoutParams = (LinearLayout.LayoutParams) appPaySpace.getLayoutParams();
            spaceLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            spaceLayoutParams.height = 0;
            spaceLayoutParams.weight = 4 / 10f;
            appPaySpace.setLayoutParams(spaceLayoutParams);
            LinearLayout.LayoutParams mainLayoutParams = (LinearLayout.LayoutParams) appPayMain.getLayoutParams();
            mainLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mainLayoutParams.height = 0;
            mainLayoutParams.weight = 6 / 10f;
            appPayMain.setLayoutParams(mainLayoutParams);
            appPayMain.setBackgroundColor(Color.parseColor("#FAFAFA"));
        }
        //更改 window 动画
        Dialog dialog = getDialog();
        // Without a dialog or window only the layout changes; the slide animation is left as it
        // was.
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        try {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                window.setWindowAnimations(R.style.AppPaySlideLeftRightAnim);
            } else {
                window.setWindowAnimations(R.style.AppPaySlideUpDownAnim);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Pads the content on the side where a notch sits after rotation: bottom for ROTATION_180,
     * right for ROTATION_270, none otherwise. For example, at 270° with a notch height of 80 px,
     * the content and title bar get right padding 80. Padding is set only when it differs from the
     * current padding, to avoid needless relayouts.
     */
    private void fitNotchScreenPadding() {
        if (contentFrameLayout == null) {
            return;
        }
        Rect curPaddingRect = new Rect(contentFrameLayout.getPaddingLeft(), contentFrameLayout.getPaddingTop(),
                contentFrameLayout.getPaddingRight(), contentFrameLayout.getPaddingBottom());
        Rect targetPaddingRect;
        // getDisplay returns null while the view is not attached to a window, and then no padding
        // is used.
        Display display = contentFrameLayout.getDisplay();
        if (display != null) {
            switch (display.getRotation()) {
                case Surface.ROTATION_180:
                    targetPaddingRect = new Rect(0, 0, 0, getNotchBarHeight());
                    break;
                case Surface.ROTATION_270:
                    targetPaddingRect = new Rect(0, 0, getNotchBarHeight(), 0);
                    break;
                default:
                    targetPaddingRect = new Rect(0, 0, 0, 0);
            }
        } else {
            targetPaddingRect = new Rect(0, 0, 0, 0);
        }
        if (!curPaddingRect.equals(targetPaddingRect)) {
            contentFrameLayout.setPadding(targetPaddingRect.left, targetPaddingRect.top, targetPaddingRect.right, targetPaddingRect.bottom);
            if (appPayTitleBarLayout != null) {
                appPayTitleBarLayout.setPadding(targetPaddingRect.left, targetPaddingRect.top, targetPaddingRect.right, targetPaddingRect.bottom);
            }
        }
    }

    /**
     * -1 means not yet read; after the first getNotchBarHeight call it is at least 0, so a read
     * that found no activity or window is kept as 0 and not tried again.
     */
    private int notchBarHeight = -1;

    private int getNotchBarHeight() {
        if (notchBarHeight == -1) {
            Activity activity = getActivity();
            if (activity != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    notchBarHeight = NotchTools.getFullScreenTools().getNotchHeight(window);
                }
            }
        }
        if (notchBarHeight == -1) {
            notchBarHeight = 0;
        }
        return notchBarHeight;
    }

    private String generatePriceString() {
        // For priceAmount 6 this returns "￥ 6"; the same string is used for the header price and
        // the bottom total.
        return "￥ " + billingFlowParams.priceAmount;
    }

    /**
     * Created on the first toast and used only to post and remove hideToastLoadingRunnable.
     */
    private ToastHandler toastHandler;

    @Override
    public void showToastLoading(String message) {
        if (toastHandler == null) {
            toastHandler = new ToastHandler(this);
        }
        toastHandler.removeCallbacks(hideToastLoadingRunnable);
        flToastLoading.setVisibility(View.VISIBLE);
        // An empty message shows a spinner that stays until hideToastLoading is called. A
        // non-empty message shows text only and hides itself after 1500 ms. A newer toast or
        // spinner drops the hide still pending from an earlier message.
        if (TextUtils.isEmpty(message)) {
            // Spinner mode: the text is hidden and the rotating icon is shown and started.
            tvToastMessage.setVisibility(View.GONE);
            flLoadingRoot.setVisibility(View.VISIBLE);
            if (rotationAnimation == null) {
                rotationAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.tappayment_app_loading_anim);
            }
            ivToastLoading.startAnimation(rotationAnimation);
        } else {
            tvToastMessage.setText(message);
            tvToastMessage.setVisibility(View.VISIBLE);
            flLoadingRoot.setVisibility(View.GONE);
            // Text mode schedules hideToastLoading 1500 ms later on toastHandler.
            toastHandler.postDelayed(hideToastLoadingRunnable, 1500);
        }
    }

    private final Runnable hideToastLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            hideToastLoading();
        }
    };

    /**
     * Static, and it holds the fragment only through a WeakReference, so a queued message does not
     * keep a closed fragment alive; a message arriving after the fragment is collected is ignored.
     * The no-argument Handler constructor binds it to the looper of the thread that creates it.
     */
    static class ToastHandler extends Handler {

        private final WeakReference<AppPayDialogFragment> mDialogRef;

        public ToastHandler(AppPayDialogFragment dialog) {
            mDialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            AppPayDialogFragment dialog = mDialogRef.get();
            if (dialog == null) {
                return;
            }
            // Only message code 1 does anything: it hides the toast layer, the same as
            // hideToastLoadingRunnable.
            switch (msg.what) {
                case 1:
                    dialog.hideToastLoading();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void hideToastLoading() {
        // Stops the spinner only if one is running, then hides the whole overlay in both spinner
        // and text modes.
        Animation animation = ivToastLoading.getAnimation();
        if (animation != null) {
            animation.cancel();
            ivToastLoading.clearAnimation();
        }
        flToastLoading.setVisibility(View.GONE);
    }

    @Override
    public void showPageLoading() {
        // Switches to the loading state and asks the presenter for channels; the answer arrives
        // through convertChannelView or showErrorAndRetry.
        loadingLayout.setVisibility(View.VISIBLE);
        contentFrameLayout.setVisibility(View.GONE);
        vBottomBg.setVisibility(View.GONE);
        loadingTextView.setText(R.string.tappayment_loading);
        loadingImageView.setImageResource(R.drawable.tappayment_app_loading);
        loadingImageView.startAnimation(rotationAnimation);
        if (mPresenter != null) {
            mPresenter.getChannelData(billingFlowParams);
        }
    }

    @Override
    public void hidePageLoading() {
        // Reverses showPageLoading: content and bottom background back, spinner stopped.
        loadingLayout.setVisibility(View.GONE);
        contentFrameLayout.setVisibility(View.VISIBLE);
        vBottomBg.setVisibility(View.VISIBLE);
        loadingImageView.clearAnimation();
    }

    /**
     * Field initializers run at construction, so this exists before onViewCreated registers the
     * listeners that use it.
     */
    private FastClickHelper fastClickHelper = new FastClickHelper();

    @Override
    public void convertChannelView(ChannelData channelData) {
        // Rebuilds the list from scratch; removeAllViews keeps a retry from duplicating rows.
        // Types other than the three supported channels are skipped, and the show-more button
        // appears only if some added channel is folded.
        hidePageLoading();
        boolean hasChannelItemViewFolded = false;
        appPayShowMoreLinearLayout.setVisibility(View.GONE);
        channelLinearLayout.removeAllViews();
        for (int i = 0; i < channelData.channel.size(); i++) {
            ChannelData.ChannelBean channel = channelData.channel.get(i);
            if (!Arrays.asList(
                    PayChannel.ALIPAY,
                    PayChannel.WECHAT_PAY,
                    PayChannel.WECHAT_NATIVE_PAY
            ).contains(channel.type)) {
                continue;
            }
            AppPayChannelItemView channelItem = new AppPayChannelItemView(getActivity());
            channelItem.updateViewFromChannelData(channel);
            channelLinearLayout.addView(channelItem);
            // Latches true once any added channel is folded; skipped types never count, because
            // the continue runs first.
            if (!hasChannelItemViewFolded) {
                hasChannelItemViewFolded = channel.folded;
            }
            // The first row added is pre-selected, even when unsupported types come before it in
            // the server list.
            if (channelLinearLayout.getChildCount() == 1) {
                channelItem.setSelected(true);
                currentSelectedChannel = channel.type;
            }
            // Tapping a row ignores fast taps and the row already selected, records the row's
            // channel, then marks only the tapped row selected. For rows A, B and C with A
            // selected, tapping C stores C's channel and leaves A and B unselected.
            channelItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fastClickHelper.isFastClick()) {
                        return;
                    }
                    if (view.isSelected()) {
                        return;
                    }
                    if (view instanceof AppPayChannelItemView) {
                        currentSelectedChannel = ((AppPayChannelItemView) view).getChannel();
                    }
                    for (int i = 0; i < channelLinearLayout.getChildCount(); i++) {
                        View channelItemView = channelLinearLayout.getChildAt(i);
                        channelItemView.setSelected(channelItemView == view);
                    }
                }
            });
        }
        if (hasChannelItemViewFolded) {
            appPayShowMoreLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showErrorAndRetry(boolean isNetworkError) {
        // Unlike hidePageLoading, this leaves vBottomBg as showPageLoading set it. The flag picks
        // the network message or the generic one, and tapping the layout retries.
        loadingLayout.setVisibility(View.VISIBLE);
        contentFrameLayout.setVisibility(View.GONE);
        loadingTextView.setText(isNetworkError ? R.string.tappayment_network_error_safe_retry :
                R.string.tappayment_loading_error_retry);
        loadingImageView.clearAnimation();
        loadingImageView.setImageResource(R.drawable.tappayment_app_retry);
    }

    @Override
    public void startChannelPay(CreateOrderResult createOrderResult) {
        // A null result is ignored. An orderChannel matching none of the three cases leaves
        // payTask null, so no payment starts.
        if (createOrderResult == null) {
            return;
        }
        if (payTask != null) {
            payTask.cancel();
            payTask = null;
        }
        switch (createOrderResult.orderChannel) {
            case PayChannel.ALIPAY:
                payTask = new AlipayTaskImpl(getActivity());
                break;
            case PayChannel.WECHAT_PAY:
                payTask = new WechatPayTaskImpl(getActivity());
                break;
            case PayChannel.WECHAT_NATIVE_PAY:
                payTask = new WechatQrCodePayTaskImpl(getActivity());
                break;
        }
        if (payTask != null) {
            payTask.startPay(createOrderResult, new PurchaseCallback() {
                @Override
                public void onPurchaseUpdated(int responseCode, String message) {
                    // COMPLETE notifies the caller and closes the dialog. USER_CANCEL and ERROR
                    // show a text toast for 1500 ms and keep the dialog open, so another channel
                    // can be chosen. ERROR appends the message after a full-width colon when it is
                    // non-empty, and other codes are ignored.
                    if (BillingResponse.COMPLETE == responseCode) {
                        //支付完成
                        if (appPayCallback != null) {
                            appPayCallback.payComplete();
                        }
                        dismissIfShowing();
                    } else if (BillingResponse.USER_CANCEL == responseCode) {
                        //取消
                        showToastLoading(getResources().getString(R.string.tappayment_pay_cancel));
                    } else if (BillingResponse.ERROR == responseCode) {
                        //支付失败
                        showToastLoading(getResources().getString(R.string.tappayment_pay_error) +
                                (TextUtils.isEmpty(message) ? "" : "：" + message));
                    }
                }
            });
        }
    }

    private void dismissIfShowing() {
        try {
            // dismissAllowingStateLoss still dismisses after the activity has saved its state; any
            // exception is only logged.
            dismissAllowingStateLoss();
        } catch (Exception e) {
            TapPaymentLogger.e(e.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        // Cleanup runs with the view: the pay task is cancelled, the presenter detaches and drops
        // its subscriptions, and the pending toast hide is removed so it cannot touch released
        // views.
        super.onDestroyView();
        if (payTask != null) {
            payTask.cancel();
            payTask = null;
        }
        if (mPresenter != null) {
            mPresenter.onDetach();
        }
        if (toastHandler != null) {
            toastHandler.removeCallbacks(hideToastLoadingRunnable);
        }
    }

}
