/*
 * Walks through a game's use of the library from start to end and prints each step instead of
 * asserting. It starts the server with two goods and initialises for region US in English. It
 * queries both goods, switches to Chinese and queries again. It launches a purchase, which opens
 * WebPayDialogFragment, and closes that dialog. Finally it initialises the bridge and queries
 * through it. The class does not extend PaymentTestSupport, so it builds its own server and config
 * and only borrows the static waiting helpers.
 */
package com.tapsdk.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.exceptions.TapPaymentException;
import com.tapsdk.payment.server.PaymentServer;
import com.tapsdk.payment.ui.web.WebPayDialogFragment;
import com.tapsdk.payment.wrapper.TDSPaymentServiceImpl;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapPaymentConfig;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: a game's use of the library on the Robolectric host, against the
 * payment-server stand-in. Run it with: mvn -B test -Dtest=PaymentExample
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {

    @Test
    public void run() throws Exception {
        // pointHostsHere sends the library's requests to this server, so no real service is
        // contacted.
        PaymentServer server = PaymentServer.start().pointHostsHere();
        server.addGoods("gem_60").name("en_US", "60 gems").name("zh_CN", "60 钻石")
                .price("US", "0.99", "USD").price("CN", "6.00", "CNY");
        server.addGoods("gem_300").name("en_US", "300 gems").name("zh_CN", "300 钻石")
                .price("US", "4.99", "USD").price("CN", "30.00", "CNY");
        System.out.println("payment server stand-in: " + server.baseUrl());

        Application application = RuntimeEnvironment.getApplication();
        // Region type 1 with region US leads to the web cashier dialog, not the in-app screen that
        // AppPayTest uses for region 0.
        TapConfig tapConfig = new TapConfig.Builder().withAppContext(application)
                .withClientId("example-client").withClientToken("example-token").withRegionType(1)
                .withTapPaymentConfig(new TapPaymentConfig.Builder().withRegionId("US").withLanguage("en_US").build())
                .build();
        TapPayment.init(application, tapConfig, new TDSUserProvider() {
            @Override
            public String getSessionToken() {
                return "example-session";
            }
        });
        System.out.println("ready: " + TapPayment.isReady());

        // The English result is kept for the purchase. The Chinese query's list is only printed.
        List<SkuDetails> goods = queryProducts();
        TapPayment.switchLanguage("zh_CN");
        queryProducts();

        final AtomicReference<String> purchase = new AtomicReference<>();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapPayment.launchBillingFlow(activity, goods.get(0), "role-1", "server-1", "", new PurchaseCallback() {
            @Override
            public void onPurchaseUpdated(int responseCode, String msg) {
                purchase.set("code " + responseCode + ", message \"" + msg + "\"");
            }
        });
        final AtomicReference<WebPayDialogFragment> dialog = new AtomicReference<>();
        // Idling the main looper lets the dialog's fragment transaction commit and its view be
        // created.
        PaymentTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                dialog.set((WebPayDialogFragment) activity.getFragmentManager().findFragmentByTag("WebPayDialogFragment"));
                return dialog.get() != null && dialog.get().getView() != null;
            }
        });
        WebView webView = dialog.get().getView().findViewById(R.id.containerWebView);
        // The Robolectric shadow reports the last URL loaded into the WebView, which is the
        // cashier page.
        System.out.println("purchase abroad, cashier page: " + shadowOf(webView).getLastLoadedUrl());
        dialog.get().getView().findViewById(R.id.closeButton).performClick();
        // This prints whatever the callback set, or "null" if nothing has been delivered yet.
        System.out.println("purchase after the close button: " + purchase.get());

        TDSPaymentServiceImpl bridge = new TDSPaymentServiceImpl();
        // No sessionToken property is set before this init, unlike in BridgeTest.
        bridge.init(activity, "{\"clientID\":\"example-client\",\"clientToken\":\"example-token\",\"isCN\":false,"
                + "\"paymentConfig\":{\"regionId\":\"US\",\"language\":\"en_US\"}}");
        System.out.println("bridge isReady: " + bridge.isReady());
        bridgeQuery(bridge, new String[]{"gem_60", "gem_300"});
        // An empty id array shows what the bridge answers when asked for nothing.
        bridgeQuery(bridge, new String[]{});
        server.stop();
    }

    private static List<SkuDetails> queryProducts() throws Exception {
        final AtomicReference<Object> answer = new AtomicReference<>();
        TapPayment.queryProducts(Arrays.asList("gem_60", "gem_300"), new ListCallback<SkuDetails>() {
            @Override
            public void onSuccess(List<SkuDetails> response) {
                answer.set(response);
            }

            @Override
            public void onError(TapPaymentException exception) {
                answer.set(exception);
            }
        });
        @SuppressWarnings("unchecked")
        List<SkuDetails> goods = (List<SkuDetails>) PaymentTestSupport.awaitResult(answer);
        for (SkuDetails sku : goods) {
            System.out.println("goods: " + sku.goodsOpenId + " \"" + sku.goodsConfig.goodsName + "\" "
                    + sku.goodsPrice.goodsPriceAmount + " " + sku.goodsPrice.goodsPriceCurrency);
        }
        return goods;
    }

    private static void bridgeQuery(TDSPaymentServiceImpl bridge, String[] skuIds) throws Exception {
        final AtomicReference<String> answer = new AtomicReference<>();
        bridge.queryProducts(skuIds, new BridgeCallback() {
            @Override
            public void onResult(String result) {
                answer.set(result);
            }
        });
        System.out.println("bridge queryProducts " + Arrays.toString(skuIds) + ": " + PaymentTestSupport.awaitResult(answer));
    }
}
