/*
 * Runs text requests to the server for screens built on it and hands each reply back to the
 * screen. A subclass passes its progress bar to setupProgressBar, calls showProgress, then calls
 * execute with a request code. The reply body is read on the main thread, the bar is hidden, and
 * the text goes to onResponseHandler with that same code, or the error goes to onErrorHandler.
 * Every request is held in compositeDisposable until onDestroy clears it.
 */
package `in`.jalritra.fragments

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import `in`.jalritra.util.network.ApiClient
import `in`.jalritra.util.network.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

abstract class BaseFragment : Fragment() {

    /**
     * Taken from the runtime class, so log lines carry the concrete subclass name.
     */
    private var TAG: String = javaClass.simpleName
    val requestInterface: RequestInterface = ApiClient.getClient().create(RequestInterface::class.java)
    lateinit var progressBar: ProgressBar
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Replies still on their way are dropped, so none reaches this fragment once it is gone
        // (cleared, not disposed, so a reused instance can request again); the touches blocked
        // for such a request are let through again here.
        compositeDisposable.clear()
        if (::progressBar.isInitialized && progressBar.visibility == View.VISIBLE) hideProgress()
        super.onDestroy()
    }

    /**
     * Called on the main thread with the whole body text and the code given to execute; a subclass
     * with several requests tells them apart by this code.
     */
    abstract fun onResponseHandler(response: String, requestCode: Int)

    abstract fun onErrorHandler(err: Throwable)

    fun setupProgressBar(pb: ProgressBar) {
        progressBar = pb
    }

    /**
     * Needs setupProgressBar to have run first, or the lateinit access throws; execute calls this
     * in both callbacks.
     */
    fun hideProgress() {
        progressBar.setVisibility(View.GONE)
        activity!!.window.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    fun showProgress() {
        hideProgress()
        progressBar.setVisibility(View.VISIBLE)
        // Block touches on the window while a request is running
        activity!!.window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    /**
     * subscribeOn puts the call on an IO thread and observeOn brings both callbacks back to the
     * main thread, so the handlers may touch views.
     */
    fun execute(params: String, requestCode: Int) {
        compositeDisposable.add(
            requestInterface.performServerRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    Consumer<ResponseBody> { responseBody ->
                        hideProgress()
                        // The body stream is read once here and the text is reused for the handler
                        // and the log.
                        val response = responseBody.string()
                        onResponseHandler(response, requestCode)
                        Log.d(TAG + " Response : ", response)
                    }
                    ,
                    Consumer<Throwable> { err ->
                        hideProgress()
                        println(err)
                        onErrorHandler(err)
                    }
                )
        )
    }
}
