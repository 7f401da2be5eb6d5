package com.belvito.umirides.model

/**
 * IsSuccess may be null, which is neither success nor failure; compare with true.
 */
data class CreateCardResponseModel(var IsSuccess: Boolean? = null, var Data: String? = null)
