/*
 * Lists the History entries read from UserDefault.historyArray, one row per entry showing song,
 * station and a short date-time. Tapping a row opens a web search for that entry's song title and
 * logs an analytics search event. onCreate copies the entries into listArray, and that same list
 * backs UserAdapter. clickedList therefore reads the tapped entry straight from listArray by
 * position, which only works while the adapter and listArray stay the same list.
 */
package com.meldalor.jazz

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date

class HistoryActivity : AppCompatActivity() {
    private var userDefault: UserDefault? = null
    private var adapter: UserAdapter? = null
    private var listArray: ArrayList<History>? = null

    /**
     * Logs a SEARCH event, putting the three arguments into the item id, item name and content
     * type parameters.
     */
    private fun sendFirebaseSearchEventMessage(id: String, name: String, value: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, value)
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SEARCH, bundle)
    }

    /**
     * The click position indexes listArray directly, which is valid because the adapter shows that
     * same list in the same order.
     */
    private fun clickedList(index: Int) {
        val title: String = listArray!![index].songTitle
        // Encodes the title for the query string, so "Blue Train" becomes "Blue+Train".
        val urlStr = URLEncoder.encode(title, "UTF-8")
        sendFirebaseSearchEventMessage("radio", "song_title", title)

        val uri = Uri.parse("http://google.com/search?q=$urlStr")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Checking first that some activity can handle the intent avoids the exception
        // startActivity throws when none can; in that case a toast is shown instead.
        val activities: List<ResolveInfo> = packageManager.queryIntentActivities(intent, 0)
        if (activities.isNotEmpty()) {
            startActivity(intent)
        } else {
            Toast.makeText(this, "Could not open this with your browser.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)

        userDefault = UserDefault(this)

        val myListView = findViewById<ListView>(R.id.myHistoryListView)
        myListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            clickedList(position)
        }

        // Entries are copied into a new list, so this screen keeps its own list to display and
        // index.
        listArray = ArrayList()
        for (history in userDefault!!.historyArray) {
            listArray!!.add(history)
        }

        // Resource id 0 is passed because getView inflates its own row layout and never uses
        // ArrayAdapter's default one.
        adapter = UserAdapter(this, 0, listArray!!)

        myListView.adapter = adapter
    }

    inner class UserAdapter(c: Context, id: Int, histories: ArrayList<History>) : ArrayAdapter<History>(c, id, histories) {
        private val layoutInflater: LayoutInflater = c.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            // Reuses a recycled row when the ListView offers one and inflates a new one only
            // otherwise.
            val convertView = view ?: layoutInflater.inflate(R.layout.history_list_item, parent, false)

            val songTextView = convertView.findViewById<TextView>(R.id.song)
            val stationTextView = convertView.findViewById<TextView>(R.id.station)
            val timestampTextView = convertView.findViewById<TextView>(R.id.timestamp)

            // Uses the default locale and time zone. A timestamp for March 5 at 14:07 local time
            // shows as "3/5 14:07".
            @SuppressLint("SimpleDateFormat") val dateFormat = SimpleDateFormat("M/d HH:mm")

            val timestamp = getItem(position)!!.timestamp
            songTextView.text = getItem(position)!!.songTitle
            stationTextView.text = getItem(position)!!.stationTitle
            timestampTextView.text = dateFormat.format(Date(timestamp))

            return convertView
        }
    }
}
