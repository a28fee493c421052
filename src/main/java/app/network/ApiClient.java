/*
 * Builds a Gson-backed Retrofit ApiService lazily and keeps it until the base URL changes. Both
 * methods lock on the class, so a reset and a build never interleave.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance of the app. The base URL is a setting: it defaults to a server on
 * this machine and is changed with {@link #setBaseUrl(String)} before the first call. Callbacks
 * run on the main thread, as the callers expect.
 */
public final class ApiClient {

    private static String baseUrl = "http://127.0.0.1:8723/";
    private static ApiService service;

    private ApiClient() {
    }

    public static synchronized void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
        // Dropping the service makes the next getService build one for the new URL; services
        // already handed out keep the old URL.
        service = null;
    }

    public static synchronized ApiService getService() {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }
}
