package com.belvito.umirides.model

/**
 * CreatedDate stays an unparsed String, and every field, including Amount, may be null.
 */
data class CustomerWalletHistory(
    var Id: Int? = null,
    var Name: String? = null,
    var UserId: Int? = null,
    var Amount: Double? = null,
    var AmountType: Int? =null,
    var IsPaid: Boolean? =null,
    var CreatedDate: String? =null

)
