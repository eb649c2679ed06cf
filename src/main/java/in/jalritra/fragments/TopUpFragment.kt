/*
 * Shows the top-up menu and opens the matching activity from each of its request, bank detail,
 * transfer and transfer history rows, while the online balance row only shows a coming soon toast.
 * All wiring happens in onCreateView, which also reads the stored user id: ids starting with "RT"
 * hide the transfer history view and the transfer row. The host must be a MainActivity because the
 * fragment casts its activity to it.
 */
package `in`.jalritra.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import `in`.jalritra.R
import `in`.jalritra.activity.BankDetailActivity
import `in`.jalritra.activity.BaseActivity
import `in`.jalritra.activity.MainActivity
import `in`.jalritra.activity.TopUpRequestActivity
import `in`.jalritra.activity.TopupTransferActivity
import `in`.jalritra.activity.TopupTransferHistoryActivity
import `in`.jalritra.util.AppConstant
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class TopUpFragment : Fragment() {

    private lateinit var ctx: MainActivity
    private lateinit var mView: View
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_top_up, container, false)

        // ctx is assigned while the view is built; the cast throws for a host that is not a
        // MainActivity.
        ctx = activity as MainActivity
        // The toast goes through a nullable cast and a safe call, so with no attached activity the
        // tap does nothing.
        mView.findViewById<TextView>(R.id.tv_online_balance).setOnClickListener {
            (activity as BaseActivity?)?.showToast("Coming Soon")

        }

        // An id such as "RT01" hides the history view, while any other prefix leaves it shown.
        if((activity as MainActivity).getFromPrefs(AppConstant.USER_ID).startsWith("RT")){
            mView.findViewById<View>(R.id.topup_transfer_history_view).visibility = View.GONE
        }

        // Each row starts its activity from the host context, and no result is expected back.
        mView.findViewById<TextView>(R.id.tv_request_topup).setOnClickListener {
            startActivity(Intent(activity, TopUpRequestActivity::class.java))
        }
        mView.findViewById<TextView>(R.id.tv_bank_detail).setOnClickListener {
            startActivity(Intent(activity, BankDetailActivity::class.java))
        }
        mView.findViewById<TextView>(R.id.tv_topup_transfer).setOnClickListener {
            startActivity(Intent(activity, TopupTransferActivity::class.java))
        }
        mView.findViewById<TextView>(R.id.tv_topup_transfer_history).setOnClickListener {
            startActivity(Intent(activity, TopupTransferHistoryActivity::class.java))
        }

        // hide the transfer option for "RT" user ids
        if(ctx.getFromPrefs(AppConstant.USER_ID).startsWith("RT")){
            mView.findViewById<TextView>(R.id.tv_topup_transfer).visibility = View.GONE
        }
        return mView
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            TopUpFragment().apply {
                // newInstance stores both strings in the arguments Bundle, which onCreate reads
                // back, so they survive recreation of the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
