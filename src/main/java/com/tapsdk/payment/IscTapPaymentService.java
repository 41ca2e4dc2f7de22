/*
 * Exposes payment initialization under the "TapPayment" service name as an "init" method. It
 * forwards its arguments unchanged to TapPayment.init.
 */
package com.tapsdk.payment;

import android.app.Application;

import com.tds.common.annotation.Keep;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;

@IscService("TapPayment")
@Keep
class IscTapPaymentService {

    @IscMethod("init")
    public static void init(Application application, TapConfig config, TDSUserProvider userProvider) {
        TapPayment.init(application, config, userProvider);
    }
}
