/*
 * Holds an error code and message; both are mutable and default to null.
 */
package com.belvito.umirides.model

data class ErrorModel(var Code: String? =null, var Message: String? =null)
