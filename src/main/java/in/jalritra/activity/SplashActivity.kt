/*
 * Runs the start screen. It asks the server for the company logo and, on success, saves the logo
 * name, shows the image and moves on after a delay. The request runs on the io scheduler, its
 * results are delivered on the main thread, and the subscription is kept in the inherited
 * compositeDisposable. Without a connection, a red bar stays on screen until Retry calls the same
 * request again. Navigation is posted to a Handler whose pending posts are cleared in onDestroy.
 */
package `in`.jalritra.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.pd.chocobar.ChocoBar
import `in`.jalritra.R
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import `in`.jalritra.util.extension.loadImage
import `in`.jalritra.util.network.AppApiHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_splash.*
import org.json.JSONException
import org.json.JSONObject

class SplashActivity : BaseActivity() {

    lateinit var appUpdateManager: AppUpdateManager
    private val MY_REQUEST_CODE=1001
    lateinit var appUpdateInfo:AppUpdateInfo
    /**
     * Created on the main thread, so posted navigation also runs on the main thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        setupProgressBar(progressbar)
        initialize()
    }

    private fun initialize() {
        getCompanyLogo()
    }

    fun getCompanyLogo(){
        val obj= JSONObject()
        try {
            obj.put("MethodName", "GetCompanyLogo")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Without a connection nothing is sent, and the bar with Retry stays until the user taps
        // it.
        if (ConnectionDetector.isConnected(this)){
            showProgress()
            // subscribeOn applies wherever it sits in the chain, so the call runs on io even
            // though it comes after observeOn.
            compositeDisposable.add(
                AppApiHelper().getCompanyLogo(obj.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        Consumer {
                            hideProgress()
                            // Only the first entry of the reply is read. Status 0 means success;
                            // any other status shows its error text, and the screen stays without
                            // moving on.
                            if (it[0].status.equals("0")){
                                saveIntoPrefs(AppConstant.LOGO,it[0].companyLogo!!)
                                // The image URL is companyimage_url followed by the logo name just
                                // saved.
                                iv_logo.loadImage(AppConstant.companyimage_url+it[0].companyLogo!!)
                                navigateToHome()
                            }
                            else{

                                showToast(it[0].errorDescription!!)
                            }
                        },
                        Consumer {
                            // A failed request shows a message and leaves the screen as it is,
                            // with no retry offered.
                            hideProgress()
                            println(it)
                            showToast(getString(R.string.request_failed))
                        }
                    )
            )
        }else{
            ChocoBar.builder().setActivity(this).setText("Internet is not Connected.")
                .setDuration(ChocoBar.LENGTH_INDEFINITE)
                .red()
                .setAction("Retry", object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        getCompanyLogo()
                    }
                })
                .show()
        }
    }

    fun navigateToHome(){
        // Waits 3000 ms so the logo stays visible. An empty saved user id opens LoginActivity and
        // any other value opens MainActivity; finish then removes the splash from the back stack.
        handler.postDelayed({
            if (getFromPrefs(AppConstant.USER_ID).equals("")){
                startActivity(Intent(this,LoginActivity::class.java))
                finish()
            }else{
                startActivity(Intent(this,MainActivity::class.java))
                finish()
            }

        },3000)
    }


    override fun onDestroy() {
        // Drops the pending delayed navigation so it cannot start an activity after this one is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MY_REQUEST_CODE){

        }
    }

    override fun onErrorHandler(err: Throwable) {
    }

    override fun onResponseHandler(response: String, requestCode: Int) {

    }
}
