package com.tapsdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.ui.web.WebPayDialogFragment;
import com.tds.common.utils.DeviceUtils;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPurchaseTest extends PaymentTestSupport {
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final PurchaseCallback callback = new PurchaseCallback() {
        @Override
        public void onPurchaseUpdated(int responseCode, String msg) {
            results.add(responseCode + ":" + msg);
        }
    };
    private Activity activity;
    private WebPayDialogFragment dialog;
    private WebView webView;

    @After
    public void leaveSandbox() {
        DeviceUtils.setRunInSandbox(false);
    }

    /** Launches a purchase of gem_60 under skuId and waits for a new web dialog or a result. */
    private void launch(String skuId) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SkuDetails sku = (SkuDetails) queryProduct("gem_60");
        sku.goodsOpenId = skuId;
        final int resultCount = results.size();
        dialog = null;
        TapPayment.launchBillingFlow(activity, sku, "role-1", "server-1", "extra-1", callback);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                dialog = (WebPayDialogFragment) activity.getFragmentManager().findFragmentByTag("WebPayDialogFragment");
                return dialog != null && dialog.getView() != null || results.size() > resultCount;
            }
        });
        if (dialog != null) {
            webView = dialog.getView().findViewById(R.id.containerWebView);
        }
    }

    private String loadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The page finishing on url, as the browser would report it; then the dialog's delayed close. */
    private void finishPage(String url) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void close() {
        dialog.getView().findViewById(R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean overrides(String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void abroadPurchaseCreatesOrderAndShowsCashier() throws Exception {
        init(1, "US", "en_US");
        launch("gem_60");
        JSONObject order = new JSONObject(server.lastRequest("/payment/v1/orders/create").body);
        assertEquals(2, order.getInt("channel"));
        assertEquals("gem_60", order.getString("goods_open_id"));
        assertEquals("role-1", order.getString("role_id"));
        assertEquals("server-1", order.getString("server_id"));
        assertEquals("extra-1", order.getString("extra"));
        assertEquals("US", order.getString("region_id"));
        String payUrl = server.baseUrl() + "/payment/cashier?order_id=" + server.lastOrderId();
        assertEquals(payUrl, loadedUrl());

        finishPage(payUrl + "#success");
        assertEquals("[0:]", results.toString());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void abroadPageAndCloseResults() throws Exception {
        init(1, "US", "en_US");
        launch("gem_60");
        finishPage("https://elsewhere.example.com/?from=" + Uri.parse(loadedUrl()).getHost() + "#success");
        finishPage(loadedUrl() + "#fail");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        launch("gem_60");
        finishPage(loadedUrl() + "#cancel");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        launch("gem_60");
        close();
        assertEquals("[1:web pay fail, 0:, 0:user cancel]", results.toString());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void abroadRefusedOrderAndMissingCallback() throws Exception {
        init(1, "US", "en_US");
        launch("missing");
        assertEquals("[1:goods not found: missing]", results.toString());
        assertNull(dialog);
        try {
            TapPayment.launchBillingFlow(activity, new SkuDetails(), "r", "s", "e", null);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("No registered listener", expected.getMessage());
        }
    }

    @Test
    public void mainlandSandboxRunUsesWebCashierWithCredentials() throws Exception {
        DeviceUtils.setRunInSandbox(true);
        init(0, "CN", "zh_CN");
        launch("gem_60");
        Uri loaded = Uri.parse(loadedUrl());
        assertEquals(server.baseUrl() + "/payment/cashier", loaded.getScheme() + "://" + loaded.getAuthority() + loaded.getPath());
        Uri ref = Uri.parse("?" + new String(Base64.decode(loaded.getQueryParameter("purchase_ref"), Base64.URL_SAFE),
                StandardCharsets.UTF_8));
        assertEquals("client-1", ref.getQueryParameter("client_id"));
        assertEquals("token-1", ref.getQueryParameter("client_token"));
        assertEquals("session-1", ref.getQueryParameter("session_token"));
        assertEquals("gem_60", ref.getQueryParameter("sku_id"));
        assertEquals("sandbox", ref.getQueryParameter("payment_scene"));
        assertEquals("6.00", ref.getQueryParameter("good_price_amount"));
        assertTrue(ref.getQueryParameter("xua").contains("SDK=TapPayment"));

        finishPage(loadedUrl() + "#success");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        launch("gem_60");
        finishPage(loadedUrl() + "#fail");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        launch("gem_60");
        close();
        assertEquals("[0:, 1:web pay fail, 2:]", results.toString());
    }

    @Test
    public void cashierLinksAreHandedOn() throws Exception {
        init(1, "US", "en_US");
        launch("gem_60");
        assertTrue(overrides("weixin://wap/pay?prepayid=1"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", started.getDataString());

        shadowOf(application).checkActivities(true);
        assertTrue(overrides("alipays://platformapi/startapp?x=1"));
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());
        shadowOf(application).checkActivities(false);

        String tenpay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1";
        assertTrue(overrides(tenpay));
        assertEquals(tenpay, loadedUrl());
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        assertEquals("https://pay.example.com", headers.get("Referer"));

        String download = "https://tfs.alipayobjects.com/L1/71/100/and/alipay_wap_main.apk";
        assertTrue(overrides(download));
        assertEquals(download, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(overrides(server.baseUrl() + "/payment/cashier?next=1"));

        // A link to a payment app was followed, so closing now reports completion.
        close();
        assertEquals("[0:]", results.toString());
    }

    @Test
    public void networkErrorShowsRetryViewThatReloads() throws Exception {
        init(1, "US", "en_US");
        launch("gem_60");
        String payUrl = loadedUrl();
        View errorView = dialog.getView().findViewById(R.id.netErrorView);
        receiveError(server.baseUrl() + "/logo.png", false);
        assertEquals(View.GONE, errorView.getVisibility());
        receiveError(payUrl, true);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals("网络异常，点击重试",
                ((TextView) dialog.getView().findViewById(R.id.netErrorTextView)).getText().toString());

        errorView.performClick();
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(payUrl, loadedUrl());
    }

    private void receiveError(final String url, final boolean mainFrame) {
        shadowOf(webView).getWebViewClient().onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
