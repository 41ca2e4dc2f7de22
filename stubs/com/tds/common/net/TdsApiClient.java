/*
 * Stand-in for the common module's API client: runs a request through its TdsHttp client when
 * subscribed, and parses {"success","data"} into ResponseBean.data through the data class's
 * JSONObject constructor; a non-2xx answer is a ServerException.
 */
package com.tds.common.net;

import com.tds.common.net.exception.ServerException;
import com.tds.common.net.json.TypeRef;
import com.tds.common.net.util.HttpUtil;
import com.tds.common.reactor.Observable;
import com.tds.common.reactor.Subscriber;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TdsApiClient {
    private final String baseUrl;
    private final TdsHttp.Client client;

    private TdsApiClient(String baseUrl, TdsHttp.Client client) {
        this.baseUrl = baseUrl;
        this.client = client;
    }

    public <T> Observable<T> getAsync(TypeRef<T> typeRef, String path) {
        return getAsync(typeRef, path, new HashMap<String, String>());
    }

    public <T> Observable<T> getAsync(TypeRef<T> typeRef, String path, Map<String, String> queries) {
        return request(typeRef, new TdsHttp.Request.Builder()
                .url(HttpUtil.buildUrl(baseUrl + path, queries)).method("GET", null).build());
    }

    public <T> Observable<T> postAsync(TypeRef<T> typeRef, String path, JSONObject body) {
        return request(typeRef, new TdsHttp.Request.Builder()
                .url(baseUrl + path).method("POST", body.toString()).build());
    }

    private <T> Observable<T> request(final TypeRef<T> typeRef, final TdsHttp.Request request) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                try {
                    TdsHttp.Response response = client.execute(request);
                    if (!response.isSuccessful()) {
                        throw new ServerException(response.code, response.body);
                    }
                    subscriber.onNext(TdsApiClient.<T>parse(typeRef.getType(), new JSONObject(response.body)));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(Type type, JSONObject json) throws Exception {
        ResponseBean<Object> bean = new ResponseBean<>();
        bean.success = json.optBoolean("success");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            Type dataType = ((ParameterizedType) type).getActualTypeArguments()[0];
            Class<?> dataClass = (Class<?>) (dataType instanceof ParameterizedType
                    ? ((ParameterizedType) dataType).getRawType() : dataType);
            bean.data = dataClass.getConstructor(JSONObject.class).newInstance(data);
        }
        return (T) bean;
    }

    public static class Builder {
        private String baseUrl;
        private TdsHttp.Client client;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder tdsClient(TdsHttp.Client client) {
            this.client = client;
            return this;
        }

        public TdsApiClient build() {
            return new TdsApiClient(baseUrl, client);
        }
    }
}
