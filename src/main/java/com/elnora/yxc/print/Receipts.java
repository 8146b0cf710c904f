/*
 * Base bean for receipts read from the page's JSON. Unknown properties are ignored, so extra
 * fields from the page do not fail parsing. Every value, amounts included, is a String printed as
 * received, and any field may be null. PrintHelper handles null for each one it prints. Subclasses
 * add kind-specific fields with the same getter and setter pattern.
 */
package com.elnora.yxc.print;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.soldevel.network.entity.PrintSetting;

import java.util.List;

/**
 * What the 58 mm receipts share: the page sends it as JSON, the footer comes from the print
 * settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Receipts {
    /**
     * When null, PrintHelper prints its built-in title for the receipt kind instead.
     */
    private String title;
    private String storeName;
    private String orderNo;
    private String time;
    private String customer;
    /**
     * Each entry becomes one table row; null prints the header and totals rows with no goods rows
     * between them.
     */
    private List<OrderDetail> orderDetails;
    /**
     * Printed in the totals row as given; null leaves that column blank.
     */
    private String totalQuantity;
    private String totalAmount;
    private String remark;
    /**
     * Only entries whose isEnable is true are printed, centred, one line each; null means no
     * footer and no extra divider.
     */
    private List<PrintSetting> footer;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public List<OrderDetail> getOrderDetails() {
        return orderDetails;
    }

    public void setOrderDetails(List<OrderDetail> orderDetails) {
        this.orderDetails = orderDetails;
    }

    public String getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(String totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<PrintSetting> getFooter() {
        return footer;
    }

    public void setFooter(List<PrintSetting> footer) {
        this.footer = footer;
    }

    /** One goods line; numbers are kept as the page formats them. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OrderDetail {
        /**
         * On 32 columns with four columns each slot is 8 wide, so a name of 8 or more GBK bytes,
         * such as four Chinese characters, is printed on its own line above the numbers.
         */
        private String name;
        private String quantity;
        private String price;
        private String amount;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }
}
