package `in`.jalritra.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import `in`.jalritra.R
import `in`.jalritra.activity.EarningActivity
import `in`.jalritra.activity.TopupHistoryActivity
import `in`.jalritra.activity.TransactionHistoryActivity

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ReportsFragment.newInstance] factory method to
 * create an instance of this fragment.

 */
class ReportsFragment : Fragment() {
    /**
     * Both arguments stay null when the fragment is built without newInstance.
     */
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var mView: View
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

        mView = inflater.inflate(R.layout.fragment_reports, container, false)

        // Each report entry opens its own activity; activity is the host, so these clicks only
        // work while the fragment is attached.
        mView.findViewById<TextView>(R.id.tv_earnings).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                startActivity(Intent(activity,EarningActivity::class.java))
            }
        })
        mView.findViewById<TextView>(R.id.tv_transaction_history).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                startActivity(Intent(activity,TransactionHistoryActivity::class.java))
            }
        })
        mView.findViewById<TextView>(R.id.top_up).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                startActivity(Intent(activity,TopupHistoryActivity::class.java))
           }
        })

        return mView
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ReportsFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ReportsFragment().apply {
                    // Both values are stored as Strings and read back in onCreate under the same
                    // keys.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
