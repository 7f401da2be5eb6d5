/*
 * Gson fills this wallet history entry; fields without SerializedName bind by their capitalized
 * property names.
 */
package com.belvito.umirides.model

import com.google.gson.annotations.SerializedName

data class CustomerWalletHistory(
    var Id: Int? = null,
    @SerializedName("Name") var name: String? = null,
    var UserId: Int? = null,
    @SerializedName("Amount") var amount: Double? = null,
    @SerializedName("AmountType") var amountType: Int? =null,
    var IsPaid: Boolean? =null,
    @SerializedName("CreatedDate") var createdDate: String? =null

)
