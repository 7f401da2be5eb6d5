/*
 * Holds an optional order id, null by default, as the payload of an order-status-updated message.
 */
package com.belvito.umirides.model.eventbusmodels

data class OrderStatusUpdated(val orderId: Long? = null)
