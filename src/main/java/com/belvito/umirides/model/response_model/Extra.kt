/*
 * Holds an id, an amount and a name, all nullable and null by default.
 */
package com.belvito.umirides.model.response_model

data class Extra(
    var Id: Int? = null,
    var Amount: Int? = null,
    var Name: String? = null,
)
