package com.tapsdk.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tapsdk.payment.server.PaymentServer;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapPaymentConfig;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the payment-server stand-in with two goods, points the library's hosts at it and offers
 * the library's init and a wait that runs the main looper.
 */
public abstract class PaymentTestSupport {
    protected PaymentServer server;
    protected Application application;
    protected String sessionToken = "session-1";

    @Before
    public void startServer() throws Exception {
        application = RuntimeEnvironment.getApplication();
        server = PaymentServer.start().pointHostsHere();
        server.addGoods("gem_60").name("zh_CN", "60 钻石").name("en_US", "60 gems")
                .price("CN", "6.00", "CNY").price("US", "0.99", "USD");
        server.addGoods("gem_300").name("zh_CN", "300 钻石").name("en_US", "300 gems")
                .price("CN", "30.00", "CNY").price("US", "4.99", "USD");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected TapConfig config(int regionType, String regionId, String language) {
        return new TapConfig.Builder().withAppContext(application).withClientId("client-1")
                .withClientToken("token-1").withRegionType(regionType)
                .withTapPaymentConfig(new TapPaymentConfig.Builder().withRegionId(regionId)
                        .withLanguage(language).withWXAuthorizedDomainName("https://pay.example.com").build())
                .build();
    }

    protected void init(int regionType, String regionId, String language) {
        TapPayment.init(application, config(regionType, regionId, language), new TDSUserProvider() {
            @Override
            public String getSessionToken() {
                return sessionToken;
            }
        });
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
