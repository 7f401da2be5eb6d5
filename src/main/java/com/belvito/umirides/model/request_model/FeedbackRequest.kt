package com.belvito.umirides.model.request_model

/**
 * Every field is nullable and mutable, so the request can start empty and be filled in step by
 * step.
 */
data class FeedbackRequest(
    var Feedback: String? = null,
    var CustomerId: Int? = null,
    var Rating: Int? = null,
    var Source: String? = null
)
