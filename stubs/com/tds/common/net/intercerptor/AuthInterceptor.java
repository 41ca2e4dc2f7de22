/*
 * Stand-in for the common module's interceptor that adds the signed-in account's headers.
 */
package com.tds.common.net.intercerptor;

import com.tds.common.account.TdsAccount;
import com.tds.common.net.TdsHttp;

import java.io.IOException;

public class AuthInterceptor implements TdsHttp.Interceptor {

    public interface TDSAccountProvider {
        TdsAccount<?> getTdsAccount();
    }

    private final TDSAccountProvider accountProvider;

    public AuthInterceptor(TDSAccountProvider accountProvider) {
        this.accountProvider = accountProvider;
    }

    @Override
    public TdsHttp.Response intercept(Chain chain) throws IOException {
        TdsAccount<?> account = accountProvider.getTdsAccount();
        if (account == null) {
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request().newBuilder().addHeaders(account.getAuthHeaders()).build());
    }
}
