package com.tapsdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.exceptions.TapPaymentException;
import com.tapsdk.payment.server.PaymentServer;
import com.tds.common.net.Skynet;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends PaymentTestSupport {

    private PaymentServer.Recorded queryOnce() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        TapPayment.queryProduct("gem_60", new Callback<SkuDetails>() {
            @Override
            public void onSuccess(SkuDetails response) {
                result.set(response);
            }

            @Override
            public void onError(TapPaymentException exception) {
                result.set(exception);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        });
        assertTrue(result.get() instanceof SkuDetails);
        return server.lastRequest("/billing/goods/");
    }

    @Test
    public void initRegistersClientWhoseRequestsCarryXuaAndSessionHeaders() throws Exception {
        init(1, "US", "en_US");
        assertTrue(TapPayment.isReady());
        assertTrue(Skynet.getInstance().getTdsApiClient("TapPayment") != null);

        PaymentServer.Recorded request = queryOnce();
        assertTrue(request.headers.get("x-ua").contains("SDK=TapPayment"));
        assertTrue(request.headers.get("x-ua").contains("VN=3.28.2"));
        assertEquals("session-1", request.headers.get("x-lc-session"));
        assertEquals("client-1", request.headers.get("x-lc-id"));
    }

    @Test
    public void withoutSessionTokenNoAccountHeaders() throws Exception {
        sessionToken = null;
        init(0, "CN", "zh_CN");
        PaymentServer.Recorded request = queryOnce();
        assertTrue(request.headers.containsKey("x-ua"));
        assertNull(request.headers.get("x-lc-session"));
    }
}
