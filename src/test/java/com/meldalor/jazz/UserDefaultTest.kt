/*
 * Tests UserDefault's history limit and escaping, its file cache, and which clear calls drop which
 * preferences.
 */
package com.meldalor.jazz

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserDefaultTest {
    private val userDefault = UserDefault(RuntimeEnvironment.getApplication())

    @Test
    fun historyKeepsThe52NewestAndQuotedTitles() {
        // That makes 61 entries in all, but only the newest 52 survive: the quoted title, then
        // song 59 down to song 9.
        for (i in 0 until 60) userDefault.saveHistoryData("song $i", "station")
        // Quotes, a backslash and a slash must survive the round trip.
        userDefault.saveHistoryData("He said \"hi\" \\ / back", "New Age")

        val history = userDefault.historyArray
        assertEquals(52, history.size)
        assertEquals("He said \"hi\" \\ / back", history[0].songTitle)
        assertEquals("New Age", history[0].stationTitle)
        assertEquals("song 59", history[1].songTitle)
        assertEquals("song 9", history[51].songTitle)
    }

    @Test
    fun filesAndClearing() {
        userDefault.saveFile("pls.txt", "File1=http://a/")
        assertEquals("File1=http://a/", userDefault.readFile("pls.txt"))
        // After clearPlsCache, a read of the cached file gives an empty string.
        userDefault.clearPlsCache()
        assertEquals("", userDefault.readFile("pls.txt"))

        userDefault.url = "http://a/"
        userDefault.lastUrl = "http://b/"
        userDefault.stationTitle = "A"
        // Clears both URLs but keeps the station title.
        userDefault.clearLastUrl()
        assertEquals("", userDefault.url)
        assertEquals("", userDefault.lastUrl)
        assertEquals("A", userDefault.stationTitle)

        userDefault.saveHistoryData("song", "A")
        // Wipes the station title and the history too.
        userDefault.resetPreferences()
        assertEquals("", userDefault.stationTitle)
        assertEquals(0, userDefault.historyArray.size)
    }
}
