/*
 * Shows a payment QR code decoded from a Base64 image passed in the arguments, then polls the
 * order status until it reaches an end state. After the view is created, initView reads the
 * arguments and, if an order id is present, creates a Timer and schedules one query five seconds
 * out. Each unpaid or failed query schedules the next one, so polling is a chain of one-shot tasks
 * rather than a repeating timer. Outcomes go out as local broadcasts whose action marks success,
 * cancel or error. dismissAndCancelTask and onDestroy share the cleanup of the timer, the pending
 * task and the query subscriptions.
 */
package com.tapsdk.payment.ui.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tapsdk.payment.R;
import com.tapsdk.payment.base.IPayTask;
import com.tapsdk.payment.base.OrderStatus;
import com.tapsdk.payment.entities.OrderInfo;
import com.tapsdk.payment.model.OrderModel;
import com.tapsdk.payment.utils.TapPaymentLogger;
import com.tds.common.TapCommon;
import com.tds.common.reactor.Subscription;
import com.tds.common.reactor.functions.Action1;
import com.tds.common.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tds.common.reactor.schedulers.Schedulers;
import com.tds.common.utils.UIUtils;
import com.tds.common.widgets.dialog.FitsNotchScreenDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tds.androidx.annotation.Nullable;
import tds.androidx.core.content.LocalBroadcastManager;

/**
 * 扫码支付二维码页面
 */
public class AppPayQrCodeDialogFragment extends FitsNotchScreenDialogFragment {

    public static final String TAG = "AppPayQrCodeDialogFragment";

    /**
     * Argument keys written by newInstance and read back in handleArguments.
     */
    private static final String EXTRA_ORDER_INFO_STR = "extra_orderInfoStr";
    private static final String EXTRA_ORDER_ID = "extra_orderId";

    private String orderId;

    private ImageView ivQrCode;

    /**
     * Null until initView sees an order id, and reset to null by cancelTask; triggerQuery checks
     * it, so a query that completes after cleanup schedules nothing further.
     */
    private volatile Timer timer;
    /**
     * The most recently scheduled one-shot task, replaced on each triggerQuery call.
     */
    private TimerTask timerTask;

    /**
     * Created lazily, gains one entry per query and is emptied by cancelAllSubscription.
     */
    private List<Subscription> subscriptionList;

    /**
     * Values go into the arguments Bundle rather than fields so they survive the system recreating
     * the fragment.
     */
    public static AppPayQrCodeDialogFragment newInstance(String orderInfoStr, String orderId) {
        AppPayQrCodeDialogFragment dialog = new AppPayQrCodeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ORDER_INFO_STR, orderInfoStr);
        bundle.putString(EXTRA_ORDER_ID, orderId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tappayment_app_pay_qr_code, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Landscape uses a fixed 335dp width and the window height less 28dp; portrait uses the window
     * width less 15dp and a fixed 320dp height.
     */
    @Override
    protected void setupDialogSize(int width, int height) {
        int wid;
        int hei;
        try {
            int screenOrientation = getResources().getConfiguration().orientation;
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 如果是横屏
                wid = UIUtils.dp2px(getActivity(), 335);
                hei = UIUtils.getWindowHeight(getActivity()) - UIUtils.dp2px(getActivity(), 28);
            } else {
                // 如果是竖屏
                wid = UIUtils.getWindowWidth(getActivity()) - UIUtils.dp2px(getActivity(), 15);
                hei = UIUtils.dp2px(getActivity(), 320);
            }
            super.setupDialogSize(wid, hei);
        } catch (Exception ignore) {
            // Any failure reading the configuration or window size falls back to a fixed 335dp by
            // 320dp dialog.
            super.setupDialogSize(UIUtils.dp2px(getActivity(), 335), UIUtils.dp2px(getActivity(), 320));
        }
    }

