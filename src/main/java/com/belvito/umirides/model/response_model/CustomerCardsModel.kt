/*
 * Describes one saved customer card as read from JSON. isDefaultCard is non-null and false unless
 * set, while every other field is nullable.
 */
package com.belvito.umirides.model.response_model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CustomerCardsModel(
    @SerializedName("Id") val id: Int? = null,
    @SerializedName("CardName") val cardName: String? = null,
    val CustomerId: Int? = null,
    @SerializedName("Brand") val brand: String? = null,
    val Country: String? = null,
    val ExpMonth: Int? = null,
    val ExpYear: Int? = null,
    @SerializedName("FundingType") val fundingType: String? = null,
    @SerializedName("LastDigit") val lastDigit: Int? = null,
    val ResponseData: String? = null,
    val CreatedDate: String? = null,
    @SerializedName("IsDefaultCard") val isDefaultCard: Boolean = false,
    val IsDeleted: Boolean? = null
)
