package com.meldalor.jazz

import android.annotation.SuppressLint
import android.os.AsyncTask
import java.io.InputStream
import java.net.URL
import java.util.regex.Pattern

/**
 * Reads ICY in-stream metadata from streamUrl on an AsyncTask, parses it into a key-value map and
 * reports back through didLoaded or didLoadedError on the main thread. getMetadata starts a
 * download only while no map is stored, and it returns whatever map is there at that moment.
 * Because of this, the first streamTitle or getTitle call returns "" and only starts the fetch, so
 * callers read the title again once didLoaded fires. bitrate is set from the response headers as a
 * side effect of each download. streamUrl must be set before any refresh.
 */
class IcyStreamMeta {
    /**
     * Stays null until a download succeeds. It is written from the background thread in
     * doInBackground.
     */
    private var metadata: HashMap<String, String>? = null
    var streamUrl: URL? = null
    var bitrate: String = ""

    /**
     * Both callbacks run from onPostExecute, on the main thread.
     */
    var didLoaded: (() -> Unit)? = null
    var didLoadedError: ((error: String) -> Unit)? = null


    val streamTitle: String?
        get() {
            val meta = getMetadata()
            if (meta != null) {
                // Returns "" both when no map is loaded yet and when the StreamTitle key is
                // absent.
                if (!meta.containsKey("StreamTitle"))
                    return ""
                else {
                    val streamTitle = meta["StreamTitle"]!!
                    // Removes every run of two spaces, so "A  B" becomes "AB".
                    return streamTitle.replace("  ", "")
                }
            }
            return ""
        }

    fun getTitle(): String {
        val meta = getMetadata()
        if (meta != null) {
            if (meta.containsKey("StreamTitle")) {
                val streamTitle = meta["StreamTitle"]!!
                // Keeps the text after the first "-", so "Artist - Song " becomes " Song ". If
                // there is no "-", indexOf returns -1, so the whole string is kept.
                val songTitle = streamTitle.substring(streamTitle.indexOf("-") + 1)

                var startIndex = 0
                var endIndex = songTitle.length - 1
                var startFound = false

                // A hand-written trim. First startIndex moves past leading characters at or below
                // ' ', then endIndex moves back past trailing ones. " Song " gives "Song", and an
                // all-blank string ends with startIndex past endIndex, which yields "".
                while (startIndex <= endIndex) {
                    val index = if (!startFound) startIndex else endIndex
                    val match = songTitle[index] <= ' '

                    if (!startFound) {
                        if (!match)
                            startFound = true
                        else
                            startIndex++
                    } else {
                        if (!match)
                            break
                        endIndex--
                    }
                }
                return songTitle.subSequence(startIndex, endIndex + 1).toString()
            }
        }

        return ""
    }

    // Starts an asynchronous refresh when nothing has been loaded yet
    fun getMetadata(): Map<String, String>? {
        if (metadata == null) {
            refreshMeta()
        }
        // Returns null right after the first refresh starts, because the task has not finished
        // yet.
        return metadata
    }

    @Synchronized
    fun refreshMeta() {
        // The URL passed to execute is ignored, because doInBackground reads the streamUrl field.
        // Each call starts a new download.
        DownloadFilesTask().execute(streamUrl)
    }

