/*
 * Paints onto one ARGB_8888 bitmap with a white background, which can be seeded with a source
 * image, and turns that bitmap into PNG, printer band data or packed dot matrices. The drawing
 * methods all paint through the shared canvas. The output methods read the same bitmap pixel by
 * pixel and decide black or white through isBlack on the RGB part only. The band writers store
 * their byte count in bytesWritten, which getBytesWritten returns afterwards. release drops the
 * bitmap and canvas, so it has to come after all drawing and output.
 */
package com.dorvinix.imgconvert.raster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 一些用来转换为标签数据的方法
 */
public class RasterEncoder {

    /**
     * Size of the canvas made by the no-arg constructor; the bitmap constructor replaces both with
     * the source size. Every band loop, header and matrix size below is computed from these
     * fields, and toHalfBitMatrix can lower width.
     */
    private int width = 900;
    private int height = 720;
    private Canvas canvas;
    private Bitmap bitmap;
    public static boolean enabled = true;
    /**
     * Byte count of the last band stream, taken from DataOutputStream.size() just before closing;
     * it keeps its previous value when the output could not be opened.
     */
    private int bytesWritten = 0;

    public RasterEncoder() {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        // The white fill makes every area that is never drawn on read as white (non-black) in
        // isBlack.
        canvas.drawColor(Color.WHITE);
    }

    public RasterEncoder(Bitmap src){
        width = src.getWidth();
        height = src.getHeight();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // The source is composited over white because the encoders mask off alpha: a fully
        // transparent pixel read directly is 0x000000 and would print black, while here it comes
        // out white.
        canvas.drawBitmap(src,0,0,null);
    }

