package com.elnora.yxc.print.templates;

import com.soldevel.network.entity.OrderPrintVo;

/**
 * An order in ESC/POS for 58 or 80 mm paper.
 */
public class OrderPrintTemplate {

    public OrderPrintTemplate(OrderPrintVo orderPrintVo, PrintPaperSize paperSize) {
    }

    public byte[] getPrintBytes() {
        return new byte[0];
    }

    public enum PrintPaperSize {
        PAGE_SIZE_58, PAGE_SIZE_80
    }
}
