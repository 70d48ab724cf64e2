/*
 * Robolectric tests for PlayerActivity. Each test stores a station through UserDefault and builds
 * the activity, so onCreate runs play(). The tests then check the player, the titles shown, the
 * saved history and the buttons. The metadata test serves ICY responses from an IcyStation, and
 * @After destroys the activity so its timer and player do not outlive the test.
 */
package com.meldalor.jazz

import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private var controller: ActivityController<PlayerActivity>? = null

    /**
     * A null url leaves the preferences empty, so onCreate stores the default station.
     */
    private fun start(url: String?, title: String = ""): PlayerActivity {
        val userDefault = UserDefault(RuntimeEnvironment.getApplication())
        if (url != null) {
            userDefault.url = url
            userDefault.stationTitle = title
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url ?: "http://localhost:8000/"), ShadowMediaPlayer.MediaInfo())
        controller = Robolectric.buildActivity(PlayerActivity::class.java).setup()
        return controller!!.get()
    }

    @After
    fun destroy() {
        controller?.destroy()
    }

    @Test
    fun playsTheStoredStation() {
        val activity = start("http://localhost:1/jazz", "Jazz FM")
        assertEquals("Jazz FM", activity.findViewById<TextView>(R.id.stationTitle).text.toString())
        val player = shadowOf(activity.mediaPlayer)
        assertEquals(DataSource.toDataSource("http://localhost:1/jazz"), player.dataSource)
        // By this point the prepared listener has run and called start().
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        // AdView.loadAd reports error code 3 to the banner's listener, which logs it.
        assertTrue(ShadowLog.getLogsForTag("mAdView").any { it.msg == "onAdFailedToLoad errorCode: 3" })
    }

    @Test
    fun showsAndSavesTheNowPlayingSong() {
        var served = 0
        IcyStation {
            // The first two connections get one title and later ones get another, so both a repeat
            // and a change can be tried.
            served++
            val title = if (served <= 2) "A, B - C" else "D - E"
            IcyStation.response("HTTP/1.0 200 OK\r\nicy-br: 128\r\nicy-metaint: 16", 16, "StreamTitle='$title';")
        }.use { station ->
            val activity = start(station.url.toString(), "Jazz FM")
            val song = activity.findViewById<TextView>(R.id.songTitle)
            idleUntil { song.text.toString() == "A, B - C" }
            // The icy-br header is appended to the station name.
            assertEquals("Jazz FM [128 bps]", activity.findViewById<TextView>(R.id.stationTitle).text.toString())

            PlayerActivity.MyTimerTask(activity).run() // the same song again
            PlayerActivity.MyTimerTask(activity).run() // the next song
            idleUntil { song.text.toString() == "D - E" }
            // The history is newest first. The repeated title is saved only once, and the comma is
            // left out of the saved title.
            assertEquals(listOf("D - E", "A B - C"), activity.userDefault!!.historyArray.map { it.songTitle })
        }
    }

    @Test
    fun storesTheDefaultStationFirst() {
        val activity = start(null)
        assertEquals("http://localhost:8000/", activity.userDefault!!.url)
        assertEquals("New Age", activity.findViewById<TextView>(R.id.stationTitle).text.toString())
    }

    @Test
    fun buttonsStopRestartRateAndOpenHistory() {
        val activity = start("http://localhost:1/jazz")
        val play = activity.findViewById<TextView>(R.id.playButton)
        // The first click stops playback, since setup already started it.
        play.performClick()
        assertNull(activity.mediaPlayer)
        assertEquals("Play", play.text.toString())
        play.performClick()
        assertNotNull(activity.mediaPlayer)
        assertEquals("Stop", play.text.toString())
        // Only the click that restarts playback counts a play for the review prompt.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("PlayCount", 0))

        activity.findViewById<View>(R.id.starButton).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        activity.findViewById<View>(R.id.historyButton).performClick()
        assertEquals(HistoryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
