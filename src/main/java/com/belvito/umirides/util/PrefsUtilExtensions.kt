/*
 * Kotlin extension functions on Context, each passing its receiver as the context argument to the
 * matching PrefsUtil method and returning that method's result unchanged, so screens call
 * context.getConfig() rather than PrefsUtil.getConfig(context).
 */
package com.belvito.umirides.util

import android.content.Context

import com.belvito.umirides.model.Central
import com.belvito.umirides.model.Config
import com.belvito.umirides.model.Customer
import com.belvito.umirides.model.response_model.CardsResponseModel

/**
 * PrefsUtil's stored values read and written from a Context, for Kotlin screens.
 */
fun Context.getCustomerObject(): Customer? = PrefsUtil.getCustomerObject(this)

fun Context.getConfig(): Config? = PrefsUtil.getConfig(this)

fun Context.getCentralObject(): Central? = PrefsUtil.getCentralObject(this)

/**
 * A null comes straight from PrefsUtil; nothing here supplies a default preference.
 */
fun Context.getPaymentPreference(): Int? = PrefsUtil.getPaymentPreference(this)

fun Context.getWalletValue(): String? = PrefsUtil.getWalletValue(this)

fun Context.savePaymentPreference(index: Int) = PrefsUtil.savePaymentPreference(this, index)

fun Context.saveCardsList(cards: CardsResponseModel) = PrefsUtil.saveCardsList(this, cards)
