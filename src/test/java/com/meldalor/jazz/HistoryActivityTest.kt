/*
 * Robolectric tests for HistoryActivity. Two songs are saved through UserDefault, then the list is
 * checked for newest-first order and a timestamp. A tap on a row opens a web search for its song,
 * or shows a toast when no app can view it.
 */
package com.meldalor.jazz

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    private fun openHistory(): HistoryActivity {
        val userDefault = UserDefault(RuntimeEnvironment.getApplication())
        // These are saved oldest first, so "Blue Train" should head the list.
        userDefault.saveHistoryData("Take Five & More", "Jazz FM")
        userDefault.saveHistoryData("Blue Train", "New Age")
        return Robolectric.setupActivity(HistoryActivity::class.java)
    }

    private fun row(list: ListView, position: Int): List<String> {
        // A null convertView makes the adapter build a fresh row.
        val view = list.adapter.getView(position, null, list)
        return listOf(R.id.song, R.id.station, R.id.timestamp).map { view.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun listsNewestFirstAndSearchesTappedSong() {
        val activity = openHistory()
        val list = activity.findViewById<ListView>(R.id.myHistoryListView)
        assertEquals(2, list.adapter.count)
        assertEquals(listOf("Blue Train", "New Age"), row(list, 0).take(2))
        assertEquals(listOf("Take Five & More", "Jazz FM"), row(list, 1).take(2))
        // The timestamp looks like "3/14 09:05": one or two digits on each side of the slash, then
        // two-digit pairs around a colon.
        assertTrue(row(list, 0)[2].matches(Regex("\\d{1,2}/\\d{1,2} \\d\\d:\\d\\d")))

        // The song is form-encoded into q, so spaces become + and & becomes %26.
        val uri = Uri.parse("http://google.com/search?q=Take+Five+%26+More")
        // Registers a match for the VIEW intent so the activity finds a browser.
        // withoutBrowserShowsToast leaves this out.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, uri), ResolveInfo())
        list.performItemClick(null, 1, 0)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(uri, started.data)
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("search ") && it.msg.contains("Take Five & More") })
    }

    @Test
    fun withoutBrowserShowsToast() {
        val activity = openHistory()
        activity.findViewById<ListView>(R.id.myHistoryListView).performItemClick(null, 0, 0)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("Could not open this with your browser.", ShadowToast.getTextOfLatestToast())
    }
}
