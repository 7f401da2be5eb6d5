/*
 * Holds the details of one payment and converts them to a map. Fields are set through the full
 * constructor or the setters, and toMap reads them back through the getters and puts each under a
 * key name taken from Constant, so whatever consumes the map depends on those constants rather
 * than on the field names.
 */
package com.belvito.umirides.model;

import com.belvito.umirides.util.Constant;

import java.util.HashMap;
import java.util.Map;

public class Payment {

    /**
     * CustomerId and OrderId are boxed Integers and can be null, while Amount is a primitive
     * double that defaults to 0.0.
     */
    Integer CustomerId;
    Integer OrderId;
    String TransactionId;
    double Amount;
    String ExternalStatus;
    String Response;

    /**
     * Leaves both ids and every string null and Amount at 0.0; toMap then stores those nulls as
     * values, which HashMap accepts.
     */
    public Payment()
    {

    }

    public Payment(Integer customerId, Integer orderId, String transactionId, double amount, String externalStatus, String response) {
        CustomerId = customerId;
        OrderId = orderId;
        TransactionId = transactionId;
        Amount = amount;
        ExternalStatus = externalStatus;
        Response = response;
    }

    /**
     * Builds a new HashMap on each call, so edits to the returned map never reach this object;
     * Amount is boxed to Double, and the order of entries is not fixed.
     */
    public Map<String, Object> toMap() {

        HashMap<String, Object> result = new HashMap<>();
        result.put(Constant.PAYMENT_CUSTOMERID_PARAM, getCustomerId());
        result.put(Constant.PAYMENT_ORDERID_PARAM, getOrderId());
        result.put(Constant.PAYMENT_TRANSACTIONID_PARAM, getTransactionId());
        result.put(Constant.PAYMENT_AMOUNT_PARAM, getAmount());
        result.put(Constant.PAYMENT_EXTERNALSTATUS_PARAM, getExternalStatus());
        result.put(Constant.PAYMENT_RESPONSE_PARAM, getResponse());

        return result;
    }

    public Integer getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(Integer customerId) {
        CustomerId = customerId;
    }

    public Integer getOrderId() {
        return OrderId;
    }

    public void setOrderId(Integer orderId) {
        OrderId = orderId;
    }

    public String getTransactionId() {
        return TransactionId;
    }

    public void setTransactionId(String transactionId) {
        TransactionId = transactionId;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getExternalStatus() {
        return ExternalStatus;
    }

    public void setExternalStatus(String externalStatus) {
        ExternalStatus = externalStatus;
    }

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        Response = response;
    }
}
