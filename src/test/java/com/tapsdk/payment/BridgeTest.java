/*
 * Exercises TDSPaymentServiceImpl, the string-based bridge. It is initialised from a JSON config
 * string, with the session token taken from the TapPropertiesHolder property. Product queries are
 * answered as JSON text holding "list" and "error". launchBillingFlow is answered with
 * responseCode and message. The last test registers IscTapPaymentService by class name and
 * initialises the library through IscServiceManager, then checks that queries use that config's
 * client id and the provider's session. clearSession removes the property after each test because
 * the holder is a shared singleton.
 */
package com.tapsdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tapsdk.payment.wrapper.TDSPaymentServiceImpl;
import com.tds.common.TapCommon;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.wrapper.TapPropertiesHolder;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends PaymentTestSupport {
    private final TDSPaymentServiceImpl bridge = new TDSPaymentServiceImpl();

    @After
    public void clearSession() {
        TapPropertiesHolder.INSTANCE.setProperty("sessionToken", null);
    }

    /**
     * Blocks by running the main looper until the BridgeCallback has delivered a string, then
     * parses that string as JSON.
     */
    private JSONObject call(String[] skuIds) throws Exception {
        final AtomicReference<String> answer = new AtomicReference<>();
        bridge.queryProducts(skuIds, new BridgeCallback() {
            @Override
            public void onResult(String result) {
                answer.set(result);
            }
        });
        return new JSONObject((String) awaitResult(answer));
    }

    private Activity initBridge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapPropertiesHolder.INSTANCE.setProperty("sessionToken", "engine-session");
        // isCN is false, with region US and language en_US. The goods path asserted below carries
        // exactly these values and the client id.
        bridge.init(activity, "{\"clientID\":\"engine-client\",\"clientToken\":\"engine-token\",\"isCN\":false,"
                + "\"paymentConfig\":{\"regionId\":\"US\",\"language\":\"en_US\",\"wxAuthorizedDomainName\":\"\"}}");
        return activity;
    }

    @Test
    public void bridgeInitAndQueryProductsAnswerJson() throws Exception {
        initBridge();
        // isReady answers an int, and it is 1 after init.
        assertEquals(1, bridge.isReady());
        JSONObject answer = call(new String[]{"gem_60", "gem_300"});
        // On success the error key is either absent or JSON null, and isNull accepts both.
        assertTrue(answer.isNull("error"));
        JSONArray list = answer.getJSONArray("list");
        assertEquals(2, list.length());
        assertEquals("gem_60", list.getJSONObject(0).getString("goodsOpenId"));
        assertEquals("60 gems", list.getJSONObject(0).getJSONObject("goodsConfig").getString("goodsName"));
        assertEquals("0.99", list.getJSONObject(0).getJSONObject("goodsPrice").getString("goodsPriceAmount"));
        assertEquals("/billing/goods/api/v1/clients/engine-client/languages/en_US/regions/US",
                server.lastRequest("/billing/goods/").path);
        // The session header comes from the holder property that initBridge sets, not from a
        // TDSUserProvider.
        assertEquals("engine-session", server.lastRequest("/billing/goods/").headers.get("x-lc-session"));

        // The language switch takes effect on the next query, which now returns the zh_CN name.
        bridge.switchLanguage("zh_CN");
        assertEquals("60 钻石", call(new String[]{"gem_60"}).getJSONArray("list")
                .getJSONObject(0).getJSONObject("goodsConfig").getString("goodsName"));
    }

    @Test
    public void bridgeQueryFailureAnswersErrorText() throws Exception {
        initBridge();
        server.setFailing("/billing/goods/", true);
        JSONObject answer = call(new String[]{"gem_60"});
        // On failure list is null, and error is itself a JSON string carrying code and
        // error_description, so it has to be parsed a second time.
        assertTrue(answer.isNull("list"));
        JSONObject error = new JSONObject(answer.getString("error"));
        assertEquals(100, error.getInt("code"));
        assertEquals("the stand-in was told to fail /billing/goods/", error.getString("error_description"));
    }

    @Test
    public void bridgeLaunchBillingFlowAnswersResponseCode() throws Exception {
        Activity activity = initBridge();
        final AtomicReference<String> answer = new AtomicReference<>();
        // The goods JSON names an id that the server does not have. The order request still posts
        // that goods_open_id, and the bridge answers responseCode 1 with the server's message.
        bridge.launchBillingFlow(activity, "{\"goodsOpenId\":\"missing\",\"goodsConfig\":{\"goodsName\":\"x\"},"
                + "\"goodsPrice\":{\"goodsPriceAmount\":\"1\"}}", "role", "server", "extra", new BridgeCallback() {
            @Override
            public void onResult(String result) {
                answer.set(result);
            }
        });
        JSONObject result = new JSONObject((String) awaitResult(answer));
        assertEquals(1, result.getInt("responseCode"));
        assertEquals("goods not found: missing", result.getString("message"));
        assertEquals("missing", new JSONObject(server.lastRequest("/payment/v1/orders/create").body)
                .getString("goods_open_id"));
    }

    @Test
    public void registryInitialisesLibraryThroughIscService() throws Exception {
        // The service class is loaded by name through reflection, so this test compiles without
        // referencing it directly.
        IscServiceManager.register(Class.forName("com.tapsdk.payment.IscTapPaymentService"));
        TapConfig config = config(0, "CN", "zh_CN");
        config.clientId = "isc-client";
        // The call passes the application, the config and a provider. Afterwards TapCommon holds
        // the very same config object, and requests carry the provider's session.
        IscServiceManager.service("TapPayment").method("init").call(application, config,
                new TDSUserProvider() {
                    @Override
                    public String getSessionToken() {
                        return "isc-session";
                    }
                });
        assertTrue(TapPayment.isReady());
        assertSame(config, TapCommon.getTapConfig());
        queryProduct("gem_60");
        assertEquals("/billing/goods/api/v1/clients/isc-client/languages/zh_CN/regions/CN",
                server.lastRequest("/billing/goods/").path);
        assertEquals("isc-session", server.lastRequest("/billing/goods/").headers.get("x-lc-session"));
    }
}
