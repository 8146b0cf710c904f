package com.elnora.yxc.print;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A customer's order (订货单), with where and to whom it goes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerOrderReceipts extends Receipts {
    /**
     * Printed below the head; an empty phone or address line is left out.
     */
    private String phone;
    private String address;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
