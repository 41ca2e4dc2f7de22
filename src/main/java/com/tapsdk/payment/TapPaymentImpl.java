/*
 * Implements the payment entry point. init stores the config and user provider, sets the starting
 * language and registers an HTTP client with Skynet; after that isReady returns true and the query
 * and billing methods may be called. Product queries pass the client id, a resolved language and
 * the region to SkuModel. launchBillingFlow branches on region: in CN it builds billing parameters
 * off the main thread and then shows a web cashier dialog or an in-app dialog, while elsewhere it
 * creates a server order and opens its pay URL in a web dialog. Outcomes go to
 * PurchaseCallback.onPurchaseUpdated, and languageId is shared state written by init and
 * switchLanguage.
 */
package com.tapsdk.payment;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.tapsdk.payment.constants.Constants;
import com.tapsdk.payment.constants.Constants.BillingResponse;
import com.tapsdk.payment.entities.BillingFlowParams;
import com.tapsdk.payment.entities.CreateOrderResult;
import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.model.OrderModel;
import com.tapsdk.payment.model.SkuModel;
import com.tapsdk.payment.ui.app.AppPayDialogFragment;
import com.tapsdk.payment.ui.web.WebPayDialogFragment;
import com.tapsdk.payment.utils.AliPayApiHelper;
import com.tapsdk.payment.utils.FastClickHelper;
import com.tapsdk.payment.utils.TapPaymentLogger;
import com.tapsdk.payment.utils.WXApiHelper;
import com.tds.common.TapCommon;
import com.tds.common.account.LCAccount;
import com.tds.common.account.TdsAccount;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;
import com.tds.common.net.XUAParams;
import com.tds.common.net.exception.ServerException;
import com.tds.common.net.intercerptor.AddXUAInterceptor;
import com.tds.common.net.intercerptor.AuthInterceptor;
import com.tds.common.net.util.HostReplaceUtil;
import com.tds.common.net.util.HttpUtil;
import com.tds.common.oauth.RegionType;
import com.tds.common.oauth.utils.RegionUtil;
import com.tds.common.reactor.Observable;
import com.tds.common.reactor.Subscriber;
import com.tds.common.reactor.functions.Action1;
import com.tds.common.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tds.common.reactor.schedulers.Schedulers;
import com.tds.common.utils.DeviceUtils;
import com.tds.common.utils.GUIDHelper;
import com.tds.common.utils.TapGameUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TapPaymentImpl implements ITapPayment {
    public static final String TAG = "TapPaymentImpl";
    // Preferences
    private String languageId = "";

    /**
     * 支付SDK暂时只支持如下语言
     */
    private Set<String> paymentSupportedLanguageSet = new HashSet<String>(
            Arrays.asList(
                    "zh_CN",    //简体中文
                    "zh_TW",    //繁体中文
                    "en_US",    //英文
                    "th_TH",    //泰语
                    "id_ID",    //印度尼西亚
                    "es_ES",    //西班牙
                    "pt_PT",    //葡萄牙
                    "fr",       //法语
                    "ru",       //俄语
                    "de",       //德语
                    "tr",       //土耳其语
                    "ms_MY",    //马来西亚
                    "ja_JP",    //日语
                    "ko_KR"     //韩语
            ));
    private Application application;
    private TapConfig tapConfig;
    /**
     * Set only as the last step of init, after the HTTP client is registered. While it is false,
     * queryProduct, queryProducts and launchBillingFlow throw IllegalStateException instead of
     * returning an error.
     */
    private boolean initialized = false;
    /**
     * Shared by gotoPayIO and gotoPayCN. A launch that it flags as a fast click returns without
     * showing a dialog and without invoking the purchase callback.
     */
    private FastClickHelper fastClickHelper = new FastClickHelper();
    /**
     * May be null. The auth interceptor then supplies no account, so requests go out without a
     * session.
     */
    private TDSUserProvider tdsUserProvider;

    @Override
    public boolean isReady() {
        return initialized;
    }

    /**
     * tapConfig and tdsUserProvider must be stored before initSkynet runs, because the
     * interceptors and the base URL read them. When tapPaymentConfig is null, languageId stays
     * empty and the device locale decides the language.
     */
    @Override
    public void init(Application application, TapConfig tapConfig, TDSUserProvider tdsUserProvider) {
        this.application = application;
        this.tapConfig = tapConfig;
        this.tdsUserProvider = tdsUserProvider;

        if (tapConfig.tapPaymentConfig != null) {
            languageId = tapConfig.tapPaymentConfig.getLanguage();
        }
        initSkynet();
        TapCommon.setTapConfig(tapConfig);
        initialized = true;
    }

    /**
     * Reads a boolean flag from the application's manifest meta-data. Bundle.getBoolean yields
     * false for an absent key. Any exception, including one from missing meta-data, is caught and
     * also yields false.
     */
    private boolean isTapDBComponentLoaded(Application application) {
        String tapDBLoaderMetaDataKey = "com.tapsdk.tapdb.loader";
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getBoolean(tapDBLoaderMetaDataKey);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the XUA header parameters for the SDK. It runs once from initSkynet and again on
     * every CN billing launch. If the meta-data flag is set, it first makes sure IscTapDBService
     * is registered so the device-id lookup below can be answered.
     */
    private XUAParams makeCommonHeaders(final Application application) {
        GUIDHelper.INSTANCE.init(application);
        boolean isTapDBLoaded = isTapDBComponentLoaded(application);

        try {
            // The hasService check keeps repeated calls, one per CN launch, from registering the
            // service twice. A missing class is ignored and the headers are built anyway.
            if (isTapDBLoaded && !IscServiceManager.hasService("com.tds.tapdb.IscTapDBService")) {
                IscServiceManager.register(Class.forName("com.tds.tapdb.IscTapDBService"));
            }
        } catch (ClassNotFoundException e) {
            // TapDB service class not available, nothing to register
        }

        XUAParams xuaParams = XUAParams.getCommonXUAParams(Constants.Api.SDK_NAME, BuildConfig.SDK_VERSION_CODE, BuildConfig.SDK_VERSION_NAME);
        xuaParams.setTapDBDataObserver(new XUAParams.TapDBDataObserver() {
            @Override
            public String getTapDBDeviceId() {
                String tapDBId = "";
                // isTapDBLoaded is captured when the headers are built. The observer returns ""
                // when the flag is off or when the ISC call throws, so the header never receives
                // null from this path.
                if (isTapDBLoaded) {
                    try {
                        tapDBId = (String) IscServiceManager.service("TapDB").method("queryTapDBDeviceId").call(application);
                    } catch (IscException e) {
                        // not to do
                    }
                }
                return tapDBId;
            }
        });

        return xuaParams;
    }

    /**
     * Builds the client with three interceptors in this order: URL rebuild, authentication, XUA
     * headers. It then picks a region-specific base URL and registers the resulting API client
     * under the SDK name so later requests can be routed through it.
     */
    private void initSkynet() {
        TdsHttp.Client.Builder tdsClientBuilder = TdsHttp.newClientBuilder()
                .trustAllCerts(false)
                .addInterceptor(new TdsHttp.Interceptor() {
                    @Override
                    public TdsHttp.Response intercept(TdsHttp.Interceptor.Chain chain) throws IOException {
                        TdsHttp.Request request = chain.request();
                        // Passes the request URL through HttpUtil.buildUrl with an empty parameter
                        // map. It then copies the headers, method and body onto a fresh request,
                        // so only the URL can differ from the original.
                        String targetUrl = HttpUtil.buildUrl(request.url(), new HashMap<String, String>());

                        TdsHttp.Request.Builder builder = new TdsHttp.Request.Builder();
                        builder.url(targetUrl);
                        builder.addHeaders(request.headers);
                        builder.method(
                                request.method(),
                                request.body);

                        return chain.proceed(builder.build());
                    }
                })
                .addInterceptor(new AuthInterceptor(new AuthInterceptor.TDSAccountProvider() {

                    @Override
                    public TdsAccount<?> getTdsAccount() {
                        // Evaluated per request, so a session token obtained after init is still
                        // picked up. It returns null when there is no provider, the token is null
                        // or empty, or anything throws; otherwise it returns an LCAccount built
                        // from the client id, client token and session token.
                        try {
                            if (tdsUserProvider == null) {
                                return null;
                            }
                            String token = tdsUserProvider.getSessionToken();
                            if (token == null || token.isEmpty()) {
                                return null;
                            } else {
                                return new LCAccount(tapConfig.clientId, tapConfig.clientToken, token);
                            }
                        } catch (Exception e) {
                            System.out.println(e.toString());
                        }

                        return null;
                    }
                }))
                .addInterceptor(new AddXUAInterceptor(makeCommonHeaders(application)));
        TdsHttp.Client client = tdsClientBuilder.build();

        String originBaseUrl;
        // Only CN selects the CN server. Every other region type falls through to the IO URL.
        switch (RegionUtil.getRegionType(tapConfig.regionType)) {
            case CN:
                originBaseUrl = Constants.Api.BASE_SERVER_URL_CN;
                break;
            default:
                originBaseUrl = Constants.Api.BASE_SERVER_URL_IO;
                break;
        }

        // The client id fills the {client_id} placeholder before HostReplaceUtil gets a chance to
        // swap the host. For example, clientId "abc" turns "{client_id}" in the template into
        // "abc".
        String targetBaseUrl = HostReplaceUtil.getInstance().getReplacedHost(originBaseUrl.replace("{client_id}", tapConfig.clientId));

        TdsApiClient tdsApiClient = new TdsApiClient.Builder()
                .baseUrl(targetBaseUrl)
                .tdsClient(client)
                .build();

        Skynet.getInstance().registerTdsClient(Constants.Api.SDK_NAME, tdsApiClient);
    }

    /**
     * Not being ready throws synchronously. A null or empty id becomes an error Observable
     * instead. The language and region are resolved at call time, so a later switchLanguage
     * affects later queries.
     */
    @Override
    public Observable<SkuDetails> queryProduct(String skuId) {
        if (!isReady()) {
            throw new IllegalStateException("TapPayment is not ready");
        }

        if (skuId == null || skuId.isEmpty()) {
            return Observable.error(new RuntimeException("skuId can't empty"));
        }

        return SkuModel.querySkuDetailAsync(skuId,
                tapConfig.clientId,
                getPreferredLangId(),
                tapConfig.tapPaymentConfig.getRegionId());
    }

    @Override
    public Observable<List<SkuDetails>> queryProducts(List<String> skuIds) {
        if (!isReady()) {
            throw new IllegalStateException("TapPayment is not ready");
        }

        if (skuIds == null || skuIds.isEmpty()) {
            return Observable.error(new RuntimeException("skuId list can't empty"));
        }
        // Lists larger than MAXIMUM_REQUEST_COUNT are rejected before any request is made. The
        // message text is fixed and does not read the constant.
        if (skuIds.size() > Constants.Sku.MAXIMUM_REQUEST_COUNT) {
            return Observable.error(new RuntimeException("Exceeded maximum request number(1000)"));
        }
        return SkuModel.querySkuDetailsAsync(skuIds,
                tapConfig.clientId,
                getPreferredLangId(),
                tapConfig.tapPaymentConfig.getRegionId());
    }


    /**
     * Both guards throw synchronously rather than reporting through the callback. skuDetails, its
     * goodsConfig and its goodsPrice are all dereferenced on both branches.
     */
    @Override
    public void launchBillingFlow(final Activity activity,
                                  final SkuDetails skuDetails,
                                  final String roleId,
                                  final String serverId,
                                  final String extra,
                                  final PurchaseCallback purchaseCallback) {

        if (!isReady()) {
            throw new IllegalStateException("TapPayment is not ready");
        }
        if (purchaseCallback == null) {
            throw new IllegalStateException("No registered listener");
        }

        // CN path. The XUA value is produced by rebuilding the common headers, which can make ISC
        // calls, so that work runs on the io scheduler. gotoPayCN is observed on the main thread
        // because it shows a dialog fragment.
        if (RegionUtil.getRegionType(tapConfig.regionType).equals(RegionType.CN)) {
            //CN地区 提前获取xua
            Observable.create(new Observable.OnSubscribe<BillingFlowParams>() {
                @Override
                public void call(Subscriber<? super BillingFlowParams> subscriber) {
                    subscriber.onNext(new BillingFlowParams.Builder()
                            .withClientId(tapConfig.clientId)
                            .withSkuId(skuDetails.goodsOpenId)
                            .withSkuName(skuDetails.goodsConfig.goodsName)
                            .withSkuDesc(skuDetails.goodsConfig.goodsDescription)
                            .withPriceAmount(skuDetails.goodsPrice.goodsPriceAmount)
                            .withPriceCurrency(skuDetails.goodsPrice.goodsPriceCurrency)
                            .withRoleId(roleId)
                            .withServerId(serverId)
                            .withExtra(extra)
                            .withRegionId(tapConfig.tapPaymentConfig.getRegionId())
                            .withLanguageId(getPreferredLangId())
                            .withXuaParam(makeCommonHeaders(application).getXUAValue())
                            .build());

                    subscriber.onCompleted();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Action1<BillingFlowParams>() {
                                @Override
                                public void call(BillingFlowParams billingFlowParams) {
                                    gotoPayCN(activity, billingFlowParams, purchaseCallback);
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                }
                            }
                    );

        } else {
            // Non-CN path. No XUA value is attached here. The server creates the order from these
            // parameters and returns the payUrl that gotoPayIO loads.
            BillingFlowParams billingFlowParams = new BillingFlowParams.Builder()
                    .withClientId(tapConfig.clientId)
                    .withSkuId(skuDetails.goodsOpenId)
                    .withSkuName(skuDetails.goodsConfig.goodsName)
                    .withSkuDesc(skuDetails.goodsConfig.goodsDescription)
                    .withPriceAmount(skuDetails.goodsPrice.goodsPriceAmount)
                    .withPriceCurrency(skuDetails.goodsPrice.goodsPriceCurrency)
                    .withRoleId(roleId)
                    .withServerId(serverId)
                    .withExtra(extra)
                    .withRegionId(tapConfig.tapPaymentConfig.getRegionId())
                    .withLanguageId(getPreferredLangId())
                    .build();


            OrderModel.createOrder(tapConfig, billingFlowParams)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Action1<CreateOrderResult>() {
                                @Override
                                public void call(CreateOrderResult createOrderResult) {
                                    gotoPayIO(activity, createOrderResult.payUrl, purchaseCallback);
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // A ServerException is reduced to the message part of
                                    // HttpUtil.parseServerException. Any other error passes its
                                    // message, or "" when the message is null, so the callback
                                    // never receives a null string from here.
                                    if (throwable instanceof ServerException) {
                                        ServerException serverException = (ServerException) throwable;
                                        purchaseCallback.onPurchaseUpdated(BillingResponse.ERROR, HttpUtil.parseServerException(serverException).second);
                                    } else {
                                        purchaseCallback.onPurchaseUpdated(BillingResponse.ERROR, throwable.getMessage() != null ? throwable.getMessage() : "");
                                    }
                                }
                            }
                    );
        }
    }

    @Override
    public void switchLanguage(String languageId) {
        if (paymentSupportedLanguageSet.contains(languageId)) {
            this.languageId = languageId;
        }
    }

    /**
     * A supported explicit languageId wins. Otherwise the device display name is matched by
     * prefix: "zh" gives zh_CN only when the lower-cased name contains "cn" and not "hant", and
     * zh_TW otherwise. "id" and "in" both map to id_ID, and an empty or unmatched name yields
     * en_US. The prefix checks are case-sensitive, unlike the cn/hant test.
     */
    private String getPreferredLangId() {
        if (paymentSupportedLanguageSet.contains(languageId)) {
            return languageId;
        }

        String locale = DeviceUtils.getCurLanguageDisplayName();

        if (!TextUtils.isEmpty(locale)) {
            if (locale.startsWith("zh")) {
                if (locale.toLowerCase(Locale.US).contains("cn") &&
                        !locale.toLowerCase(Locale.US).contains("hant")) {
                    return "zh_CN";
                } else {
                    return "zh_TW";
                }
            } else if (locale.startsWith("th")) {
                return "th_TH";
            } else if (locale.startsWith("id") || locale.startsWith("in")) {
                return "id_ID";
            } else if (locale.startsWith("es")) {
                return "es_ES";
            } else if (locale.startsWith("pt")) {
                return "pt_PT";
            } else if (locale.startsWith("fr")) {
                return "fr";
            } else if (locale.startsWith("ru")) {
                return "ru";
            } else if (locale.startsWith("de")) {
                return "de";
            } else if (locale.startsWith("tr")) {
                return "tr";
            } else if (locale.startsWith("ms")) {
                return "ms_MY";
            } else if (locale.startsWith("ja")) {
                return "ja_JP";
            } else if (locale.startsWith("ko")) {
                return "ko_KR";
            } else {
                return "en_US";
            }
        } else {
            return "en_US";
        }
    }

    /**
     * The host is chosen by region and may be swapped by HostReplaceUtil. The cashier path is
     * appended after that replacement.
     */
    private String getWebUrl() {
        String host;
        if (RegionUtil.getRegionType(tapConfig.regionType).equals(RegionType.CN))
            host = Constants.Api.BASE_WEB_URL_CN;
        else {
            host = Constants.Api.BASE_WEB_URL_IO;
        }

        host = HostReplaceUtil.getInstance().getReplacedHost(host);

        return host + "/payment/cashier";
    }

    private String toSafeBase64(String url) {
        try {
            URL originUrl = new URL(url);

            String file = originUrl.getPath();

            if (originUrl.getQuery() != null) {
                file += ("?purchase_ref=" +
                        new String(Base64.encode(originUrl.getQuery().
                                getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8));
            }
            if (originUrl.getRef() != null) {
                file += "#" + originUrl.getRef();
            }

            URL destUrl = new URL(originUrl.getProtocol(), originUrl.getHost(), originUrl.getPort(), file);
            return destUrl.toString();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * Shows the server-issued pay URL in a web dialog, with the extra true flag passed to
     * newInstance. Web success maps to COMPLETE with an empty message, and failure maps to ERROR
     * with the content string rather than err, which is only logged.
     */
    private void gotoPayIO(Activity activity, String payUrl, final PurchaseCallback purchaseCallback) {
        if (fastClickHelper.isFastClick()) {
            return;
        }

        WebPayDialogFragment webDialogFragment = WebPayDialogFragment.newInstance(payUrl, tapConfig.tapPaymentConfig.getWxAuthorizedDomainName(), true);
        webDialogFragment.setWebPayCallback(new WebPayDialogFragment.WebPayCallback() {
            @Override
            public void payComplete(String data) {
                TapPaymentLogger.d("receive Web success result:" + data);
                purchaseCallback.onPurchaseUpdated(BillingResponse.COMPLETE, "");
            }

            @Override
            public void payFail(String content, String err) {
                TapPaymentLogger.d("receive Web fail result:" + err);
                purchaseCallback.onPurchaseUpdated(BillingResponse.ERROR, content);
            }

            @Override
            public void userCancel(String data) {
                TapPaymentLogger.d("receive Web user-cancel result:" + data);
                purchaseCallback.onPurchaseUpdated(0, "user cancel");
            }
        });
        webDialogFragment.show(activity.getFragmentManager(), "WebPayDialogFragment");

    }

    /**
     * Records which pay apps and SDKs are available and whether the device is sandbox or canary on
     * the params, then chooses a dialog. The web route builds the cashier URL with the session
     * token and Base64-wraps its query via toSafeBase64. The app route hands all params to
     * AppPayDialogFragment.
     */
    private void gotoPayCN(Activity activity, BillingFlowParams billingFlowParams, final PurchaseCallback purchaseCallback) {
        if (fastClickHelper.isFastClick()) {
            return;
        }

        // These flags are written onto the params after they were built in launchBillingFlow, so
        // they reflect the device at the moment the dialog is shown.
        billingFlowParams.inSandBox = DeviceUtils.isRunInSandbox() || DeviceUtils.isRunInCanary();
        billingFlowParams.hasWXApp = TapGameUtil.isTapClientInstalled(application, "com.tencent.mm");
        // Any one of the three listed package names counts as the app being installed.
        billingFlowParams.hasAliPayApp = TapGameUtil.isTapClientInstalled(application, "com.eg.android.AlipayGphone") ||
                TapGameUtil.isTapClientInstalled(application, "com.eg.android.AlipayGphoneRC") ||
                TapGameUtil.isTapClientInstalled(application, "hk.alipay.wallet");

        billingFlowParams.hasWXSDK = WXApiHelper.getInstance().isWXPayEnable();
        billingFlowParams.hasAliPaySDK = AliPayApiHelper.isAlipayEnable();

        // needUseWebPay repeats the sandbox, canary and SDK checks made just above. The
        // installed-app flags do not affect which dialog is chosen.
        if (needUseWebPay()) {
            String pageUrl = OrderModel.createPayUrl(getWebUrl(), tapConfig.clientId, tapConfig.clientToken, billingFlowParams, tdsUserProvider.getSessionToken());

            WebPayDialogFragment webDialogFragment = WebPayDialogFragment.newInstance(toSafeBase64(pageUrl), tapConfig.tapPaymentConfig.getWxAuthorizedDomainName());
            webDialogFragment.setWebPayCallback(new WebPayDialogFragment.WebPayCallback() {
                @Override
                public void payComplete(String data) {
                    TapPaymentLogger.d("receive Web complete result:" + data);
                    purchaseCallback.onPurchaseUpdated(BillingResponse.COMPLETE, "");
                }

                @Override
                public void payFail(String content, String err) {
                    TapPaymentLogger.d("receive Web fail result:" + err);
                    purchaseCallback.onPurchaseUpdated(BillingResponse.ERROR, content);
                }

                @Override
                public void userCancel(String data) {
                    TapPaymentLogger.d("receive Web user-cancel result:" + data);
                    purchaseCallback.onPurchaseUpdated(BillingResponse.USER_CANCEL, "");
                }
            });
            webDialogFragment.show(activity.getFragmentManager(), "WebPayDialogFragment");
        } else {
            AppPayDialogFragment appDialogFragment = AppPayDialogFragment.newInstance(billingFlowParams);
            appDialogFragment.setAppPayCallback(new AppPayDialogFragment.AppPayCallback() {
                @Override
                public void payComplete() {
                    TapPaymentLogger.d("receive app pay complete result");
                    purchaseCallback.onPurchaseUpdated(BillingResponse.COMPLETE, "");
                }

                @Override
                public void payFail(String errString) {
                    TapPaymentLogger.d("receive app pay fail result with " + errString);
                    purchaseCallback.onPurchaseUpdated(BillingResponse.ERROR, errString);
                }

                @Override
                public void userCancel() {
                    TapPaymentLogger.d("receive app pay user-cancel result");
                    purchaseCallback.onPurchaseUpdated(BillingResponse.USER_CANCEL, "");
                }
            });
            appDialogFragment.show(activity.getFragmentManager(), "AppPayDialogFragment");
        }
    }

    /**
     * Sandbox or canary always selects web pay. Otherwise web pay is chosen only when neither
     * AliPayApiHelper nor WXApiHelper reports its pay SDK as enabled; if either one is enabled,
     * the in-app dialog is used.
     */
    private boolean needUseWebPay() {
        if (DeviceUtils.isRunInSandbox() || DeviceUtils.isRunInCanary()) {
            return true;
        } else {
            if (AliPayApiHelper.isAlipayEnable() || WXApiHelper.getInstance().isWXPayEnable()) {
                return false;
            } else {
                return true;
            }
        }
    }

}
