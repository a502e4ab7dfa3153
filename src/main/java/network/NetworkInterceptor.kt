/*
 * An OkHttp interceptor that checks connectivity before each request, so a call made while offline
 * fails at once instead of reaching the network.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Fails a call with an IOException when no network with internet access is connected; otherwise
 * the call proceeds unchanged.
 */
class NetworkInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivityManager.activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
        // When there is no active network or no capabilities, the expression is null; != true
        // treats null like false, so both cases throw as well.
        if (capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) != true) {
            throw IOException("No internet connection")
        }
        return chain.proceed(chain.request())
    }
}
