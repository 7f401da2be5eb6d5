/*
 * Mutable holder for an optional AdjustmentNotification; the empty constructor leaves it null for
 * later assignment.
 */
package com.belvito.umirides.model

class NotificationRedirection {
    var adjustmentNotification: AdjustmentNotification? = null

    constructor()

    constructor(adjustmentNotification: AdjustmentNotification?) {
        this.adjustmentNotification = adjustmentNotification
    }
}
