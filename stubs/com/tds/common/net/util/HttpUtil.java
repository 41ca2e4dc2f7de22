/*
 * Stand-in for the common module's URL helpers and server-error parser.
 */
package com.tds.common.net.util;

import android.net.Uri;
import android.util.Pair;

import com.tds.common.net.exception.ServerException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public final class HttpUtil {
    private HttpUtil() {}

    /**
     * Appends the non-null queries, URL-encoded and sorted by key, ahead of any #fragment.
     */
    public static String buildUrl(String url, Map<String, String> queries) {
        int hashIndex = url.indexOf('#');
        String base = hashIndex < 0 ? url : url.substring(0, hashIndex);
        String hash = hashIndex < 0 ? "" : url.substring(hashIndex);
        StringBuilder builder = new StringBuilder(base);
        char separator = base.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> query : new TreeMap<>(queries).entrySet()) {
                if (query.getValue() == null) {
                    continue;
                }
                builder.append(separator).append(URLEncoder.encode(query.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(query.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.append(hash).toString();
    }

    public static String extractUrlHost(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    public static String extractUrlHash(String url) {
        return url == null ? null : Uri.parse(url).getFragment();
    }

    /**
     * The last path segment, e.g. "alipay_wap_main.apk" of https://host/d/alipay_wap_main.apk.
     */
    public static String extractUrlFile(String url) {
        String file = url == null ? null : Uri.parse(url).getLastPathSegment();
        return file == null ? "" : file;
    }

    /**
     * data.code and data.error_description of the error body; the HTTP status and the body itself
     * when the body is not such an answer.
     */
    public static Pair<Integer, String> parseServerException(ServerException exception) {
        try {
            JSONObject data = new JSONObject(exception.responseBody).getJSONObject("data");
            return new Pair<>(data.getInt("code"), data.optString("error_description"));
        } catch (Exception e) {
            return new Pair<>(exception.statusCode, exception.responseBody);
        }
    }
}
