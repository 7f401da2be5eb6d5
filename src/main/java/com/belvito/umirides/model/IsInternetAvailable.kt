/*
 * Wraps one required connectivity flag, so every caller must supply it.
 */
package com.belvito.umirides.model

data class IsInternetAvailable(val isInternetAvailable: Boolean)
