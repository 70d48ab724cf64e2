/*
 * Defines an action taking a message string that ignores it and does nothing.
 */
package com.meldalor.jazz

object PlayerActivityMyTimerTaskRunClosure2 : Function1<String, Unit> {
    override operator fun invoke(message: String){
    }
}
