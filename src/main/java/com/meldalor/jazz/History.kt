/*
 * Mutable record pairing a song title and station title with a millisecond timestamp.
 */
package com.meldalor.jazz

class History {
    var timestamp: Long = 0
    var songTitle: String = ""
    var stationTitle: String = ""
}
