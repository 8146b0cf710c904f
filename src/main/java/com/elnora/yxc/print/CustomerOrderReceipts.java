package com.elnora.yxc.print;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.soldevel.network.entity.PrintSetting;

import java.util.List;

/**
 * Customer order receipt sent by the page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerOrderReceipts {
    private List<OrderDetail> orderDetails;
    private List<PrintSetting> footer;

    public List<OrderDetail> getOrderDetails() {
        return orderDetails;
    }

    public void setFooter(List<PrintSetting> footer) {
        this.footer = footer;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OrderDetail {
    }
}
