package com.mirelor.jhsalescloud.Util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.mirelor.jhsalescloud.Interceptor.JwtInterceptor;
import com.mirelor.jhsalescloud.R;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One shared Retrofit for every service. The base URL is the server_base_url setting, and the
 * date format is the one the server writes. Callbacks run on the main thread, since the view
 * models set LiveData values in them.
 */
public class RetrofitUtil {

    private static Retrofit retrofit;

    public static synchronized Retrofit get() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new JwtInterceptor())
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppUtil.getContext().getString(R.string.server_base_url))
                    .client(client)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create(
                            new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()))
                    .build();
        }
        return retrofit;
    }
}
