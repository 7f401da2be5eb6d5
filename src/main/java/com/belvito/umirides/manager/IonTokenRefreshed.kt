/*
 * Callback contract with one method, onTokenRefreshed, that takes no arguments and returns
 * nothing.
 */
package com.belvito.umirides.manager

interface IonTokenRefreshed {
    fun onTokenRefreshed()
}
