/*
 * Builds the two receipt kinds on a 32-column EscPosWriter and writes the bytes to the caller's
 * stream. Each public method runs head, its own labelled lines, body and send in a fixed order:
 * the customer order puts phone and address before the goods table, while the sale puts payment
 * after it. send adds the enabled footer lines, ends the job with feed and cut, and reports an
 * IOException through the listener.
 */
package com.elnora.yxc.print;

import com.elnora.yxc.web.interaction.HybridPlugin;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.entity.PrintSetting;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Prints the page's receipts on a 58 mm (32 column) ESC/POS printer.
 */
public class PrintHelper {
    private static final String TAG = "PrintHelper";
    private static final int WIDTH_58 = 32;

    public static void printCustomerOrderTicket58(CustomerOrderReceipts receipts, OutputStream out, HybridPlugin.OnPrintListener listener) {
        EscPosWriter writer = head(receipts, "订货单");
        labelled(writer, "电话：", receipts.getPhone());
        labelled(writer, "地址：", receipts.getAddress());
        body(writer, receipts);
        send(writer, receipts, out, listener);
    }

    public static void printSaleOrderTicket58(SaleOrderReceipts receipts, OutputStream out, HybridPlugin.OnPrintListener listener) {
        EscPosWriter writer = head(receipts, "销售单");
        body(writer, receipts);
        labelled(writer, "付款方式：", receipts.getPayType());
        labelled(writer, "实收：", receipts.getPaidAmount());
        send(writer, receipts, out, listener);
    }

    private static EscPosWriter head(Receipts receipts, String title) {
        // The receipt's own title is used whenever it is non-null, so an empty title prints an
        // empty line; the title argument applies only when it is null.
        EscPosWriter writer = new EscPosWriter(WIDTH_58).title(receipts.getTitle() != null ? receipts.getTitle() : title);
        labelled(writer, "门店：", receipts.getStoreName());
        labelled(writer, "单号：", receipts.getOrderNo());
        labelled(writer, "时间：", receipts.getTime());
        labelled(writer, "客户：", receipts.getCustomer());
        return writer;
    }

    private static void body(EscPosWriter writer, Receipts receipts) {
        writer.divider().row("商品", "数量", "单价", "金额");
        if (receipts.getOrderDetails() != null) {
            for (Receipts.OrderDetail detail : receipts.getOrderDetails()) {
                writer.row(detail.getName(), detail.getQuantity(), detail.getPrice(), detail.getAmount());
            }
        }
        // The empty third column leaves the price slot blank, so quantity and amount line up under
        // their headers.
        writer.divider().bold(true).row("合计", receipts.getTotalQuantity(), "", receipts.getTotalAmount()).bold(false);
        labelled(writer, "备注：", receipts.getRemark());
    }

    private static void labelled(EscPosWriter writer, String label, String value) {
        // A null or empty value drops the whole line, label included.
        if (value != null && !value.isEmpty()) {
            writer.line(label + value);
        }
    }

    private static void send(EscPosWriter writer, Receipts receipts, OutputStream out, HybridPlugin.OnPrintListener listener) {
        // A null footer list also skips the divider.
        if (receipts.getFooter() != null) {
            writer.divider().center(true);
            for (PrintSetting setting : receipts.getFooter()) {
                if (setting.isEnable()) {
                    writer.line(setting.getContent());
                }
            }
            writer.center(false);
        }
        try {
            // Only a write or flush failure reaches the listener; success is not reported. The
            // stream is flushed but not closed, so the caller keeps it.
            out.write(writer.end());
            out.flush();
        } catch (IOException e) {
            CommonLogger.d(TAG, "print failed: " + e);
            listener.onPrintError();
        }
    }
}
