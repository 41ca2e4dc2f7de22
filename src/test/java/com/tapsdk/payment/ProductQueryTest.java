package com.tapsdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.tapsdk.payment.constants.Constants;
import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.exceptions.TapPaymentException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductQueryTest extends PaymentTestSupport {
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    private String queriedLanguage() throws Exception {
        queryProduct("gem_60");
        return server.lastRequest("/billing/goods/").path.split("/")[8];
    }

    @Test
    public void queryProductDeliversGoodsInLanguageAndRegionOnMainThread() throws Exception {
        init(1, "US", "en_US");
        SkuDetails sku = (SkuDetails) queryProduct("gem_60");
        assertEquals("gem_60", sku.goodsOpenId);
        assertEquals("60 gems", sku.goodsConfig.goodsName);
        assertEquals("0.99", sku.goodsPrice.goodsPriceAmount);
        assertEquals("USD", sku.goodsPrice.goodsPriceCurrency);
        assertSame(Looper.getMainLooper().getThread(), resultThread);
        assertEquals("/billing/goods/api/v1/clients/client-1/languages/en_US/regions/US",
                server.lastRequest("/billing/goods/").path);
    }

    @Test
    public void queryProductErrors() throws Exception {
        init(0, "CN", "zh_CN");
        TapPaymentException empty = (TapPaymentException) queryProduct("");
        assertEquals(Constants.PaymentError.ERROR_CODE_UNKNOWN, empty.code);
        assertEquals("skuId can't empty", empty.message);
        assertNull(server.lastRequest("/billing/goods/"));

        server.setFailing("/billing/goods/", true);
        TapPaymentException serverError = (TapPaymentException) queryProduct("gem_60");
        assertEquals(100, serverError.code);
        assertEquals("the stand-in was told to fail /billing/goods/", serverError.message);

        try {
            new TapPaymentImpl().queryProduct("gem_60");
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("TapPayment is not ready", expected.getMessage());
        }
    }

    @Test
    public void queryProductsDeliversOneListAndRejectsEmptyOrTooMany() throws Exception {
        init(0, "CN", "zh_CN");
        @SuppressWarnings("unchecked")
        List<SkuDetails> list = (List<SkuDetails>) queryProducts(Arrays.asList("gem_60", "gem_300", "unknown"));
        assertEquals(2, list.size());
        assertEquals("300 钻石", list.get(1).goodsConfig.goodsName);
        assertEquals("30.00", list.get(1).goodsPrice.goodsPriceAmount);
        assertEquals("gem_60,gem_300,unknown", server.lastRequest("/billing/goods/").query.get("goodsOpenIdList"));
        int requests = server.requests.size();

        TapPaymentException empty = (TapPaymentException) queryProducts(Collections.<String>emptyList());
        assertEquals("skuId list can't empty", empty.message);
        List<String> tooMany = new ArrayList<>();
        for (int i = 0; i <= Constants.Sku.MAXIMUM_REQUEST_COUNT; i++) {
            tooMany.add("id" + i);
        }
        TapPaymentException exceeded = (TapPaymentException) queryProducts(tooMany);
        assertEquals("Exceeded maximum request number(1000)", exceeded.message);
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void switchLanguageTakesSupportedIdsOnly() throws Exception {
        init(1, "US", "en_US");
        TapPayment.switchLanguage("zh_CN");
        assertEquals("60 钻石", ((SkuDetails) queryProduct("gem_60")).goodsConfig.goodsName);
        assertEquals("zh_CN", queriedLanguage());
        TapPayment.switchLanguage("xx_XX");
        assertEquals("zh_CN", queriedLanguage());
    }

    @Test
    public void withoutChosenLanguageDeviceLocaleDecides() throws Exception {
        init(1, "US", "unsupported");
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("zh_CN", queriedLanguage());
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("zh_TW", queriedLanguage());
        Locale.setDefault(Locale.FRANCE);
        assertEquals("fr", queriedLanguage());
        Locale.setDefault(new Locale("xx"));
        assertEquals("en_US", queriedLanguage());
    }
}
