/*
 * Builds Retrofit service implementations from one OkHttpClient.Builder and one Retrofit.Builder
 * held in static fields. The first getInstance call creates the singleton and adds an interceptor
 * that sets a Basic Authorization header, plus a logging interceptor, to the shared client
 * builder. Each create call sets timeouts on that builder, builds a new client and Retrofit, and
 * returns the service proxy.
 */
package com.garrevex.network;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A Singleton generator of retrofit api objects.
 */
public class ApiClient {

    private static final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

    /**
     * The base URL comes from a system property and falls back to a built-in default when the
     * property is unset.
     */
    private static final Retrofit.Builder retrofitBuilder =
            new Retrofit.Builder()
                    .baseUrl(System.getProperty("garrevex.api.url", "https://rest.service.example/"))
                    .addConverterFactory(GsonConverterFactory.create());

    private static ApiClient instance = null;

    private ApiClient() {

    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
            // Added once, on first instance creation, so every client built afterwards has them.
            // header() replaces any Authorization value the request already had.
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                @NonNull
                public Response intercept(@NonNull Chain chain) throws IOException {
                    Request newRequest = chain.request().newBuilder()
                            .header("Authorization", authHeader())
                            .build();
                    return chain.proceed(newRequest);
                }
            });
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Request lines only; headers and bodies carry credentials and personal data.
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            clientBuilder.addInterceptor(logging);
        }
        return instance;
    }

    public <T> T createService(Class<T> serviceClass) {

        // Both timeouts are reset on the shared builder each time, 15 s connect and 30 s read, so
        // a value left by createServiceWithReadTimeout does not carry over.
        clientBuilder.connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS);
        Retrofit retrofit = retrofitBuilder.client(clientBuilder.build()).build();
        return retrofit.create(serviceClass);
    }

    public <T> T createServiceWithReadTimeout(Class<T> serviceClass, int readTimeout) {

        // readTimeout is in seconds: 60 gives a 60-second read limit with the usual 15-second
        // connect limit, and it stays on the shared builder until the next create call.
        clientBuilder.connectTimeout(15, TimeUnit.SECONDS).readTimeout(readTimeout, TimeUnit.SECONDS);
        Retrofit retrofit = retrofitBuilder.client(clientBuilder.build()).build();
        return retrofit.create(serviceClass);
    }

    private static String authHeader() {
        String auth = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";
        // NO_WRAP keeps the Base64 output on one line, because OkHttp rejects header values that
        // contain a line break.
        String encodedAuth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        return "Basic " + encodedAuth;
    }
}
