/*
 * Holds feedback text, customer id, rating and source, all nullable and mutable. Each
 * @SerializedName maps a lowercase property to the capitalized JSON key Gson reads and writes.
 */
package com.belvito.umirides.model.request_model

import com.google.gson.annotations.SerializedName

data class FeedbackRequest(
    @SerializedName("Feedback") var feedback: String? = null,
    @SerializedName("CustomerId") var customerId: Int? = null,
    @SerializedName("Rating") var rating: Int? = null,
    @SerializedName("Source") var source: String? = null
)
