package com.belvito.umirides.util

/**
 * The build's settings in one place.
 */
object BuildUtils {

    fun getDatabaseName(): String = "umirides_db"
}
