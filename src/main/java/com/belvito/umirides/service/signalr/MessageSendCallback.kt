/*
 * Reports whether a SignalR hub method call went out or failed.
 */
package com.belvito.umirides.service.signalr

interface MessageSendCallback {
    fun onSuccess()
    fun onFailure(throwable: Throwable?)
}
