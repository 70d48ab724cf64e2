/*
 * Streams the stored station with MediaPlayer while a Timer refreshes its metadata every 5 s
 * through IcyStreamMeta. play() and stop() create and tear down the player and the timer together,
 * so a null mediaPlayer means playback is off, and onClick toggles between the two. onCreate must
 * set userDefault before play(), because play() reads the station URL from it.
 */
package com.meldalor.jazz

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import java.net.URL
import java.util.Timer
import java.util.TimerTask

class PlayerActivity : AppCompatActivity() {
    /**
     * Bound to the main looper, so work posted to it runs on the UI thread rather than on the
     * Timer's thread.
     */
    val mHandler = Handler(Looper.getMainLooper())
    var icyStreamMeta: IcyStreamMeta? = null
    var userDefault: UserDefault? = null
    var nowSongTitle: String = ""
    var mediaPlayer: MediaPlayer? = null
    private var timer: Timer? = null
    private val reviewAlert = ReviewAlert()

    /**
     * Refreshes the now-playing metadata; the closures post the results to the screen.
     */
    class MyTimerTask(val playerActivity: PlayerActivity) : TimerTask() {
        override fun run() {
            // Runs on the Timer's thread. The callbacks are set again on each run, before
            // refreshMeta() starts the fetch.
            val icyStreamMeta = playerActivity.icyStreamMeta!!
            icyStreamMeta.didLoaded = PlayerActivityMyTimerTaskRunClosure(this)
            icyStreamMeta.didLoadedError = PlayerActivityMyTimerTaskRunClosure2
            icyStreamMeta.refreshMeta()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        userDefault = UserDefault(this)
        // An empty URL means nothing was stored yet, so the default station is saved before play()
        // reads it.
        if (userDefault!!.url == "") {
            userDefault!!.url = getString(R.string.station_url)
            userDefault!!.stationTitle = getString(R.string.station_title)
        }
        reviewAlert.rootActivity = this

        MobileAds.initialize(this, PlayerActivityOnCreateClosure)
        loadAdBanner()

        updateStationTitleView(userDefault!!.stationTitle)
        play()
    }

    override fun onDestroy() {
        stop()
        super.onDestroy()
    }

    private fun loadAdBanner() {
        val adView = findViewById<AdView>(R.id.adView)
        adView.adListener = PlayerActivityLoadAdBannerClosure()
        adView.loadAd(AdRequest.Builder().build())
    }

    private fun play() {
        val player = MediaPlayer()
        player.setDataSource(userDefault!!.url)
        // prepareAsync returns at once, and playback starts only when the prepared callback fires.
        player.setOnPreparedListener { it.start() }
        player.prepareAsync()
        mediaPlayer = player

        icyStreamMeta = IcyStreamMeta()
        icyStreamMeta!!.streamUrl = URL(userDefault!!.url)
        timer = Timer()
        // A delay of 0 fetches the title at once, then again every 5000 ms until stop() cancels
        // the timer.
        timer!!.schedule(MyTimerTask(this), 0, 5000)
    }

    private fun stop() {
        mediaPlayer?.release()
        mediaPlayer = null
        timer?.cancel()
        timer = null
    }

    fun updateStationTitleView(title: String) {
        findViewById<TextView>(R.id.stationTitle).text = title
    }

    fun updateSongTitleView(title: String) {
        findViewById<TextView>(R.id.songTitle).text = title
    }

    fun onClick(view: View) {
        if (mediaPlayer != null) {
            stop()
        } else {
            play()
            reviewAlert.onClickedNo = PlayerActivityOnClickClosure
            reviewAlert.showReviewAlert()
        }
        (view as TextView).setText(if (mediaPlayer == null) R.string.play else R.string.stop)
    }

    fun clickedStarButton(view: View) {
        reviewAlert.onClickedNo = PlayerActivityClickedStarButtonClosure
        reviewAlert.showReviewAlertWithoutCountFlag()
    }

    fun clickedHistoryButton(view: View) {
        startActivity(Intent(this, HistoryActivity::class.java))
    }
}
