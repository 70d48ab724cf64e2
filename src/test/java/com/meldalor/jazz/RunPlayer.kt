package com.meldalor.jazz

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The start (README): Robolectric hosts PlayerActivity on the default station for about 20 s, then
 * its History screen. Not a test: Surefire's default run leaves it out; -Dtest=RunPlayer runs it.
 */
@RunWith(RobolectricTestRunner::class)
class RunPlayer {
    private fun texts(view: View, vararg ids: Int) = ids.joinToString(" | ") { view.findViewById<TextView>(it).text }

    @Test
    fun run() {
        // A device's decoder would know the stream; Robolectric's MediaPlayer is told of it.
        val url = RuntimeEnvironment.getApplication().getString(R.string.station_url)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo())
        val controller = Robolectric.buildActivity(PlayerActivity::class.java).setup()
        val player = controller.get().window.decorView
        var shown = ""
        repeat(200) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
            val now = texts(player, R.id.stationTitle, R.id.songTitle)
            if (now != shown) println("\nPlayer: $now")
            shown = now
        }

        player.findViewById<View>(R.id.historyButton).performClick()
        val history = Robolectric.buildActivity(HistoryActivity::class.java, shadowOf(controller.get()).nextStartedActivity).setup()
        val list = history.get().findViewById<ListView>(R.id.myHistoryListView)
        for (i in 0 until list.adapter.count) {
            println("History: " + texts(list.adapter.getView(i, null, list), R.id.song, R.id.station, R.id.timestamp))
        }
        history.destroy()
        controller.destroy()
    }
}
