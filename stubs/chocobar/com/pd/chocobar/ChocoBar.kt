// Stand-in for the ChocoBar library (com.pd.chocobar), which no registry here serves: only what
// the app calls, handing the work on to Material's Snackbar on the activity's content view.
package com.pd.chocobar

import android.app.Activity
import android.graphics.Color
import android.view.View
import com.google.android.material.snackbar.Snackbar

object ChocoBar {

    val LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE

    fun builder() = Builder()

    class Builder {
        private lateinit var activity: Activity
        private var text: String = ""
        private var duration = Snackbar.LENGTH_SHORT

        fun setActivity(activity: Activity) = apply { this.activity = activity }

        fun setText(text: String) = apply { this.text = text }

        fun setDuration(duration: Int) = apply { this.duration = duration }

        // Builds the bar in red; the caller adds an action and shows it
        fun red(): Snackbar {
            val snackbar = Snackbar.make(activity.findViewById<View>(android.R.id.content)!!, text, duration)
            snackbar.view.setBackgroundColor(Color.RED)
            return snackbar
        }
    }
}