    /**
     * 画一条线
     * @return 返回1
     */
    public int drawLine(float x0, float y0, float x1, float y1){
        // The Paint has the default stroke width of 0, which draws a one-pixel hairline; typeface
        // and text size play no part for a line. The method always returns 1.
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create("宋体", Typeface.NORMAL));
        paint.setTextSize(22);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(x0,y0,x1,y1, paint);
        return 1;
    }

    /**
     * 指定坐标写入字体
     * @return 返回1
     */
    public int drawText(Typeface textFont, String textLine, float x, float y){

        Paint paint = new Paint();
        paint.setTypeface(textFont);
        paint.setTextSize(22);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // With STROKE style the glyphs are drawn as outlines at 22 px; y is the text baseline, not
        // its top. The method always returns 1.
        canvas.drawText(textLine, 0, textLine.length(), x, y, paint);
        return 1;
    }

    /**
     * 指定坐标写入字体,使用宋体和 22 字号
     * @return 返回1
     */
    public int drawTextFont(String textLine, float x, float y){

        Paint paint = new Paint();
        // Typeface.create by family name falls back to the system default when that family is not
        // installed, so output depends on the device fonts.
        paint.setTypeface(Typeface.create("宋体", Typeface.NORMAL));
        paint.setTextSize(22);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawText(textLine, 0, textLine.length(), x, y, paint);
        return 1;
    }

    /**
     * 添加一个固定图片
     */
    public int drawImageFile(String logoFilePath,float x, float y) {
        // The image is decoded from the file and drawn at its natural pixel size with its top-left
        // at (x, y). Failure to open or decode is only printed, and the method still returns 1.
        try (FileInputStream inLogo = new FileInputStream(logoFilePath)) {
            Bitmap logo = new BitmapDrawable(inLogo).getBitmap();
            canvas.drawBitmap(logo,x, y,null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * 写到标签png文件
     * @return 返回1，写入失败返回0
     */
    public int writePng(OutputStream output) {
        // Closing bos also closes the caller's stream, so a stream can take only one call.
        BufferedOutputStream bos = new BufferedOutputStream(output);
        int result = 1;

        try {
            // compress returns false when it cannot encode. PNG is lossless, so the quality value
            // 90 has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos)) {
                result = 0;
            }
        }catch (Exception e){
            e.printStackTrace();
            result = 0;
        }finally {
            try{
                bos.close();
            }catch (Exception e){
                e.printStackTrace();
                result = 0;
            }
        }
        return result;
    }


    /**
     * 写入raster数据到文件
     * @return 返回1，写入失败返回0
     */
    public int saveRaster8(String file){

        // Writes the bitmap to a truncated file as bands 8 rows high. Each band is a 5-byte
        // header, one byte per column with the band's top row in bit 7, and a 4-byte trailer. A
        // band with no black pixel shrinks to a 3-byte feed.
        int m;
        int i, j, y, b;
        int pixel;
        int nx = 0;	//空白列数
        boolean lineBlank = true;	//行空白标志
        boolean picBlankFlag = true;	//当前行图空白标志

        // For width 900 this is 923*24/8+1024 = 3793 bytes. An 8-row band needs at most 5+900+4 =
        // 909 bytes and a 24-row band 5+2700+4 = 2709, so one formula covers both writers.
        byte outb[] = new byte[(width+23)*24/8+1024];
        DataOutputStream beBos = null;
        int result = 1;	//写入失败时为0
        FileOutputStream outputStream = null;

        // If the file cannot be opened, result becomes 0 and beBos stays null. The band loop still
        // scans the bitmap but writes nothing.
        try {
            //往文件写数据流
            outputStream = new FileOutputStream(file, false);
            beBos = new DataOutputStream(outputStream);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }

        // The band count rounds up: height 720 gives 90 bands, and 721 gives 91, where the last
        // band holds one real row and 7 white padding rows.
        for (b = 0; b <= (height + 7) / 8 - 1; b++) {
            int p = 0;
            outb[p++] = 0x1b;	//init
            outb[p++] = 0x2a;
            outb[p++] = 1;	//8bit params
            // The width goes low byte first: 900 becomes 0x84 then 0x03.
            outb[p++] = (byte) (width & 0xff);	//低字节
            outb[p++] = (byte) (width >> 8); //高字节
            nx = 0;
            picBlankFlag = true;	//当前行图空白标志

            for (i = 0; i <= width - 1; i++) {
                lineBlank = true;	//行空白标志
                // j only ever takes the value 0, so j*8 adds nothing and each column yields
                // exactly one byte.
                for (j = 0; j <= 0; j++) {
                    m = 0;
                    //读取bitmap像素点
                    for (y = 0; y <= 7; y++) {
                        pixel = b * 8 + j * 8 + y;
                        // Rows below the bitmap count as white, so they add 0 bits.
                        if (pixel >= height) {
                            pixel = 0x00ffffff;
                        } else {
                            pixel = bitmap.getPixel(i, pixel) & 0x00ffffff;
                        }
                        // Shifting before adding puts the first (top) row in bit 7: if only row
                        // b*8 is black, the byte is 0x80.
                        m = m << 1;
                        // Black when the pixel's brightness is at most that of 0xe0e0e0 (isBlack).
                        if (isBlack(pixel)) {
                            m++;
                            lineBlank = false;	//如果整行不为空白标志为false
                            picBlankFlag = false;	//当前行图空白标志为false
                        }
                    }
                    outb[p++] = (byte) m;	//1个字节8个点转化为字节写入地址
                }
                // nx is the length of the run of blank columns ending at the current column; a
                // black column resets it, so after the loop it holds the trailing blank run.
                if (lineBlank) {	//如果行空白标志为true,则空白列数增加1
                    nx++;
                }
                else {
                    nx = 0;
                }

            }
            //去掉每一行结尾处多余的空白
            if (!picBlankFlag) {
                // Trailing blank columns are cut from the data and the header width. For example,
                // with 900 columns and the last 100 blank, p drops by 100 and the header becomes
                // 800, i.e. 0x20, 0x03.
                if (nx > 0) {
                    p = p - nx;
                    outb[3] = (byte) ((width - nx) & 0xff);
                    outb[4] = (byte) ((width - nx) >> 8);
                }
            }

            //每行打印命令
            outb[p++] = 0x0D;
            outb[p++] = 0x1B;
            outb[p++] = 'J';
            outb[p++] = 0x08;

            if (beBos != null) {
                try {

                    // A band with no black pixel writes only the 3-byte feed, without header or
                    // column data.
                    if (picBlankFlag) {
                        //空白行只写入走纸命令
                        beBos.writeByte(0x1B);
                        beBos.writeByte('J');
                        beBos.writeByte(8);
                    }
                    else {
                        //把outb中的数据写出
                        beBos.write(outb, 0, p);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 0;
                }
            }

        }

        if (beBos != null) {
            try {
                // size() counts every byte passed through beBos, so it is read before closing.
                bytesWritten = beBos.size();
                beBos.flush();
                beBos.close();
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
        }

        if (outputStream != null) {
            try {
                // beBos.close() has already closed this stream; a failure here is printed but does
                // not change result.
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same layout as saveRaster8 but with bands 24 rows high. The header's third byte is 39, each
     * column takes three bytes (top 8 rows first, bit 7 topmost in each), 3 bytes are trimmed per
     * trailing blank column, and each band feeds 24 (0x18).
     */
    public int saveRaster24(String file){

        int m;
        int index = 0;
        int line = 0;
        int pixel;
        int n1;
        int n2 = 0;	//空白列数
        boolean lineBlank = true;	//行空白标志
        boolean picBlankFlag = true;	//当前行图空白标志

        byte outb[] = new byte[(width+23)*24/8+1024];
        DataOutputStream beBos = null;
        int result = 1;	//写入失败时为0
        FileOutputStream outputStream = null;

        try {
            //往文件写数据流
            outputStream = new FileOutputStream(file, false);
            beBos = new DataOutputStream(outputStream);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }

        // 24-row bands rounded up: height 720 gives 30 bands.
        while (line <= (height + 23) / 24 - 1) {
            n2 = 0;
            int p = 0;
            outb[p++] = 0x1b;	//init
            outb[p++] = 0x2a;
            outb[p++] = 39;	//24bit params
            outb[p++] = (byte) (width & 0xff);	//低字节
            outb[p++] = (byte) (width >> 8); 	//高字节
            index = 0;
            picBlankFlag = true;	//当前行图空白标志

            while (index <= width -1) {
                lineBlank = true;	//行空白标志
                for (n1 = 0; n1 <= 2; n1++) {
                    m = 0;
                    for (int i = 0; i <= 7; i++) {
                        pixel = line * 24 + n1 * 8 + i;	//1列，24个点，前8个点不变，后16个点pixel要累加
                        if (pixel >= height) {
                            pixel = 0x00ffffff;	//行超出图片高度，填充白色
                        }
                        else {
                            pixel = bitmap.getPixel(index, pixel) & 0x00ffffff;
                        }
                        m = (m << 1);
                        if (isBlack(pixel)) {
                            m++;
                            lineBlank = false;	//如果整行不为空白标志为false
                            picBlankFlag = false;	//当前行图空白标志为false
                        }
                    }
                    outb[p++] = (byte) m;	//1个字节8个点转化为字节写入地址
                }
                if (lineBlank) {
                    n2++;	//如果行空白标志为true,则空白列数增加1
                } else {
                    n2 = 0;
                }
                index++;
            }
            //去掉每一行结尾处多余的空白
            if (!picBlankFlag) {
                if (n2 > 0) {
                    // Each trimmed column removes its 3 bytes: 100 trailing blank columns drop 300
                    // bytes and set the header width to 800.
                    p = p - 3 * n2;
                    outb[3] = (byte) ((width - n2) & 0xff);	//低字节
                    outb[4] = (byte) ((width - n2) >> 8);	//高字节
                }
            }

            //每行打印命令
            outb[p++] = 0x0D;
            outb[p++] = 0x1B;
            outb[p++] = 'J';
            outb[p++] = 0x18;

            if (beBos != null) {
                try {
                    if (picBlankFlag) {
                        //空白行只写入走纸命令
                        beBos.writeByte(0x1B);
                        beBos.writeByte('J');
                        beBos.writeByte(24);
                    }
                    else {
                        //把outb中的数据写出
                        beBos.write(outb, 0, p);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 0;
                }
            }
            line++;	//写入当前行后应该加1
        }

        if (beBos != null) {
            try {
                bytesWritten = beBos.size();
                beBos.flush();
                beBos.close();
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Writes the same 8-row band stream as saveRaster8 into the caller's stream. Closing beBos at
     * the end closes output too, and a failure to open is not possible here, so result only drops
     * to 0 on a write or close error.
     */
    public int writeStream8(OutputStream output) {

        int m;
        int i, j, y, b;
        int pixel;
        int nx = 0;	//空白列数
        boolean lineBlank = true;	//行空白标志
        boolean picBlankFlag = true;	//当前行图空白标志

        byte outb[] = new byte[(width+23)*24/8+1024];
        DataOutputStream beBos = null;
        int result = 1;	//写入失败时为0
        try {
            //往流写数据流
            beBos = new DataOutputStream(output);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (b = 0; b <= (height + 7) / 8 - 1; b++) {
            int p = 0;
            outb[p++] = 0x1b;	//init
            outb[p++] = 0x2a;
            outb[p++] = 1;	//8bit params
            outb[p++] = (byte) (width & 0xff);	//低字节
            outb[p++] = (byte) (width >> 8); //高字节
            nx = 0;
            picBlankFlag = true;	//当前行图空白标志

            for (i = 0; i <= width - 1; i++) {
                lineBlank = true;	//行空白标志
                for (j = 0; j <= 0; j++) {
                    m = 0;
                    //读取bitmap像素点
                    for (y = 0; y <= 7; y++) {
                        pixel = b * 8 + j * 8 + y;
                        if (pixel >= height) {
                            pixel = 0x00ffffff;
                        } else {
                            pixel = bitmap.getPixel(i, pixel) & 0x00ffffff;
                        }
                        m = m << 1;
                        if (isBlack(pixel)) {
                            m++;
                            lineBlank = false;	//如果整行不为空白标志为false
                            picBlankFlag = false;	//当前行图空白标志为false
                        }
                    }
                    outb[p++] = (byte) m;	//1个字节8个点转化为字节写入地址
                }
                if (lineBlank) {	//如果行空白标志为true,则空白列数增加1
                    nx++;
                }
                else {
                    nx = 0;
                }

            }
            //去掉每一行结尾处多余的空白
            if (!picBlankFlag) {
                if (nx > 0) {
                    p = p - nx;
                    outb[3] = (byte) ((width - nx) & 0xff);
                    outb[4] = (byte) ((width - nx) >> 8);
                }
            }

            //每行打印命令
            outb[p++] = 0x0D;
            outb[p++] = 0x1B;
            outb[p++] = 'J';
            outb[p++] = 0x08;

            if (beBos != null) {
                try {

                    if (picBlankFlag) {
                        //空白行只写入走纸命令
                        beBos.writeByte(0x1B);
                        beBos.writeByte('J');
                        // A blank band feeds 0x08 here, the same value as saveRaster8's 8.
                        beBos.writeByte(0x08);
                    }
                    else {
                        //把outb中的数据写出
                        beBos.write(outb, 0, p);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 0;
                }
            }

        }

        if (beBos != null) {
            try {
                bytesWritten = beBos.size();
                beBos.flush();
                beBos.close();
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
        }
        return result;
    }

    /**
     * Writes the same 24-row band stream as saveRaster24 into the caller's stream, and closes that
     * stream when done through beBos.
     */
    public int writeStream24(OutputStream output) {

        int m;
        int index = 0;
        int line = 0;
        int pixel;
        int n1;
        int n2 = 0;	//空白列数
        boolean lineBlank = true;	//行空白标志
        boolean picBlankFlag = true;	//当前行图空白标志

        byte outb[] = new byte[(width+23)*24/8+1024];
        DataOutputStream beBos = null;
        int result = 1;	//写入失败时为0
        try {
            //往流写数据流
            beBos = new DataOutputStream(output);
        } catch (Exception e) {
            e.printStackTrace();
        }

        while (line <= (height + 23) / 24 - 1) {
            n2 = 0;
            int p = 0;
            outb[p++] = 0x1b;	//init
            outb[p++] = 0x2a;
            outb[p++] = 39;	//24bit params
            outb[p++] = (byte) (width & 0xff);	//低字节
            outb[p++] = (byte) (width >> 8); 	//高字节
            index = 0;
            picBlankFlag = true;	//当前行图空白标志

            while (index <= width -1) {
                lineBlank = true;	//行空白标志
                for (n1 = 0; n1 <= 2; n1++) {
                    m = 0;
                    for (int i = 0; i <= 7; i++) {
                        pixel = line * 24 + n1 * 8 + i;	//1列，24个点，前8个点不变，后16个点pixel要累加
                        if (pixel >= height) {
                            pixel = 0x00ffffff;	//行超出图片高度，填充白色
                        }
                        else {
                            pixel = bitmap.getPixel(index, pixel) & 0x00ffffff;
                        }
                        m = (m << 1);
                        if (isBlack(pixel)) {
                            m++;
                            lineBlank = false;	//如果整行不为空白标志为false
                            picBlankFlag = false;	//当前行图空白标志为false
                        }
                    }
                    outb[p++] = (byte) m;	//1个字节8个点转化为字节写入地址
                }
                if (lineBlank) {
                    n2++;	//如果行空白标志为true,则空白列数增加1
                } else {
                    n2 = 0;
                }
                index++;
            }
            //去掉每一行结尾处多余的空白
            if (!picBlankFlag) {
                if (n2 > 0) {
                    p = p - 3 * n2;
                    outb[3] = (byte) ((width - n2) & 0xff);	//低字节
                    outb[4] = (byte) ((width - n2) >> 8);	//高字节
                }
            }

            //每行打印命令
            outb[p++] = 0x0D;
            outb[p++] = 0x1B;
            outb[p++] = 'J';
            outb[p++] = 0x18;

            if (beBos != null) {
                try {
                    if (picBlankFlag) {
                        //空白行只写入走纸命令
                        beBos.writeByte(0x1B);
                        beBos.writeByte('J');
                        beBos.writeByte(0x18);
                    }
                    else {
                        //把outb中的数据写出
                        beBos.write(outb, 0, p);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 0;
                }
            }
            line++;	//写入当前行后应该加1
        }

        if (beBos != null) {
            try {
                // The byte count includes the feed-only bytes written for blank bands.
                bytesWritten = beBos.size();
                beBos.flush();
                beBos.close();
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
        }
        return result;
    }

    /**
     * If the file cannot be opened, output stays null. close() then throws, and that exception is
     * caught and logged too. Returns 1, or 0 when the file could not be written.
     */
    public int savePng(String file){
        OutputStream output = null;
        int result = 1;

        try{
            // The existing file is truncated. Closing the buffered stream is what flushes the last
            // PNG bytes to disk, so a close failure is also reported as 0.
            output = new BufferedOutputStream(new FileOutputStream(file, false));
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, output)) {
                result = 0;
            }
        }catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }finally {
            try{
                output.close();
            }catch (Exception e){
                e.printStackTrace();
                result = 0;
            }
        }
        return result;
    }
    /**
     * 转换成点阵数组
     */
    public byte[][] toBitMatrix(){
        // Builds one byte per pixel (1 for black, 0 for white) over all rows and at most the first
        // 210 columns, then packs it with interleave8.
        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();

        if(bmWidth>210)
            bmWidth =210;

        byte[][] matrix = new byte[bmHeight][bmWidth];

        for(int y=0;y<bmHeight;y++){
            for(int x=0;x<bmWidth;x++){
                //读取bitmap像素点
                int m = bitmap.getPixel(x,y) & 0x00ffffff;

                if(isBlack(m)){
                    matrix[y][x] = 1;
                }else{
                    matrix[y][x] = 0;
                }
            }
        }

        // interleave8 returns rows 420 bytes wide, but with at most 210 source columns, bytes 210
        // to 419 of every row stay 0.
        return interleave8(matrix);
    }

    /**
     * Packs only the even source rows into one byte per column per 8 kept rows, with bit 7
     * topmost, which halves the vertical resolution.
     */
    public byte[][] toHalfBitMatrix(){
        // This clamps the shared width field itself, so getWidth and any later band writer or call
        // also use at most 420 columns.
        if(width>420) width = 420;

        // This has (height+15)/16 rows, one per 8 kept rows, a partial last one included. For height
        // 720 that is 45, covering kept source rows 0, 2 … 718.
        byte[][] matrix = new byte[(height + 15) / 16][width];

        int w = 0;
        // 只取偶数行像素
        for (w = 0; w <= ((height + 15) / 16) - 1; w++) {
            for (int i = 0; i <= width - 1; i++) {
                int m = 0;
                for (int j = 0; j <= 7; j++) {
                    int rowPixel = w * 8 + j;
                    // Kept row rowPixel maps to source row rowPixel*2: w 1 and j 3 read source row
                    // 22; rows at or past height count as white.
                    int pixel = (rowPixel*2) >= height ? 0x00ffffff : bitmap.getPixel(i,rowPixel*2) & 0x00ffffff;
                    m = m << 1;
                    if (isBlack(pixel)) {
                        m++;
                    }
                }
                matrix[w][i] = (byte) m;
            }
        }

        return matrix;
    }


    /**
     * Packs a 0/1 matrix so that each output byte holds 8 even source rows of one column (bit 7
     * first), skipping odd rows; one output row spans 16 source rows.
     */
    byte[][] interleave(byte[][] matrix) {
        // For source widths up to 420 the modulo leaves the width unchanged; the output is always
        // 420 columns wide.
        int w = matrix[0].length % 421;
        int h = matrix.length;
        byte[][] matrixNew;
        // The output row count is h/16 rounded up: 720 rows give 45.
        if(h%16 >0){
            matrixNew = new byte[h/16+1][420];

        }else{
            matrixNew = new byte[h/16][420];
        }
        for(int i =0;i<matrixNew.length;i++){
            for(int j =0;j<420;j++){
                matrixNew[i][j] =0;
            }
        }
        int y = 0;
        for (int i = 0; i < w; i++) {
            int x = 0;
            // 只取偶数行
            for (int j = 0; j < h; ) {
                for (int m = 0; m < 8; m++) {
                    if (matrix[j][i] == 1) {
                        // Example: source row 18, column 5 lies in the second 16-row group (x = 1)
                        // at m = 1, so bit 6 is set and matrixNew[1][5] gains 0x40.
                        matrixNew[x][y] = (byte) (matrixNew[x][y] | 1 << (7 - m));
                    }
                    j += 2;
                    if (j >= h) break;
                }
                // Once j passes the last row, the column ends; in a partial last group the
                // unfilled low bits stay 0.
                if (j >= h) break;
                x++;
            }
            y++;
        }
        return matrixNew;
    }

    /**
     * Packs a 0/1 matrix 16 rows at a time into two output rows per group: even source rows fill
     * row x and odd rows fill row x+1, 8 of each per byte with bit 7 first.
     */
    byte[][] interleave8(byte[][] matrix) {
        int w = matrix[0].length % 421;
        int h = matrix.length;
        // Each run of 16 source rows, even a partial last one, fills a pair of output rows. For
        // 720 rows that gives 90.
        byte[][] matrixNew = new byte[(h + 15) / 16 * 2][420];
        for(int i =0;i<matrixNew.length;i++){
            for(int j =0;j<420;j++){
                matrixNew[i][j] =0;
            }
        }
        int y = 0;
        for (int i = 0; i < w; i++) {
            int x = 0;
            // 偶数行写入第x组，奇数行写入第x+1组
            for (int j = 0; j < h; ) {
                for (int m = 0; m < 8; m++) {
                    if (matrix[j][i] == 1) {
                        // Example: source row 3, column 0 is the odd row at m = 1, so
                        // matrixNew[1][0] gets bit 6 (0x40); source row 16 starts the next group
                        // and sets bit 7 of matrixNew[2][0].
                        matrixNew[x][y] = (byte) (matrixNew[x][y] | 1 << (7 - m));
                    }
                    if (++j >= h) break;
                    if (matrix[j][i] == 1) {
                        matrixNew[x + 1][y] = (byte) (matrixNew[x + 1][y] | 1 << (7 - m));
                    }
                    if (++j >= h) break;
                }
                if (j >= h) break;
                // x advances by 2 because each 16-row group fills a pair of output rows.
                x += 2;
            }
            y++;
        }
        return matrixNew;
    }

    public void release() {
        // After this, every drawing, output and matrix method dereferences a null bitmap or
        // canvas; getWidth, getHeight and getBytesWritten still return their last values.
        bitmap= null;
        canvas = null;
    }

    @Override
    protected void finalize() throws Throwable {
        // Only the references are dropped; the bitmap is not recycled here.
        release();
        super.finalize();
    }

    /**
     * A pixel prints black when its brightness (0.299 R + 0.587 G + 0.114 B) is at most 0xe0, so a
     * grey prints black up to 0xe0e0e0, saturated red prints black and light cyan prints white.
     */
    private static boolean isBlack(int rgb) {
        // Integer example: 0x808080 gives 128000/1000 = 128, black; pure blue 0x0000ff gives
        // 255*114/1000 = 29, also black.
        return (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000 <= 0xe0;
    }

    public int getWidth() {
        // After toHalfBitMatrix this can be smaller than the bitmap's real width.
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static boolean blankFlag = false;

    public int getBytesWritten() {
        // Meaningful only after one of the saveRaster or writeStream calls.
        return bytesWritten;
    }
}
