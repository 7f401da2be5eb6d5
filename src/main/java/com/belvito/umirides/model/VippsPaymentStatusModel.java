/*
 * Gson-mapped payment status result that keeps the transaction id, status, amount and error text,
 * all as strings. Because it is Serializable, it can be placed in a Bundle or an Intent extra.
 */
package com.belvito.umirides.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VippsPaymentStatusModel implements Serializable {
    /**
     * The SerializedName values fix the JSON keys, including the lowercase "amount", so renaming a
     * Java field does not change the key it maps to.
     */
    @SerializedName("TransactionId")
    String TransactionId;
    @SerializedName("PaymentStatus")
    String PaymentStatus;
    @SerializedName("amount")
    String amount;
    @SerializedName("Error")
    String Error;


    public String getTransactionId() {
        return TransactionId;
    }

    public void setTransactionId(String transactionId) {
        TransactionId = transactionId;
    }

    public String getPaymentStatus() {
        return PaymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        PaymentStatus = paymentStatus;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }
}
