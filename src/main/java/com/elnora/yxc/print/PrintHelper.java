package com.elnora.yxc.print;

import com.elnora.yxc.web.interaction.HybridPlugin;

import java.io.OutputStream;

/**
 * 58 mm receipts in ESC/POS.
 */
public class PrintHelper {

    public static void printCustomerOrderTicket58(CustomerOrderReceipts receipts, OutputStream out, HybridPlugin.OnPrintListener listener) {
    }

    public static void printSaleOrderTicket58(SaleOrderReceipts receipts, OutputStream out, HybridPlugin.OnPrintListener listener) {
    }
}
