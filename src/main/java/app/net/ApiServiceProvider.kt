package app.net

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.common.AppConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Builds the Retrofit service on the server's base URL, replies parsed by Gson, callbacks on the main thread. */
class ApiServiceProvider {

    fun <T> create(context: Context, service: Class<T>): T = Retrofit.Builder()
        .baseUrl(AppConfig.endpoints.getBaseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        // callbacks on the main thread, as Retrofit gives them on a device (here it does not see Android)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(service)

    fun <T> getService(context: Context, service: Class<T>): T = create(context, service)
    fun <T> provide(context: Context, service: Class<T>): T = create(context, service)
    fun <T> createService(context: Context, service: Class<T>): T = create(context, service)
    fun <T> get(context: Context, service: Class<T>): T = create(context, service)
}
