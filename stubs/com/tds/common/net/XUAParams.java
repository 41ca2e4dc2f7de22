/*
 * Stand-in for the common module's X-UA parameters: the SDK, app and device facts sent with each
 * request, as one URL-encoded query string.
 */
package com.tds.common.net;

import android.os.Build;

import com.tds.common.net.util.HttpUtil;
import com.tds.common.utils.GUIDHelper;

import java.util.LinkedHashMap;
import java.util.Map;

public class XUAParams {

    public interface TapDBDataObserver {
        String getTapDBDeviceId();
    }

    private final Map<String, String> params = new LinkedHashMap<>();
    private TapDBDataObserver tapDBDataObserver;

    public static XUAParams getCommonXUAParams(String sdkName, int versionCode, String versionName) {
        XUAParams xuaParams = new XUAParams();
        xuaParams.params.put("SDK", sdkName);
        xuaParams.params.put("VN_CODE", String.valueOf(versionCode));
        xuaParams.params.put("VN", versionName);
        xuaParams.params.put("PLT", "Android");
        xuaParams.params.put("OSV", String.valueOf(Build.VERSION.SDK_INT));
        xuaParams.params.put("DEV", Build.MODEL);
        xuaParams.params.put("UID", GUIDHelper.INSTANCE.getUID());
        return xuaParams;
    }

    public void setTapDBDataObserver(TapDBDataObserver tapDBDataObserver) {
        this.tapDBDataObserver = tapDBDataObserver;
    }

    public String getXUAValue() {
        Map<String, String> values = new LinkedHashMap<>(params);
        String tapDBDeviceId = tapDBDataObserver == null ? null : tapDBDataObserver.getTapDBDeviceId();
        if (tapDBDeviceId != null && !tapDBDeviceId.isEmpty()) {
            values.put("TAPDB_ID", tapDBDeviceId);
        }
        return HttpUtil.buildUrl("", values).substring(1);
    }
}
