package com.dorvinix.imgconvert.raster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RasterEncoderTest {

    private static RasterEncoder blank(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return new RasterEncoder(bitmap);
    }

    @Test
    public void lineGives8DotBandTrimmedToItsLastColumnThenFeedOnlyBand() throws Exception {
        RasterEncoder encoder = blank(200, 16);
        encoder.drawLine(0, 3.5f, 99.5f, 3.5f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.writeStream8(out);
        byte[] bytes = out.toByteArray();

        int columns = (bytes[3] & 0xff) | (bytes[4] & 0xff) << 8;
        assertArrayEquals(new byte[]{0x1b, 0x2a, 1}, Arrays.copyOf(bytes, 3));
        assertTrue("trailing blank columns are cut: " + columns, columns >= 99 && columns <= 101);
        assertTrue((bytes[5] & 0xff) != 0);
        int end = 5 + columns;
        assertArrayEquals(new byte[]{0x0d, 0x1b, 'J', 8, 0x1b, 'J', 8},
                Arrays.copyOfRange(bytes, end, bytes.length));
        assertEquals(bytes.length, encoder.getBytesWritten());
    }

    @Test
    public void textGives24DotBandsToAFileAndAPng() throws Exception {
        RasterEncoder encoder = blank(120, 48);
        encoder.drawTextFont("ABC", 2, 20);
        File raster = File.createTempFile("label", ".bin");
        encoder.saveRaster24(raster.getPath());
        byte[] bytes = Files.readAllBytes(raster.toPath());
        assertArrayEquals(new byte[]{0x1b, 0x2a, 39}, Arrays.copyOf(bytes, 3));
        int columns = (bytes[3] & 0xff) | (bytes[4] & 0xff) << 8;
        assertTrue(columns > 0 && columns < 120);
        int end = 5 + 3 * columns;
        assertArrayEquals(new byte[]{0x0d, 0x1b, 'J', 0x18, 0x1b, 'J', 0x18},
                Arrays.copyOfRange(bytes, end, bytes.length));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        encoder.writePng(png);
        byte[] head = Arrays.copyOf(png.toByteArray(), 4);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    @Test
    public void saturatedRedPrintsBlackAndLightCyanWhite() {
        Bitmap bitmap = Bitmap.createBitmap(2, 8, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 8; y++) {
            bitmap.setPixel(0, y, 0xffff0000);
            bitmap.setPixel(1, y, 0xffdfffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new RasterEncoder(bitmap).writeStream8(out);
        // one column of 8 dots, the cyan column cut as trailing blank
        assertArrayEquals(new byte[]{0x1b, 0x2a, 1, 1, 0, (byte) 0xff, 0x0d, 0x1b, 'J', 8}, out.toByteArray());
    }

    @Test
    public void bitMatrixOfAPartialLastBlockKeepsItsOddRows() {
        RasterEncoder encoder = blank(10, 8);
        encoder.drawLine(0, 7.5f, 10, 7.5f);
        byte[][] matrix = encoder.toBitMatrix();
        assertEquals(2, matrix.length);
        // row 7 is odd: it goes to the second output row, pair 3 -> bit 4
        assertEquals(1 << 4, matrix[1][0] & 0xff);
        assertEquals(0, matrix[0][0]);
        assertEquals(4, blank(10, 24).toBitMatrix().length);
    }
}
