/*
 * Defines a no-argument action object whose invoke does nothing.
 */
package com.meldalor.jazz

object PlayerActivityOnClickClosure : Function0<Unit> {
    override operator fun invoke() {
    }
}
