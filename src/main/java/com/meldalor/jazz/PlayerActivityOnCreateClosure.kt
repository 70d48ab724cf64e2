/*
 * Listens for ad SDK initialization to finish, then ignores the reported status and does no work.
 */
package com.meldalor.jazz

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object PlayerActivityOnCreateClosure : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus?) { }
}
