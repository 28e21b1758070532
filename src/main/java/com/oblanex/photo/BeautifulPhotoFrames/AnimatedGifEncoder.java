package com.oblanex.photo.BeautifulPhotoFrames;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes an animated GIF89a: start(), one addFrame() a frame, then finish(). Each frame gets its
 * own palette of at most 256 colours and is shown for 300 ms, the on-screen blink's pace.
 */
public class AnimatedGifEncoder {

    private static final int DELAY_CENTISECONDS = 30;

    private OutputStream out;
    private int repeat = 0;
    private boolean firstFrame;

    // LZW state of the frame being written
    private int codeSize, nextCode, bitBuffer, bitCount;
    private final byte[] block = new byte[255];
    private int blockLength;

    /** How many times the animation plays again after the first time; 0 loops forever. */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void start(OutputStream out) {
        this.out = out;
        firstFrame = true;
        write("GIF89a".getBytes());
    }

    public void addFrame(Bitmap frame) {
        int width = frame.getWidth(), height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        if (firstFrame) {
            // Logical screen at the first frame's size, no global colour table.
            writeShort(width);
            writeShort(height);
            write(new byte[]{0, 0, 0});
            // NETSCAPE2.0 application extension: the loop count.
            write(new byte[]{0x21, (byte) 0xff, 11});
            write("NETSCAPE2.0".getBytes());
            write(new byte[]{3, 1});
            writeShort(repeat);
            write(new byte[]{0});
            firstFrame = false;
        }
        // Graphic control extension: the delay, nothing transparent.
        write(new byte[]{0x21, (byte) 0xf9, 4, 0});
        writeShort(DELAY_CENTISECONDS);
        write(new byte[]{0, 0});
        // Image descriptor with a local colour table of 256 entries.
        write(new byte[]{0x2c, 0, 0, 0, 0});
        writeShort(width);
        writeShort(height);
        write(new byte[]{(byte) 0x87});
        byte[] palette = new byte[256 * 3];
        byte[] indexed = quantize(pixels, palette);
        write(palette);
        writeLzw(indexed);
    }

    public void finish() {
        write(new byte[]{0x3b});
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reduces the colours by median cut over a histogram of 5 bits a channel: the box with the
     * widest channel is split at its pixel median until there are 256 boxes, each palette entry
     * being the mean colour of its box's pixels.
     */
    private static byte[] quantize(int[] pixels, byte[] palette) {
        final int[] count = new int[1 << 15];
        long[][] sum = new long[3][1 << 15];
        for (int pixel : pixels) {
            int key = key(pixel);
            count[key]++;
            for (int c = 0; c < 3; c++) sum[c][key] += (pixel >> (16 - 8 * c)) & 0xff;
        }
        List<List<Integer>> boxes = new ArrayList<>();
        boxes.add(new ArrayList<Integer>());
        for (int key = 0; key < count.length; key++) if (count[key] > 0) boxes.get(0).add(key);
        while (boxes.size() < 256) {
            List<Integer> widest = null;
            int widestShift = 0, widestRange = 0;
            for (List<Integer> box : boxes) {
                for (int shift = 0; shift < 15; shift += 5) {
                    int min = 31, max = 0;
                    for (int key : box) {
                        min = Math.min(min, key >> shift & 31);
                        max = Math.max(max, key >> shift & 31);
                    }
                    if (max - min > widestRange) {
                        widest = box;
                        widestShift = shift;
                        widestRange = max - min;
                    }
                }
            }
            if (widest == null) break;
            final int shift = widestShift;
            Collections.sort(widest, (a, b) -> (a >> shift & 31) - (b >> shift & 31));
            long total = 0, below = 0;
            for (int key : widest) total += count[key];
            int split = 0;
            while (split < widest.size() - 2 && (below += count[widest.get(split)]) * 2 < total) split++;
            boxes.remove(widest);
            boxes.add(new ArrayList<>(widest.subList(0, split + 1)));
            boxes.add(new ArrayList<>(widest.subList(split + 1, widest.size())));
        }
        int[] boxOfKey = new int[1 << 15];
        for (int b = 0; b < boxes.size(); b++) {
            long pixelCount = 0;
            long[] colour = new long[3];
            for (int key : boxes.get(b)) {
                boxOfKey[key] = b;
                pixelCount += count[key];
                for (int c = 0; c < 3; c++) colour[c] += sum[c][key];
            }
            for (int c = 0; c < 3; c++) palette[b * 3 + c] = (byte) (colour[c] / pixelCount);
        }
        byte[] indexed = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) indexed[i] = (byte) boxOfKey[key(pixels[i])];
        return indexed;
    }

    private static int key(int pixel) {
        return ((pixel >> 9) & 0x7c00) | ((pixel >> 6) & 0x3e0) | ((pixel >> 3) & 0x1f);
    }

    /** LZW-compresses 8-bit indexes into sub-blocks, with codes of 9 to 12 bits. */
    private void writeLzw(byte[] indexed) {
        final int clear = 256, end = 257;
        write(new byte[]{8});
        Map<Integer, Integer> table = new HashMap<>();
        codeSize = 9;
        nextCode = end + 1;
        writeCode(clear);
        int prefix = indexed[0] & 0xff;
        for (int i = 1; i < indexed.length; i++) {
            int k = indexed[i] & 0xff;
            Integer code = table.get(prefix << 8 | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(prefix);
            if (nextCode < 4096) {
                table.put(prefix << 8 | k, nextCode++);
            } else {
                writeCode(clear);
                table.clear();
                codeSize = 9;
                nextCode = end + 1;
            }
            prefix = k;
        }
        writeCode(prefix);
        writeCode(end);
        if (bitCount > 0) writeByte(bitBuffer);
        bitBuffer = bitCount = 0;
        flushBlock();
        write(new byte[]{0});
    }

    private void writeCode(int code) {
        bitBuffer |= code << bitCount;
        bitCount += codeSize;
        while (bitCount >= 8) {
            writeByte(bitBuffer & 0xff);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
        // The decoder adds a table entry for each code it reads and widens its codes once the
        // table reaches the current width's limit; this keeps step with it.
        if (nextCode >= 1 << codeSize && codeSize < 12) codeSize++;
    }

    private void writeByte(int b) {
        block[blockLength++] = (byte) b;
        if (blockLength == 255) flushBlock();
    }

    private void flushBlock() {
        if (blockLength == 0) return;
        write(new byte[]{(byte) blockLength});
        write(Arrays.copyOf(block, blockLength));
        blockLength = 0;
    }

    private void writeShort(int value) {
        write(new byte[]{(byte) value, (byte) (value >> 8)});
    }

    private void write(byte[] bytes) {
        try {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
