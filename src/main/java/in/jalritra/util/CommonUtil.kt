package `in`.jalritra.util

import android.app.ProgressDialog
import android.content.Context

object CommonUtil {

    // Shows a loading dialog; the caller keeps it to cancel it later
    fun showLoadingDialog(context: Context?): ProgressDialog {
        // The dialog is shown at once and nothing here cancels it, so every caller must keep it
        // and dismiss it.
        val progressDialog = ProgressDialog(context)
        progressDialog.show()
        return progressDialog
    }
}
