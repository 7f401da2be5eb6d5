package com.belvito.umirides.model

/**
 * Id and Name are both nullable, so a reason may lack either value.
 */
data class CancellationReasonsModel(
    var Id: Int? = null,
    var Name: String? = null
)
