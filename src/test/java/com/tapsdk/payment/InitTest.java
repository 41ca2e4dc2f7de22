/*
 * Checks what TapPayment.init sets up: readiness, a "TapPayment" API client in Skynet, and the
 * headers its requests carry. Each test first remaps one production host to a local port-1
 * address, so if the library sent the query to the host the region should not use, it would not
 * reach the server and queryOnce would fail.
 */
package com.tapsdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.server.PaymentServer;
import com.tds.common.net.Skynet;
import com.tds.common.net.util.HostReplaceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends PaymentTestSupport {

    private PaymentServer.Recorded queryOnce() throws Exception {
        // queryOnce fails unless the query came back as a SkuDetails, then returns the request the
        // server recorded for it.
        assertTrue(queryProduct("gem_60") instanceof SkuDetails);
        return server.lastRequest("/billing/goods/");
    }

    @Test
    public void initRegistersClientWhoseRequestsCarryXuaAndSessionHeaders() throws Exception {
        HostReplaceUtil.getInstance().setReplacedHost("https://tds-tapsdk.cn.tapapis.com", "http://127.0.0.1:1");
        init(1, "US", "en_US");
        assertTrue(TapPayment.isReady());
        assertTrue(Skynet.getInstance().getTdsApiClient("TapPayment") != null);

        PaymentServer.Recorded request = queryOnce();
        // x-ua carries both an SDK entry and a VN entry, and the session and client-id headers
        // come from the provider and the config.
        assertTrue(request.headers.get("x-ua").contains("SDK=TapPayment"));
        assertTrue(request.headers.get("x-ua").contains("VN=3.28.2"));
        assertEquals("session-1", request.headers.get("x-lc-session"));
        assertEquals("client-1", request.headers.get("x-lc-id"));
    }

    @Test
    public void regionZeroUsesCnHostAndNoSessionMeansNoAccountHeaders() throws Exception {
        // The provider now returns null, which leads to no x-lc-session header, while x-ua is
        // still sent.
        sessionToken = null;
        HostReplaceUtil.getInstance().setReplacedHost("https://tds-tapsdk0.intl.tapapis.com", "http://127.0.0.1:1");
        init(0, "CN", "zh_CN");
        PaymentServer.Recorded request = queryOnce();
        assertTrue(request.headers.containsKey("x-ua"));
        assertNull(request.headers.get("x-lc-session"));
    }
}