    @SuppressLint("StaticFieldLeak")
    private inner class DownloadFilesTask : AsyncTask<URL, Int, String>() {
        override fun doInBackground(vararg urls: URL): String {
            var inputStream: InputStream? = null
            try {

                val con = streamUrl!!.openConnection()
                // Asking for Icy-MetaData makes the server interleave metadata blocks in the
                // stream and announce their interval in icy-metaint.
                con.setRequestProperty("Icy-MetaData", "1")
                con.setRequestProperty("Connection", "close")
                con.setRequestProperty("Accept", null)
                // Timeouts are in milliseconds.
                con.connectTimeout = 5000
                con.readTimeout = 1000
                con.connect()

                inputStream = con.getInputStream()
                val stream = inputStream ?: return "stream == null"

                val headers = con.headerFields ?: return "headers == null"

                // icy-br: stream bitrate
                bitrate = if (headers.containsKey("icy-br")) headers["icy-br"]!![0] else ""

                // icy-metaint     metadata every icy-metaint-th byte
                var metaDataOffset = 0

                // When the interval is not in the parsed headers, it is looked for in raw header
                // text read byte by byte from the body. Reading stops at the first blank line or
                // after 1000 characters.
                if (!headers.containsKey("icy-metaint")) {
                    // if headers didn't specify icy-metaint, read from stream
                    var b: Int
                    val bufferB = StringBuilder()

                    while (true) {
                        b = stream.read()
                        bufferB.append(b.toChar())
                        val hasCR = bufferB.length > 5 && bufferB.substring((bufferB.length - 4)) == "\r\n\r\n"
                        val hasOverflow = bufferB.length > 1000

                        if (hasCR || hasOverflow) {
                            // Group 2 holds the header value up to the line end. If nothing
                            // matches, metaDataOffset stays 0.
                            val m = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n").matcher(bufferB.toString())
                            if (m.find()) {
                                metaDataOffset = m.group(2).toInt()
                            }
                            break
                        }
                    }
                } else {
                    metaDataOffset = headers["icy-metaint"]!![0].toInt()
                }
                // Without an interval there is no known position for the metadata block, so the
                // method returns an error message.
                if (metaDataOffset == 0) {
                    stream.close()
                    return "metaDataOffset == 0"
                }

                // read metaDataOffset bytes, then the metadata block
                var b: Int = stream.read()
                var count = 0
                // 4080 is 255*16, the largest length one byte can encode. It only keeps the break
                // test false until the real length byte is read.
                var metaDataLength = 4080 // 4080 is the max length
                val bufferB = StringBuilder()
                while (b != -1) {
                    count += 1
                    if (count == metaDataOffset + 1)
                        metaDataLength = b * 16

                    if (count > metaDataOffset + 1 && count <= (metaDataOffset + 1 + metaDataLength)) {
                        // Zero bytes are padding that fills the block up to a multiple of 16, so
                        // they are skipped.
                        if (b != 0)
                            bufferB.append(b.toChar())
                    }
                    if (count > (metaDataOffset + metaDataLength))
                        break
                    b = stream.read()
                }

                metadata = parseMetadata(bufferB.toString())

                stream.close()
                return ""

            } catch (exception: Exception) {
                // Any failure becomes a returned message, which onPostExecute passes to
                // didLoadedError instead of throwing.
                inputStream?.close()
                return "Connection error: " + exception.toString()

            } finally {
                inputStream?.close()

            }
        }

        override fun onPostExecute(errorMessage: String?) {
            // An empty string means success. Any other text is an error description.
            if (errorMessage != null && errorMessage != "") {
                didLoadedError?.invoke(errorMessage)
            }
            else
            {
                didLoaded?.invoke()
            }
        }
    }


    /**
     * Splits on ';' and keeps each piece shaped key='value'. "StreamTitle='A - B';StreamUrl='';"
     * gives StreamTitle to "A - B" and StreamUrl to "". Pieces that do not match are dropped, and
     * for a repeated key the last value wins.
     */
    private fun parseMetadata(metaString: String): HashMap<String, String> {
        System.out.print(metaString)
        // Kotlin's split keeps trailing empty strings, so dropLastWhile removes the empty piece
        // left after the final ';'.
        val metaData = metaString.split(";".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()

        // The anchors and the greedy group take everything between the first "='" and the last "'"
        // of a piece as the value.
        val metaPattern: Pattern = Pattern.compile("^([a-zA-Z]+)='(.*)'$")

        val metadata = HashMap<String, String>()
        for (i in metaData) {
            val m = metaPattern.matcher(i)
            if (m.find()) {
                metadata[m.group(1)!!] = m.group(2)!!
            }
        }

        return metadata
    }

}
