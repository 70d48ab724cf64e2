/*
 * Refreshes the player's station and song title views from the latest stream metadata, posting the
 * work to the activity's handler. A song title is saved to history only when it differs from the
 * last one seen.
 */
package com.meldalor.jazz

import kotlin.text.Regex

class PlayerActivityMyTimerTaskRunClosure (val timerTask : PlayerActivity.MyTimerTask): Function0<Unit> {

    override operator fun invoke() {
        timerTask.playerActivity.mHandler.post {
            val bitrate: String? = timerTask.playerActivity.icyStreamMeta?.bitrate

            var title: String = timerTask.playerActivity.userDefault!!.stationTitle
            // A bitrate of 128 turns title X into "X [128 bps]", while a null or empty bitrate
            // leaves the title bare.
            title = if(bitrate != null && bitrate != "") {
                "$title [$bitrate bps]"
            } else {
                title
            }

            timerTask.playerActivity.updateStationTitleView(title)
            timerTask.playerActivity.updateSongTitleView(timerTask.playerActivity.icyStreamMeta!!.streamTitle!!)

            // Commas are stripped before comparing and saving, so titles that differ only by
            // commas count as the same song.
            val nowSongTitle : String = timerTask.playerActivity.icyStreamMeta!!.streamTitle!!.replace(Regex(","), "")

            if(timerTask.playerActivity.nowSongTitle != nowSongTitle) {
                timerTask.playerActivity.userDefault!!.saveHistoryData(nowSongTitle, timerTask.playerActivity.userDefault!!.stationTitle)
                timerTask.playerActivity.nowSongTitle = nowSongTitle
            }
        }
    }

}
