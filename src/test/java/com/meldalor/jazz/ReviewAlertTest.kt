/*
 * Tests ReviewAlert's prompt on a host activity. The counting call asks only on its eighth use and
 * never again after Yes, which opens the store page. The uncounted call asks at once, and No runs
 * onClickedNo.
 */
package com.meldalor.jazz

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReviewAlertTest {
    private val activity = Robolectric.setupActivity(HistoryActivity::class.java)
    private val reviewAlert = ReviewAlert().also { it.rootActivity = activity }

    private fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    private fun click(button: Int) {
        (latestDialog() as AlertDialog).getButton(button).performClick()
        // Lets work posted by the button's handler run before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun asksOnTheEighthPlayUntilYes() {
        repeat(7) { assertFalse(reviewAlert.showReviewAlert()) }
        assertEquals(null, latestDialog())
        assertTrue(reviewAlert.showReviewAlert())
        assertTrue(latestDialog()!!.isShowing)

        click(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.meldalor.newage", shadowOf(activity).nextStartedActivity.dataString)
        // After Yes, fifteen more counted calls still show nothing.
        repeat(15) { assertFalse(reviewAlert.showReviewAlert()) }
    }

    @Test
    fun noRunsOnClickedNoAndStarAsksAtAnyCount() {
        var clickedNo = false
        reviewAlert.onClickedNo = { clickedNo = true }
        // This call skips the count, so the very first call shows the dialog.
        reviewAlert.showReviewAlertWithoutCountFlag()
        click(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(clickedNo)
    }
}
