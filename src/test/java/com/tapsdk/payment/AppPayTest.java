/*
 * Drives the in-app pay screen that a region-0 CN launch shows under Robolectric. launch()
 * initialises the library, queries gem_60, starts the billing flow and waits until the
 * AppPayDialogFragment has a view. Each test then taps through click(), reads the screen's views,
 * and checks the server's recorded requests, the toasts, and the "code:msg" strings gathered in
 * results. PayTask's result status is a static setting: tests change it, and unpaid() puts it back
 * to "4000" after each test, so any test that leaves it alone gets a failed Alipay payment.
 */
package com.tapsdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tapsdk.payment.base.OrderStatus;
import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.server.PaymentServer;
import com.tapsdk.payment.ui.app.AppPayChannelItemView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppPayTest extends PaymentTestSupport {
    private final List<String> results = new CopyOnWriteArrayList<>();
    private ActivityController<Activity> controller;
    private Activity activity;
    private DialogFragment dialog;

    @After
    public void unpaid() {
        // Because the status is static, it would otherwise leak into the next test. "4000" falls
        // into AlipayTaskImpl's error branch.
        PayTask.setResultStatus("4000");
    }

    private void launch() throws Exception {
        init(0, "CN", "zh_CN");
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        SkuDetails sku = (SkuDetails) queryProduct("gem_60");
        TapPayment.launchBillingFlow(activity, sku, "role-1", "server-1", "", new PurchaseCallback() {
            @Override
            public void onPurchaseUpdated(int responseCode, String msg) {
                // A success with an empty message is recorded as "0:", and closing the screen is
                // recorded as "2:".
                results.add(responseCode + ":" + msg);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // show() commits on the main looper, so the fragment and its view only appear
                // after await has idled it. That is why the view is checked as well as the
                // fragment.
                dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("AppPayDialogFragment");
                return dialog != null && dialog.getView() != null;
            }
        });
    }

    private View view(int id) {
        return dialog.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private ViewGroup channels() throws Exception {
        // The channel rows come from the channel-infos request, which completes asynchronously, so
        // the row count is polled until it is above zero.
        final ViewGroup channels = (ViewGroup) view(R.id.appPayChannelLinearLayout);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return channels.getChildCount() > 0;
            }
        });
        return channels;
    }

    /** A tap after the screen's fast-click window. */
    private void click(View view) {
        // Advancing the main looper clock by 300 ms puts this tap outside the fast-click window
        // that began with the previous tap. Without it, a second tap in the same test could be
        // ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        view.performClick();
    }

    private void awaitToast(final String message) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast view is reused, so the text is compared as well. Otherwise an earlier,
                // still visible toast would satisfy the wait.
                return view(R.id.tv_toast_message).getVisibility() == View.VISIBLE
                        && message.equals(text(R.id.tv_toast_message));
            }
        });
    }

    private void awaitResult(final String result) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.contains(result);
            }
        });
    }

    @Test
    public void appPayShowsGoodsAndChannelsAndAlipayPays() throws Exception {
        launch();
        assertEquals("60 钻石", text(R.id.appPaySKUTitleTextView));
        assertEquals("￥ 6.00", text(R.id.appPaySKUPriceTextView));
        assertEquals("合计：￥ 6.00", text(R.id.appPayBottomPriceTextView));
        ViewGroup channels = channels();
        PaymentServer.Recorded request = server.lastRequest("/payment/v1/orders/channel-infos");
        // The screen asks for Alipay SDK and WeChat SDK channels but not the WeChat app channel.
        assertEquals("true", request.query.get("alipay_sdk"));
        assertEquals("true", request.query.get("wx_sdk"));
        assertEquals("false", request.query.get("wx_app"));
        // Three channels load: the first is selected by default, and the third stays hidden behind
        // the show-more row.
        assertEquals(3, channels.getChildCount());
        assertTrue(channels.getChildAt(0).isSelected());
        assertEquals("ALI_APP_PAY", ((AppPayChannelItemView) channels.getChildAt(0)).getChannel());
        assertEquals(View.GONE, channels.getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.appPayShowMoreLinearLayout).getVisibility());

        // "9000" is the success branch, so the callback gets "0:" and the pay screen is dismissed.
        PayTask.setResultStatus("9000");
        click(view(R.id.appPayBottomPayButton));
        awaitResult("0:");
        assertEquals("ALI_APP_PAY", new JSONObject(server.lastRequest("/payment/v1/orders/create").body).getString("channel"));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void appPayScreenComesBackWhenTheActivityIsRecreated() throws Exception {
        launch();
        // recreate() destroys the old activity. The fragment manager restores the dialog, which
        // must be looked up again, and it rebuilds the goods and the channels.
        activity = controller.recreate().get();
        dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("AppPayDialogFragment");
        assertEquals("60 钻石", text(R.id.appPaySKUTitleTextView));
        assertEquals(3, channels().getChildCount());
    }

    @Test
    public void unpaidCancelledAndRefusedPaymentsToastAndCloseCancels() throws Exception {
        launch();
        ViewGroup channels = channels();
        // With the reset status, Alipay fails. The screen reports the failure as a toast, not
        // through the callback, which is why results stays empty until the close.
        click(view(R.id.appPayBottomPayButton));
        awaitToast("支付失败：订单支付失败");
        PayTask.setResultStatus("6001");
        click(view(R.id.appPayBottomPayButton));
        awaitToast("支付已取消");

        // Choosing the second row deselects the first. The next order is then created for
        // WX_APP_PAY and ends with WechatPayTaskImpl's send-failure message.
        click(channels.getChildAt(1));
        assertTrue(channels.getChildAt(1).isSelected());
        assertFalse(channels.getChildAt(0).isSelected());
        click(view(R.id.appPayBottomPayButton));
        awaitToast("支付失败：微信支付请求发送失败");
        assertEquals("WX_APP_PAY", new JSONObject(server.lastRequest("/payment/v1/orders/create").body).getString("channel"));
        assertTrue(results.isEmpty());

        click(view(R.id.appPayCloseImageView));
        // Closing the screen is the only callback this test gets, with code 2 and an empty
        // message.
        assertEquals("[2:]", results.toString());
    }

    /**
     * Opens the third channel by tapping show-more, which hides that row, then pays with it. It
     * waits for the QR dialog and checks that the image from payUrl was placed in it.
     */
    private DialogFragment payByQrCode() throws Exception {
        launch();
        ViewGroup channels = channels();
        click(view(R.id.appPayShowMoreLinearLayout));
        assertEquals(View.GONE, view(R.id.appPayShowMoreLinearLayout).getVisibility());
        assertEquals(View.VISIBLE, channels.getChildAt(2).getVisibility());
        click(channels.getChildAt(2));
        click(view(R.id.appPayBottomPayButton));
        final DialogFragment[] qrDialog = new DialogFragment[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                qrDialog[0] = (DialogFragment) activity.getFragmentManager().findFragmentByTag("AppPayQrCodeDialogFragment");
                return qrDialog[0] != null && qrDialog[0].getView() != null;
            }
        });
        assertNotNull(((ImageView) qrDialog[0].getView().findViewById(R.id.iv_wx_pay_qr_code)).getDrawable());
        return qrDialog[0];
    }

    @Test
    public void wechatQrCodePollsUntilPaid() throws Exception {
        DialogFragment qrDialog = payByQrCode();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polling starts once the QR dialog is up. Its path carries the client id and the
                // id of the order just created.
                return server.lastRequest("/payment/v1/orders/query/") != null;
            }
        });
        assertEquals("/payment/v1/orders/query/clients/client-1/order/" + server.lastOrderId(),
                server.lastRequest("/payment/v1/orders/query/").path);
        assertTrue(qrDialog.isAdded());

        // Once the server reports the order as paid, the QR dialog ends the payment: both dialogs
        // close and the callback gets "0:".
        server.setOrderStatus(server.lastOrderId(), OrderStatus.ORDER_PAID.getCode());
        awaitResult("0:");
        assertFalse(qrDialog.isAdded());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void expiredQrCodeOrderFailsWithReason() throws Exception {
        payByQrCode();
        // An overdue order ends in a failure toast with the reason, and the callback is not
        // called.
        server.setOrderStatus(server.lastOrderId(), OrderStatus.ORDER_OVERDUE.getCode());
        awaitToast("支付失败：订单已过期");
        assertTrue(results.isEmpty());
    }

    @Test
    public void channelFailureShowsRetryThatLoadsAgain() throws Exception {
        // If channel-infos fails, the loading text turns into a retry prompt and the content stays
        // hidden. The retry tap at the bottom reloads the channels once the failure is switched
        // off.
        server.setFailing("/payment/v1/orders/channel-infos", true);
        launch();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "加载失败，点击重试".equals(text(R.id.appPayLoadingTextView));
            }
        });
        assertEquals(View.GONE, view(R.id.appPayContentLayout).getVisibility());

        server.setFailing("/payment/v1/orders/channel-infos", false);
        click(view(R.id.appPayLoadingLayout));
        assertEquals(3, channels().getChildCount());
        assertEquals(View.VISIBLE, view(R.id.appPayContentLayout).getVisibility());
    }
}
