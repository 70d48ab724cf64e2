package com.meldalor.jazz

import android.os.Looper
import java.io.Closeable
import java.net.ServerSocket
import java.net.URL
import kotlin.concurrent.thread
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * A radio station on a local port for the tests: each connection gets what respond() gives.
 */
class IcyStation(val respond: () -> ByteArray) : Closeable {
    private val server = ServerSocket(0)
    val url = URL("http://localhost:${server.localPort}/")

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                val reader = socket.getInputStream().bufferedReader(Charsets.ISO_8859_1)
                while (reader.readLine().isNotEmpty()) { }
                socket.getOutputStream().write(respond())
                socket.close()
            }
        }
    }

    override fun close() = server.close()

    companion object {
        /** head, then metaint bytes of silence and one metadata block holding text, zero-padded. */
        fun response(head: String, metaint: Int, text: String): ByteArray {
            val block = text.toByteArray(Charsets.ISO_8859_1)
            val units = (block.size + 15) / 16
            return "$head\r\n\r\n".toByteArray() + ByteArray(metaint) + units.toByte() + block + ByteArray(units * 16 - block.size)
        }
    }
}

/** Runs the main looper until condition holds, for 10 s at most. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
