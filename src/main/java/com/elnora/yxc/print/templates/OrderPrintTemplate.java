package com.elnora.yxc.print.templates;

import com.elnora.yxc.print.EscPosWriter;
import com.soldevel.network.entity.OrderPrintVo;

import java.util.List;

/**
 * Lays out an order the page describes row by row: the title and header rows, the goods table
 * and the footer rows, on 58 mm (32 columns) or 80 mm (48 columns) paper.
 */
public class OrderPrintTemplate {

    public enum PrintPaperSize {
        PAGE_SIZE_58,
        PAGE_SIZE_80
    }

    private final OrderPrintVo order;
    private final PrintPaperSize paperSize;

    public OrderPrintTemplate(OrderPrintVo order, PrintPaperSize paperSize) {
        this.order = order;
        this.paperSize = paperSize;
    }

    public byte[] getPrintBytes() {
        // Any size other than 80 mm, including null, gives 32 columns.
        EscPosWriter writer = new EscPosWriter(paperSize == PrintPaperSize.PAGE_SIZE_80 ? 48 : 32);
        // Without a title the receipt starts straight with the header rows.
        if (order.getTitle() != null) {
            writer.title(order.getTitle());
        }
        rows(writer, order.getHeaderList());
        // Both dividers print even when a list is null or empty.
        writer.divider();
        rows(writer, order.getMiddleList());
        writer.divider();
        rows(writer, order.getFooterList());
        return writer.end();
    }

    private static void rows(EscPosWriter writer, List<OrderPrintVo.TableType> rows) {
        if (rows == null) {
            return;
        }
        for (OrderPrintVo.TableType row : rows) {
            // Rows without values are skipped, because row() needs at least one column.
            if (row.getValues() != null && !row.getValues().isEmpty()) {
                // Bold is reset after every row, so it never carries over to the next row.
                writer.bold(row.isBold()).row(row.getValues().toArray(new String[0])).bold(false);
            }
        }
    }
}
