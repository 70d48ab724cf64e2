/*
 * Defines a no-argument action object whose invoke does nothing.
 */
package com.meldalor.jazz

object PlayerActivityClickedStarButtonClosure : () -> Unit {
    override operator fun invoke() {
    }
}
