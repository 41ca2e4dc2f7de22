/*
 * Stand-in for the common module's interceptor that adds the "X-UA" header.
 */
package com.tds.common.net.intercerptor;

import com.tds.common.net.TdsHttp;
import com.tds.common.net.XUAParams;

import java.io.IOException;

public class AddXUAInterceptor implements TdsHttp.Interceptor {
    private final XUAParams xuaParams;

    public AddXUAInterceptor(XUAParams xuaParams) {
        this.xuaParams = xuaParams;
    }

    @Override
    public TdsHttp.Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().addHeader("X-UA", xuaParams.getXUAValue()).build());
    }
}
