package com.mirelor.jhsalescloud.Interceptor;

import android.os.Handler;
import android.os.Looper;

import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.StringUtil;
import com.mirelor.jhsalescloud.Util.ToastUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the saved user token as a "token" header when one exists; with no token the original
 * request goes through unchanged. A request that fails on the network shows a toast on the main
 * thread and its I/O error goes on to the caller's onFailure.
 */
public class JwtInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = MMKVUtil.getString(MMKVUtil.KEYS.USER_TOKEN);
        // The token is read from MMKV on every request, so a token saved or cleared later applies
        // to the next call.
        if(!StringUtil.isNullOrEmpty(token)) {
            Request tokenRequest = chain.request().newBuilder()
                    .addHeader("token",token)
                    .build();
            try {
                return chain.proceed(tokenRequest);
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> ToastUtil.showLongToast("当前网络不可用"));
                throw e;
            }
        } else {
            try {
                return chain.proceed(request);
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> ToastUtil.showLongToast("当前网络不可用"));
                throw e;
            }
        }
    }
}
