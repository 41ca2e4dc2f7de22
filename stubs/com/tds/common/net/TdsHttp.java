/*
 * Stand-in for the common module's HTTP client: real requests through HttpURLConnection, passed
 * through the client's interceptors in the order they were added.
 */
package com.tds.common.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TdsHttp {
    private TdsHttp() {}

    public static Client.Builder newClientBuilder() {
        return new Client.Builder();
    }

    public interface Interceptor {
        Response intercept(Chain chain) throws IOException;

        interface Chain {
            Request request();

            Response proceed(Request request) throws IOException;
        }
    }

    public static final class Request {
        private final String url;
        private final String method;
        public final Map<String, String> headers;
        public final String body;

        private Request(Builder builder) {
            url = builder.url;
            method = builder.method;
            headers = builder.headers;
            body = builder.body;
        }

        public String url() {
            return url;
        }

        public String method() {
            return method;
        }

        public Builder newBuilder() {
            return new Builder().url(url).addHeaders(headers).method(method, body);
        }

        public static final class Builder {
            private String url;
            private String method = "GET";
            private final Map<String, String> headers = new LinkedHashMap<>();
            private String body;

            public Builder url(String url) {
                this.url = url;
                return this;
            }

            public Builder addHeader(String name, String value) {
                headers.put(name, value);
                return this;
            }

            public Builder addHeaders(Map<String, String> headers) {
                if (headers != null) {
                    this.headers.putAll(headers);
                }
                return this;
            }

            public Builder method(String method, String body) {
                this.method = method;
                this.body = body;
                return this;
            }

            public Request build() {
                return new Request(this);
            }
        }
    }

    public static final class Response {
        public final int code;
        public final String body;

        public Response(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public boolean isSuccessful() {
            return code >= 200 && code < 300;
        }
    }

    public static final class Client {
        private final List<Interceptor> interceptors;

        private Client(List<Interceptor> interceptors) {
            this.interceptors = interceptors;
        }

        public Response execute(Request request) throws IOException {
            return proceed(0, request);
        }

        private Response proceed(final int index, final Request request) throws IOException {
            if (index == interceptors.size()) {
                return send(request);
            }
            return interceptors.get(index).intercept(new Interceptor.Chain() {
                @Override
                public Request request() {
                    return request;
                }

                @Override
                public Response proceed(Request next) throws IOException {
                    return Client.this.proceed(index + 1, next);
                }
            });
        }

        private static Response send(Request request) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
            try {
                connection.setRequestMethod(request.method());
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (request.body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                    out.close();
                }
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                }
                return new Response(code, new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
        }

        public static final class Builder {
            private final List<Interceptor> interceptors = new ArrayList<>();

            /**
             * Certificates are always checked by the platform; only false is asked for here.
             */
            public Builder trustAllCerts(boolean trustAllCerts) {
                return this;
            }

            public Builder addInterceptor(Interceptor interceptor) {
                interceptors.add(interceptor);
                return this;
            }

            public Client build() {
                return new Client(new ArrayList<>(interceptors));
            }
        }
    }
}
