/*
 * Shows the outcome of a recharge (transaction id, operator, mobile number, amount and status) and
 * closes the hosting activity when the user taps done. newInstance stores five strings under keys
 * param1 to param5, onCreate reads them into lateinit fields, and onViewCreated binds those fields
 * to the layout. Both network callbacks are empty, so this dialog sends no request and handles no
 * reply.
 */
package `in`.jalritra.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.FragmentManager

import `in`.jalritra.R

import kotlinx.android.synthetic.main.dialog_recharge_status.*

class RechargeStatusDialog : BaseDialogView() {

    // Used as the fragment tag in show and passed again to dismissDialog.
    private val TAG = "CompliantReversalDialog"
    // These lateinit fields are set only when arguments exist; otherwise reading them in
    // onViewCreated throws UninitializedPropertyAccessException.
    lateinit var transID: String
    lateinit var mobile: String
    lateinit var operator: String
    lateinit var amount: String
    lateinit var status: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            transID = it.getString(ARG_PARAM1)!!
            operator = it.getString(ARG_PARAM2)!!
            mobile = it.getString(ARG_PARAM3)!!
            amount = it.getString(ARG_PARAM4)!!
            status = it.getString(ARG_PARAM5)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_recharge_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the exact string "Failure" swaps in the danger icon; any other status, including
        // "failure", keeps the layout's default image.
        if (status == "Failure") {
            iv_status.setImageResource(R.drawable.ic_danger);
        }
        tv_txn_id.text = "Transaction id : " + transID
        tv_operator.text = operator
        tv_mobile_no.text = mobile
        tv_amount.text = amount
        tv_recharge_status.text = status
        tv_done.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissDialog(TAG)
                // After dismissing, the hosting activity is finished as well; activity!! throws if
                // the fragment is already detached.
                activity!!.finish()
            }
        })

    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        private const val ARG_PARAM3 = "param3"
        private const val ARG_PARAM4 = "param4"
        private const val ARG_PARAM5 = "param5"

        /**
         * The parameter order is txnId, operator, mobile, which matches onCreate reading param2
         * into operator and param3 into mobile.
         */
        fun newInstance(txnId:String, operator:String, mobile: String, amount: String, status: String) =
            RechargeStatusDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, txnId)
                    putString(ARG_PARAM2, operator)
                    putString(ARG_PARAM3, mobile)
                    putString(ARG_PARAM4, amount)
                    putString(ARG_PARAM5, status)
                }
            }
    }


    internal fun show(fragmentManager: FragmentManager) {
        // Adds the dialog under TAG, the same tag later passed to dismissDialog.
        super.show(fragmentManager, TAG)
    }


    fun showToast(message: String) {

        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    // Left empty because this dialog never calls execute.
    override fun onResponseHandler(response: String, requestCode: Int) {

    }

    override fun onErrorHandler(err: Throwable) {


    }
}
