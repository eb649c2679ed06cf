package `in`.jalritra.util

import android.content.Context
import android.net.ConnectivityManager

object ConnectionDetector {

    // True when the device's active network is connected
    fun isConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the info is null, which reads as false. A network that is still
        // connecting also reads as false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
