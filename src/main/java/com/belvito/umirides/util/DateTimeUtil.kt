package com.belvito.umirides.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateTimeUtil {
    private const val DATE_TIME_FORMATE_WITH_OFFSET = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"

    /**
     * A new formatter is made on each call because a SimpleDateFormat instance must not be shared
     * across threads.
     */
    val dateTimeWithOffset: String
        get() {
            // Set the date format
            val sdf = SimpleDateFormat(DATE_TIME_FORMATE_WITH_OFFSET, Locale.getDefault())
            // Current date
            val currentDateWithTimeZone = Date()
            return sdf.format(currentDateWithTimeZone)
        }

    /**
     * This method returns the current date with format "yyyy-MM-dd'T'HH:mm:ss" as a string.
     */
    fun getDateTimeForApiAsString(): String {
        // Set the date format
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        // Current date
        val currentDateWithTimeZone = Date()
        // Uses device-local time with no milliseconds or offset, for example
        // "2019-07-09T04:56:20".
        return sdf.format(currentDateWithTimeZone)
    }

    fun getDateTimeFormattedForAppLocal(date: String): String {
        // Set the date format
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())


        // Set the output date format
        val sdfOutPutFormat = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())

        // Parsed input date, stays null when parsing fails
        var parsedDate: Date? = null
        try {
            // Milliseconds after the seconds are ignored, if any: "2019-07-09T04:56:20.123" and
            // "2019-07-09T04:56:20" both become "09-07-2019 04:56".
            parsedDate = sdf.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            // A date that does not parse is shown as it came.
            return date
        }
        return sdfOutPutFormat.format(parsedDate)
    }

    /**
     * Reformats the given date through "yyyy-MM-dd'T'HH:mm:ss" and turns the result back into a date object,
     * dropping the milliseconds.
     * @param date The date to reformat
     * @return parsedData - This is date object which will look like this 2019-07-09T04:56:20
     */
    fun getFormatedDateObject(date: Date): Date {
        // Set the date format to into a parsable format.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        // Get the calender instance and set the time with the date we have fetched.
        val calendar = Calendar.getInstance()
        calendar.setTime(date)
        // The text has no millisecond field, so 04:56:20.789 parses back as 04:56:20.000.
        val formattedDate: String = simpleDateFormat.format(calendar.getTime())
        // Parse the formatted text back with the same format.
        return simpleDateFormat.parse(formattedDate)
    }

    fun convertMilliToSeconds(milliseconds: Long): Long {
        // Integer division truncates, so 1999 gives 1.
        return milliseconds / 1000
    }

    fun convertHoursToMinutes(hours: Double): Double {
        // For example, 1.5 hours gives 90.0 minutes.
        return 60 * hours
    }
}
