/*
 * Holds a redirect flag plus optional tour and transaction ids, and isRedirected starts as true.
 */
package com.belvito.umirides.model

class AdjustmentNotification {
    var isRedirected: Boolean? = true
    var tourId: String? = null
    var transactionId: String? = null

    constructor()

    /**
     * Leaves tourId and transactionId null.
     */
    constructor(isRedirected: Boolean) {
        this.isRedirected = isRedirected
    }

    constructor(isRedirected: Boolean, tourId: String?, transactionId: String?) {
        this.isRedirected = isRedirected
        this.tourId = tourId
        this.transactionId = transactionId
    }
}
