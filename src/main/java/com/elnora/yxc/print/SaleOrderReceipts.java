/*
 * Sale receipt: the base fields plus payment type and paid amount, which PrintHelper prints after
 * the goods table and only when they are non-empty.
 */
package com.elnora.yxc.print;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A sale (销售单), with how it was paid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaleOrderReceipts extends Receipts {
    private String payType;
    private String paidAmount;

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }
}
