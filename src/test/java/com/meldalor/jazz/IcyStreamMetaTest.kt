/*
 * Tests IcyStreamMeta against IcyStation, a local server that answers each connection with a
 * canned ICY response. The bitrate and metadata interval come from the headers, and StreamTitle
 * comes from the metadata block. Failures arrive as didLoadedError messages.
 */
package com.meldalor.jazz

import java.net.ServerSocket
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IcyStreamMetaTest {
    private val http = "HTTP/1.0 200 OK\r\ncontent-type: audio/mpeg\r\nicy-br: 128"

    /** Loads url's metadata; gives "" on didLoaded, else didLoadedError's reason. */
    private fun load(meta: IcyStreamMeta, url: URL): String {
        var result: String? = null
        meta.streamUrl = url
        meta.didLoaded = { result = "" }
        meta.didLoadedError = { result = it }
        meta.refreshMeta()
        // idleUntil pumps the main looper, so callbacks posted there can run.
        idleUntil { result != null }
        return result!!
    }

    private fun loadFrom(head: String, metaint: Int, text: String) = IcyStreamMeta().also { meta ->
        IcyStation { IcyStation.response(head, metaint, text) }.use { assertEquals("", load(meta, it.url)) }
    }

    @Test
    fun readsTitleAndBitrate() {
        // "StreamTitle='...';" is 32 bytes here: it fills its block with no zero padding.
        val meta = loadFrom("$http\r\nicy-metaint: 16", 16, "StreamTitle='An Artist  - Song';")
        assertEquals("128", meta.bitrate)
        // The two spaces before the dash are dropped, and getTitle() keeps the part after " - ".
        assertEquals("An Artist- Song", meta.streamTitle)
        assertEquals("Song", meta.getTitle())
        assertEquals("Whole Title", loadFrom("$http\r\nicy-metaint: 16", 16, "StreamTitle=' Whole Title ';").getTitle())
        // Empty text gives a length byte of 0 and no block at all.
        assertEquals("", loadFrom("$http\r\nicy-metaint: 16", 16, "").streamTitle)
    }

    @Test
    fun readsMetaintFromHeaderLinesInTheStream() {
        // The metadata interval arrives here in a second header inside the body, after the first
        // blank line.
        val meta = loadFrom("$http\r\n\r\nICY 200 OK\r\nicy-metaint: 8", 8, "StreamTitle='A - B';")
        assertEquals("A - B", meta.streamTitle)
    }

    @Test
    fun reportsErrors() {
        IcyStation { IcyStation.response(http, 16, "StreamTitle='A';") }.use {
            // With no icy-metaint header, the offset stays at 0.
            assertEquals("metaDataOffset == 0", load(IcyStreamMeta(), it.url))
        }
        // The port is freed before the connection is tried, so nothing listens on it.
        val port = ServerSocket(0).use { it.localPort }
        assertTrue(load(IcyStreamMeta(), URL("http://localhost:$port/")).startsWith("Connection error: "))
    }
}
