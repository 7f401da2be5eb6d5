/*
 * Pairs a payment type name with a fare amount; both are reference types that stay null until set,
 * and Serializable lets the object be written with Java serialization.
 */
package com.belvito.umirides.model;

import java.io.Serializable;

public class PaymentDetail implements Serializable {

    String PaymentTypeName;

    Double FareAmount;

    public String getPaymentTypeName() {
        return PaymentTypeName;
    }

    public void setPaymentTypeName(String paymentTypeName) {
        PaymentTypeName = paymentTypeName;
    }

    public Double getFareAmount() {
        return FareAmount;
    }

    public void setFareAmount(Double fareAmount) {
        FareAmount = fareAmount;
    }
}
