/*
 * Bundles an optional order id, feedback text, customer id and source for an error report. Its
 * fields carry no @SerializedName, so their capitalized property names serve directly as keys.
 */
package com.belvito.umirides.model.request_model

import androidx.annotation.Keep

@Keep
data class ErrorReportModel(
    val OrderId: Int? = null,
    val Feedback: String? = null,
    val CustomerId: Int? = null,
    val Source: String? = null
)