    private void initView(View view) {
        // Closing broadcasts a cancel before dismissing, so the listener learns the outcome even
        // though polling stops.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(IPayTask.ACTION_APP_PAY_CANCEL, "user cancel");
                dismissAndCancelTask();
            }
        });
        ivQrCode = view.findViewById(R.id.iv_wx_pay_qr_code);
        // Must run after ivQrCode is assigned, because it sets the decoded bitmap on that view.
        handleArguments();

        // Without an order id there is nothing to poll, so only an error is broadcast and no timer
        // is created.
        if (TextUtils.isEmpty(orderId)) {
            sendResult(IPayTask.ACTION_APP_PAY_ERROR, "订单号为空");
        } else {
            timer = new Timer();
            triggerQuery();
        }
    }

    /**
     * Timer.schedule with a delay runs the task once, and a TimerTask cannot be scheduled twice,
     * so each call builds a new task and queues exactly one query five seconds later.
     */
    private void triggerQuery() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                queryOrder();
            }
        };

        if (timer != null) {
            timer.schedule(timerTask, 5 * 1000);
        }
    }

    /**
     * Runs on the Timer thread; the request executes on the io scheduler and its result arrives on
     * the main thread, where broadcasting and dismissal touch the UI.
     */
    private void queryOrder() {
        Subscription s = OrderModel.queryOrderInfo(TapCommon.getTapConfig(), orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OrderInfo>() {
                    @Override
                    public void call(OrderInfo orderInfo) {
                        // Paid and charged both count as success; each other listed status is
                        // terminal and reported as an error with its own message; any other code
                        // keeps polling.
                        if (OrderStatus.ORDER_PAID.getCode() == orderInfo.status || OrderStatus.ORDER_CHARGED.getCode() == orderInfo.status) {
                            // 成功
                            sendResult(IPayTask.ACTION_APP_PAY_SUCCESS, "");
                            dismissAndCancelTask();
                        } else if (OrderStatus.ORDER_OVERDUE.getCode() == orderInfo.status) {
                            // 超时
                            sendResult(IPayTask.ACTION_APP_PAY_ERROR, OrderStatus.ORDER_OVERDUE.getMessage());
                            dismissAndCancelTask();
                        } else if (OrderStatus.ORDER_FAILED.getCode() == orderInfo.status) {
                            // 失败
                            sendResult(IPayTask.ACTION_APP_PAY_ERROR, OrderStatus.ORDER_FAILED.getMessage());
                            dismissAndCancelTask();
                        } else if (OrderStatus.ORDER_REFUNDED.getCode() == orderInfo.status) {
                            // 已退款
                            sendResult(IPayTask.ACTION_APP_PAY_ERROR, OrderStatus.ORDER_REFUNDED.getMessage());
                            dismissAndCancelTask();
                        } else if (OrderStatus.ORDER_INVALIDATED.getCode() == orderInfo.status) {
                            // 已作废
                            sendResult(IPayTask.ACTION_APP_PAY_ERROR, OrderStatus.ORDER_INVALIDATED.getMessage());
                            dismissAndCancelTask();
                        } else if (OrderStatus.ORDER_UNCONFIGURED.getCode() == orderInfo.status) {
                            // 未登记
                            sendResult(IPayTask.ACTION_APP_PAY_ERROR, OrderStatus.ORDER_UNCONFIGURED.getMessage());
                            dismissAndCancelTask();
                        } else if (OrderStatus.ORDER_CANCELLED.getCode() == orderInfo.status) {
                            sendResult(IPayTask.ACTION_APP_PAY_ERROR, OrderStatus.ORDER_CANCELLED.getMessage());
                            dismissAndCancelTask();
                        } else {
                            // 未付款
                            triggerQuery();
                        }
                    }
                }, new Action1<Throwable>() {
                    // Query errors do not end the flow: the same five-second retry applies, so
                    // polling continues until a terminal status, a user close or destroy.
                    @Override
                    public void call(Throwable throwable) {
                        // 查询出错后，也start timer
                        triggerQuery();
                    }
                });

        // Registered so cleanup can unsubscribe a request that is still in flight.
        addSubscription(s);
    }

    private void handleArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String orderInfoStr = arguments.getString(EXTRA_ORDER_INFO_STR);
            orderId = arguments.getString(EXTRA_ORDER_ID);

            // Invalid Base64 throws and is only logged; bytes that are not an image yield a null
            // bitmap and leave the view blank, while polling still proceeds.
            if (!TextUtils.isEmpty(orderInfoStr)) {
                try {
                    byte[] decode = Base64.decode(orderInfoStr, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    ivQrCode.setImageBitmap(bitmap);
                } catch (Exception e) {
                    TapPaymentLogger.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Every action carries the message in the same error-message extra, empty for success and a
     * short reason otherwise.
     */
    private void sendResult(String action, String message) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(action);
        resultIntent.putExtra(IPayTask.EXTRA_APP_PAY_ERROR_MSG, message);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(resultIntent);
    }

    private void dismissAndCancelTask() {
        // Dismissal is attempted first and its failure only logged, so the timer and subscriptions
        // are still cancelled afterward.
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            TapPaymentLogger.printStackTrace(e);
        }

        cancelTask();
        cancelAllSubscription();
    }

    private void cancelTask() {
        try {
            // Both references are nulled after cancelling, so a later triggerQuery, such as from a
            // callback already on its way, finds no timer and schedules nothing.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            TapPaymentLogger.printStackTrace(e);
        }
    }

    /**
     * Synchronized with cancelAllSubscription because this runs on the Timer thread while cleanup
     * runs on the main thread.
     */
    private synchronized void addSubscription(Subscription subscription) {
        if (subscription != null) {
            if (subscriptionList == null) {
                subscriptionList = new ArrayList<>();
            }
            subscriptionList.add(subscription);
        }
    }

    /**
     * Subscriptions already finished are skipped; the list is cleared afterward so it can collect
     * new entries.
     */
    private synchronized void cancelAllSubscription() {
        if (subscriptionList != null) {
            for (Subscription subscription : subscriptionList) {
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
            subscriptionList.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled and pending queries are unsubscribed, so no late result reaches
        // the destroyed dialog.
        cancelTask();
        cancelAllSubscription();
    }
}
