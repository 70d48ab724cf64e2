package com.meldalor.jazz

import android.util.Log

import com.google.android.gms.ads.AdListener

class PlayerActivityLoadAdBannerClosure : AdListener(){
    override fun onAdLoaded() {
        // Code to be executed when an ad finishes loading.
        Log.d("mAdView", "onAdLoaded")
    }

    override fun onAdFailedToLoad(errorCode : Int) {
        // Code to be executed when an ad request fails.
        Log.d("mAdView", "onAdFailedToLoad errorCode: $errorCode")
    }

    override fun onAdOpened() {
        // Code to be executed when an ad opens an overlay that
        // covers the screen.
        Log.d("mAdView", "onAdOpened")
    }

    override fun onAdClicked() {
        // Code to be executed when the user clicks on an ad.
        Log.d("mAdView", "onAdClicked")
    }

    override fun onAdLeftApplication() {
        // Code to be executed when the user has left the app.
        Log.d("mAdView", "onAdLeftApplication")
    }

    override fun onAdClosed() {
        // Code to be executed when the user is about to return
        // to the app after tapping on an ad.
        Log.d("mAdView", "onAdClosed")
    }
}
