/*
 * Shows a dialog asking the user to review the app, and opens the app's store page when they
 * agree. showReviewAlert counts each call in the default shared preferences and shows the dialog
 * only on certain counts, until the user has accepted once. showReviewAlertWithoutCountFlag shows
 * the dialog every time it is called. rootActivity must be set before either call, and
 * onClickedNo, if set, runs when the user declines.
 */
package com.meldalor.jazz

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.preference.PreferenceManager

import androidx.appcompat.app.AlertDialog

class ReviewAlert {

    /**
     * Supplies the resources, the preferences and the context for the dialog and the store intent.
     * Most methods dereference it with !!, so it must be non-null.
     */
    var rootActivity: Activity? = null
    /**
     * Runs when the user presses the negative button in either dialog. A null value just skips it.
     */
    var onClickedNo: (() -> Unit)? = null

    /**
     * Increments the play count before checking it, so the check sees the new value. Returns true
     * only when the dialog was shown.
     */
    fun showReviewAlert(): Boolean {
        countUpPlayCount()
        if (isEnableShowReviewAlert()) {
            val title = rootActivity!!.resources.getString(R.string.review_alert_title)
            val message = rootActivity!!.resources.getString(R.string.review_alert_message)
            val labelYes = rootActivity!!.resources.getString(R.string.review_alert_yes)
            val labelNo = rootActivity!!.resources.getString(R.string.review_alert_no)

            // Declining does not set the shown flag, so the counted dialog can appear again on a
            // later matching count.
            AlertDialog.Builder(rootActivity!!)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(labelYes) { _, _ ->
                    updateShowedReviewAlertFlag()
                    goToThisAppPageOnGooglePlay()
                }
                .setNegativeButton(labelNo, { _, _ ->
                    onClickedNo?.let { it() }
                })
                .show()
            return true
        }
        return false
    }

    fun showReviewAlertWithoutCountFlag() {
        val title = rootActivity!!.resources.getString(R.string.review_alert_title)
        val message = rootActivity!!.resources.getString(R.string.review_alert_message)
        val labelYes = rootActivity!!.resources.getString(R.string.review_alert_yes)
        val labelNo = rootActivity!!.resources.getString(R.string.review_alert_no)

        AlertDialog.Builder(rootActivity!!)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(labelYes) { _, _ ->
                updateShowedReviewAlertFlag()
                goToThisAppPageOnGooglePlay()
            }
            .setNegativeButton(labelNo, { _, _ ->
                onClickedNo?.let { it() }
            })
            .show()
    }

    private fun goToThisAppPageOnGooglePlay() {
        val goToMarket = Intent(Intent.ACTION_VIEW)
        // Builds a market: URI from the package name. If no installed app can handle this URI,
        // startActivity throws ActivityNotFoundException.
        goToMarket.data = Uri.parse("market://details?id=" + rootActivity!!.packageName)
        rootActivity!!.startActivity(goToMarket)
    }

    private fun countUpPlayCount(): Int {
        val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(
            rootActivity
        )
        // A missing key reads as 0, so the first call stores 1.
        val count = pref.getInt("PlayCount", 0)
        val newCount = count + 1
        val editor = pref.edit()
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // the read in isEnableShowReviewAlert sees the new count.
        editor.putInt("PlayCount", newCount).apply()
        return newCount
    }

    private fun updateShowedReviewAlertFlag() {
        val editor = PreferenceManager.getDefaultSharedPreferences(rootActivity)
            .edit()
        editor.putBoolean("ShowedAReviewAlert", true).apply()
    }

    private fun isEnableShowReviewAlert(): Boolean {
        val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(
            rootActivity
        )
        val count = pref.getInt("PlayCount", 0)
        val hasShowed = pref.getBoolean("ShowedAReviewAlert", false)

        // Once the user accepts, this counted path never shows the dialog again.
        if (hasShowed) {
            return false
        }
        // True on counts 8, 23, 38 and so on, which is every 15th call starting at the 8th.
        return (count % 15) == 8
    }
}
