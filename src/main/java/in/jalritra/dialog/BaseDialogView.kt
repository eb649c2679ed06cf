/*
 * Base class for dialog fragments that send a string request to the server and get the reply back
 * on the main thread. Subclasses build the request, call showProgress and then call execute with a
 * request code. execute hides the progress dialog and passes the body to onResponseHandler, or the
 * failure to onErrorHandler. Each subscription goes into a shared CompositeDisposable that
 * onDestroy clears. show replaces any dialog already shown under the same tag.
 */
package `in`.jalritra.dialog

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import `in`.jalritra.activity.BaseActivity
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.CommonUtil
import `in`.jalritra.util.network.ApiClient
import `in`.jalritra.util.network.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONException

abstract class BaseDialogView : DialogFragment() {

    val requestInterface: RequestInterface = ApiClient.getClient().create(RequestInterface::class.java)
    /**
     * Set only when the host activity is a BaseActivity; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var parentActivity: BaseActivity
    private var progressDialog: ProgressDialog? = null
    private val compositeDisposable = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity) {
            this.parentActivity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests still in flight so their callbacks cannot reach a destroyed fragment.
        compositeDisposable.clear()
    }


    // Replaces any fragment already shown under the same tag
    override fun show(fragmentManager: FragmentManager, tag: String?) {
        val ft = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag(tag)
        if (prev != null) {
            ft.remove(prev)
        }
        // The back stack entry lets Back pop the dialog like any fragment transaction.
        ft.addToBackStack(null)
        super.show(ft, tag)
    }


    fun hideProgress() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.cancel()
            }
        }
    }

    fun showProgress() {
        // Cancels any loading dialog still showing before the field is overwritten, so none is
        // left orphaned on screen.
        hideProgress()
        progressDialog = CommonUtil.showLoadingDialog(context)
    }

    fun dismissDialog(tag: String) {
        dismiss()
    }

    fun getFromPrefs(key: String): String {
        val sharedPreferences = activity!!.getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        return sharedPreferences.getString(key, AppConstant.DEFAULT_VALUE)!!
    }

    @Throws(JSONException::class)
    abstract fun onResponseHandler(response: String, requestCode: Int)

    abstract fun onErrorHandler(err: Throwable)

    fun execute(params: String, requestCode: Int) {

        // The request runs on the IO scheduler and its result is observed on the main thread, so
        // both handlers may update views and show toasts. An exception thrown inside the success
        // consumer, such as a JSONException from onResponseHandler, is routed by RxJava to the
        // error consumer.
        compositeDisposable
                .add(requestInterface.performServerRequest(params)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(Consumer { response ->
                            hideProgress()
                            val body = response.string()
                            onResponseHandler(body, requestCode)
                            Log.d(" Response : ", body)
                        }, Consumer { err ->
                            hideProgress()
                            println(err)
                            onErrorHandler(err)
                        })
        )
    }
}
