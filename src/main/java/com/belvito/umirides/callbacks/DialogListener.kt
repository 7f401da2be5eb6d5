/*
 * Lets a dialog report whether a permission was granted or denied.
 */
package com.belvito.umirides.callbacks

interface DialogListener {
    fun permissionGranted()
    fun permissionDenied()
}
