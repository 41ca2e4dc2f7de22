/*
 * Base for the Robolectric tests. Before each test it advances the main looper clock and starts a
 * PaymentServer pointed at by the library's hosts. It adds gem_60 and gem_300 with zh_CN and en_US
 * names and CN and US prices, and stops the server after the test. init builds a fixed config plus
 * a provider that reads the sessionToken field at call time. The query helpers capture callbacks
 * in an AtomicReference and block through await, which idles the main looper in 5 ms steps and
 * fails after ten seconds.
 */
package com.tapsdk.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tapsdk.payment.server.PaymentServer;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapPaymentConfig;

import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.exceptions.TapPaymentException;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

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
    /**
     * The provider reads this field at each call, so a subclass can set it to null to get requests
     * without a session header.
     */
    protected String sessionToken = "session-1";
    /** The thread each query result arrived on. */
    protected Thread resultThread;
    /** The library's fast-click guard outlives a test, so each test's clock starts a day later. */
    private static long clockOffset;

    @Before
    public void startServer() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // The offset accumulates across tests in the same JVM: the first test advances 86400000
        // ms, the second 172800000 ms, and so on.
        clockOffset += 86400000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockOffset));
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
        // Only this config sets a WeChat authorised domain. The bridge configs pass an empty one
        // or leave it out.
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

    /** A SkuDetails or a TapPaymentException, as TapPayment.queryProduct delivered it. */
    protected Object queryProduct(String skuId) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        TapPayment.queryProduct(skuId, new Callback<SkuDetails>() {
            @Override
            public void onSuccess(SkuDetails response) {
                // Tests can compare this thread with the test thread to see where results are
                // delivered.
                resultThread = Thread.currentThread();
                result.set(response);
            }

            @Override
            public void onError(TapPaymentException exception) {
                resultThread = Thread.currentThread();
                result.set(exception);
            }
        });
        return awaitResult(result);
    }

    /** A List of SkuDetails or a TapPaymentException, as TapPayment.queryProducts delivered it. */
    protected Object queryProducts(List<String> skuIds) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        TapPayment.queryProducts(skuIds, new ListCallback<SkuDetails>() {
            @Override
            public void onSuccess(List<SkuDetails> response) {
                // compareAndSet fails the assertion if a second onSuccess arrives. onError uses
                // set, so an error would overwrite an earlier success.
                assertTrue("one onSuccess", result.compareAndSet(null, response));
            }

            @Override
            public void onError(TapPaymentException exception) {
                result.set(exception);
            }
        });
        return awaitResult(result);
    }

    protected static Object awaitResult(final AtomicReference<?> result) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any non-null value ends the wait, so a success that delivered null would look
                // like no answer and would time out.
                return result.get() != null;
            }
        });
        return result.get();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline uses the wall clock. The looper is idled on each round so that posted
        // callbacks run on this thread.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Fails with "timed out" once ten seconds have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
