/*
 * Two values that signal whether a dialog should be shown or dismissed.
 */
package com.belvito.umirides

enum class DialogEnum {
    DISMISS_DIALOG,
    SHOW_DIALOG
}
