/*
 * Stores station title, current and last URL and a song history as string preferences in a private
 * SharedPreferences file named user_data, and reads and writes small text files in the app's
 * private file area. Each string getter returns an empty string when its key is absent, and each
 * setter writes asynchronously with apply. The history is one JSON array string: saveHistoryData
 * reads it through historyArray, prepends an entry and rewrites the whole string.
 */
package com.meldalor.jazz

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UserDefault(private val context: Context) {
    private val userDefaults: SharedPreferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE)

    var stationTitle: String
        get() {
            return userDefaults.getString("title", "") ?: ""
        }
        set(newValue) {
            userDefaults.edit().putString("title", newValue).apply()
        }

    var lastUrl: String
        get() {
            return userDefaults.getString("lastUrl", "") ?: ""
        }
        set(newValue) {
            userDefaults.edit().putString("lastUrl", newValue).apply()
        }

    var url: String
        get() {
            return userDefaults.getString("url", "") ?: ""
        }
        set(newValue) {
            userDefaults.edit().putString("url", newValue).apply()
        }

    private var historyJSON: String
        get() {
            return userDefaults.getString("historyJSON", "") ?: ""
        }
        set(newValue) {
            userDefaults.edit().putString("historyJSON", newValue).apply()
        }

    val historyArray: Array<History>
        get() {
            // Parses the stored string on every access, so each read rebuilds the list.
            return parseHistoryJSON(historyJSON).toTypedArray()
        }

    private fun parseHistoryJSON(jsonText: String): ArrayList<History> {
        val res = ArrayList<History>()
        try {
            // An empty or non-array string throws here, and the outer catch returns an empty list.
            val obj = JSONArray(jsonText)
            for (i in 0 until obj.length()) {
                // This inner catch skips only entries lacking song, station or timestamp, and
                // keeps the rest.
                try {
                    val json = JSONObject(obj.get(i).toString())
                    val history = History()
                    history.songTitle = json.getString("song")
                    history.stationTitle = json.getString("station")
                    // The timestamp is stored as a quoted string, as saveHistoryData writes it, so
                    // it is read as a string and then converted.
                    history.timestamp = json.getString("timestamp").toLong()
                    res.add(history)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return res
    }

    fun saveHistoryData(songTitle: String, stationTitle: String) {
        // Keep at most the first 51 stored entries, then put the new one in front
        val newHistory = ArrayList<History>()
        for ((index, item) in historyArray.withIndex()) {
            if (index > 50) {
                break
            }
            newHistory.add(item)
        }
        val now = History()
        now.songTitle = songTitle
        now.stationTitle = stationTitle
        now.timestamp = System.currentTimeMillis()
        // Example: with 60 stored entries, indexes 0 to 50 are copied, the new entry goes to index
        // 0, and 52 entries are written.
        newHistory.add(0, now)

        val newHistoryJSON = ArrayList<String>()
        for (e in newHistory) {
            // JSONObject.quote escapes quotes and control characters in titles, so the hand-built
            // text stays valid JSON for parseHistoryJSON.
            newHistoryJSON += "{\"song\": ${JSONObject.quote(e.songTitle)}, \"station\": ${JSONObject.quote(e.stationTitle)}, \"timestamp\": \"${e.timestamp}\"}"
        }
        historyJSON = newHistoryJSON.joinToString(",", "[", "]")
    }

    fun saveFile(file: String, str: String) {
        Log.d("Mopi saveFile", str)
        try {
            // MODE_PRIVATE replaces any existing file content instead of appending to it.
            val fileOutputStream: FileOutputStream = context.openFileOutput(file, Context.MODE_PRIVATE)
            fileOutputStream.write(str.toByteArray())
            fileOutputStream.close()
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun readFile(file: String): String {
        val stringBuilder = StringBuilder()
        try {
            val fileInputStream: FileInputStream = context.openFileInput(file)
            val bufferedReader: BufferedReader = BufferedReader(InputStreamReader(fileInputStream, "UTF-8"))

            // readLine strips line terminators, so multi-line content comes back joined with no
            // separators.
            var line = bufferedReader.readLine()
            while (line != null) {
                stringBuilder.append(line)
                line = bufferedReader.readLine()
            }
            bufferedReader.close()
        } catch (e: IOException) { e.printStackTrace() }

        // A missing file throws FileNotFoundException, which is an IOException, so the method
        // returns an empty string.
        Log.d("Mopi readFile", stringBuilder.toString())
        return stringBuilder.toString()
    }

    /**
     * Clears both URL preferences but keeps the station title and the history.
     */
    fun clearLastUrl() {
        lastUrl = ""
        url = ""
    }

    fun clearPlsCache() {
        // Writes empty content to pls.txt; the file itself remains.
        saveFile("pls.txt", "")
    }

    fun resetPreferences() {
        val editor = userDefaults.edit()
        val allEntries: MutableMap<String, *> = userDefaults.all
        // All removals share one editor and one apply; when nothing is stored, no write is made.
        if (allEntries.isNotEmpty()) {
            for (key in allEntries.keys) {
                editor.remove(key)
            }
            editor.apply()
        }
    }
}
