package com.belvito.umirides.model.response_model

import androidx.annotation.Keep

/**
 * IsDefaultCard is non-null and defaults to false. IsDeleted stays nullable, so an unknown value
 * is null rather than false.
 */
@Keep
data class CustomerCardsModel(
    val Id: Int? = null,
    val CardName: String? = null,
    val CustomerId: Int? = null,
    val Brand: String? = null,
    val Country: String? = null,
    val ExpMonth: Int? = null,
    val ExpYear: Int? = null,
    val FundingType: String? = null,
    val LastDigit: Int? = null,
    val ResponseData: String? = null,
    val CreatedDate: String? = null,
    val IsDefaultCard: Boolean = false,
    val IsDeleted: Boolean? = null
)
