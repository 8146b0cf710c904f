package com.elnora.yxc.print;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * ESC/POS bytes of a receipt. Text is GBK, so a line's width in columns equals its byte count
 * (a Chinese character takes two columns).
 */
public class EscPosWriter {
    /**
     * A character outside GBK is written as one '?' byte, which still counts one column.
     */
    private static final Charset GBK = Charset.forName("GBK");
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final int width;

    /**
     * @param width columns of the paper: 32 for 58 mm, 48 for 80 mm
     */
    public EscPosWriter(int width) {
        this.width = width;
        // ESC @ resets the printer first, so a receipt never inherits the last one's alignment or
        // bold.
        command(0x1B, '@');
    }

    public EscPosWriter title(String text) {
        // Centring and bold are switched off again after the line, so later text is left-aligned
        // and normal.
        return center(true).bold(true).line(text).bold(false).center(false);
    }

    public EscPosWriter center(boolean on) {
        command(0x1B, 'a', on ? 1 : 0);
        return this;
    }

    public EscPosWriter bold(boolean on) {
        command(0x1B, 'E', on ? 1 : 0);
        return this;
    }

    public EscPosWriter line(String text) {
        // A null text prints as an empty line.
        byte[] bytes = (text == null ? "" : text).getBytes(GBK);
        out.write(bytes, 0, bytes.length);
        out.write('\n');
        return this;
    }

    public EscPosWriter divider() {
        // A full-width line of dashes: 32 on 58 mm paper, 48 on 80 mm.
        return line(pad("", width, '-', false));
    }

    /**
     * One row: the columns share the width, the first left-aligned, the others right-aligned in
     * equal slots. A first column too wide for its slot goes on a line of its own.
     */
    public EscPosWriter row(String... columns) {
        // Needs at least one column; an empty call divides by zero. With 32 columns and four
        // texts, slot is 8 and first is 8; with three, slot 10 and first 12.
        int slot = width / columns.length;
        int first = width - slot * (columns.length - 1);
        String head = columns[0] == null ? "" : columns[0];
        StringBuilder sb = new StringBuilder();
        // A head exactly as wide as its slot also moves, so it never runs into the next column.
        if (columns.length > 1 && columnsOf(head) >= first) {
            line(head);
            head = "";
        }
        sb.append(pad(head, first, ' ', false));
        for (int i = 1; i < columns.length; i++) {
            // The space plus slot-1 columns of padding fill exactly one slot.
            sb.append(' ').append(pad(columns[i] == null ? "" : columns[i], slot - 1, ' ', true));
        }
        return line(sb.toString());
    }

    /**
     * Feeds the paper past the cutter, cuts and gives the bytes written so far.
     */
    public byte[] end() {
        // Feeds four lines, then cuts.
        command(0x1B, 'd', 4);
        command(0x1D, 'V', 1);
        return out.toByteArray();
    }

    private static int columnsOf(String text) {
        return text.getBytes(GBK).length;
    }

    private static String pad(String text, int width, char fill, boolean left) {
        StringBuilder sb = new StringBuilder();
        // Only pads; text already at or over the width comes back unchanged and uncut.
        for (int n = columnsOf(text); n < width; n++) {
            sb.append(fill);
        }
        return left ? sb + text : text + sb;
    }

    private void command(int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }
}
