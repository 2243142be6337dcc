/*
 * Decodes a GIF stream frame by frame and stores a thumbnail of each composed frame in a static
 * ImageCache shared by all decoders, keyed by the decoder's base key and the frame index. read
 * resets state, parses the header and global color table, then readContents dispatches blocks.
 * Graphic control extensions set per-frame disposal, delay and transparency. Each image descriptor
 * goes through readFrame, which decodes LZW pixels, composes them over the previous frame in
 * renderFrame, caches the thumbnail and records a Frame. getFrame later serves frames only from
 * that cache. Errors are kept in status rather than thrown, and every read loop stops once status
 * is not OK.
 */
package com.dranodex.gifboom.util;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

public class GifDecoder {

    /**
     * Prefix for every cache key this decoder writes or reads; decoders built with the same key
     * share the same cached frames.
     */
    protected String baseKey;

    public GifDecoder(String key) {
        super();
        baseKey = key;
    }

    /**
     * File read status: No errors.
     */
    public static final int STATUS_OK = 0;

    /**
     * File read status: Error decoding file (may be partially decoded)
     */
    public static final int STATUS_FORMAT_ERROR = 1;

    /**
     * File read status: Unable to open source.
     */
    public static final int STATUS_OPEN_ERROR = 2;

    /**
     * Static, so one cache serves every decoder and every read call; readFrame skips rendering any
     * frame whose key is already present.
     */
    protected static ImageCache cache = new ImageCache(314572800, Bitmap.CompressFormat.JPEG, 90);

    protected InputStream input;
    /**
     * Holds one of the STATUS_ constants; once it is not STATUS_OK the parsing loops stop, and
     * read returns it.
     */
    protected int status;
    public int width; // full image width
    public int height; // full image height
    protected boolean gctFlag; // global color table used
    protected int gctSize; // size of global color table
    protected int loopCount = 1; // iterations; 0 = repeat forever

    protected int[] gct; // global color table
    protected int[] lct; // local color table
    protected int[] colorTable; // current color table

    protected int bgIndex; // background color index
    protected int bgColor; // background color
    protected int fillColor; // background color of the previous frame
    protected int pixelAspect; // pixel aspect ratio
    protected boolean lctFlag; // local color table flag
    protected boolean interlaced; // interlace flag
    protected int lctSize; // local color table size
    protected int imageLeft; // current frame dimensions
    protected int imageTop;
    protected int imageWidth;
    protected int imageHeight;
    protected int frameLeft; // previous frame dimensions
    protected int frameTop;
    protected int frameWidth;
    protected int frameHeight;

    /**
     * Thumbnail of the frame just rendered; it is recycled right after being handed to the cache.
     */
    protected Bitmap thumbnail;

    /**
     * Full-size composite of the last rendered frame, used as the starting image for the next
     * frame when its predecessor's disposal is 1 or 2.
     */
    protected Bitmap previousFrame;
    protected int frameCount = 0; // frames read from current file
    /**
     * One Frame per image descriptor, in stream order; getFrame indexes into it.
     */
    protected Vector<Frame> frames;
    protected boolean done;

    /**
     * 256 bytes always hold a data block, since a block's length is a single byte of at most 255.
     */
    protected byte[] block = new byte[256]; // current data block
    protected int blockSize = 0; // block size
    protected int disposal = 0; // last graphic control extension info
    /**
     * Disposal code of the previous frame, copied by advanceFrame and read by renderFrame when
     * composing the next frame.
     */
    protected int lastDisposal = 0;
    protected boolean hasTransparency = false; // use transparent color
    protected int delayTime = 0; // delay in milliseconds
    protected int transIndex; // transparent color index

    // LZW decoder working arrays
    protected short[] prefix;
    /**
     * prefix, suffix and pixelStack hold the LZW string table and output stack; they and pixels
     * are allocated on first use and reused for later frames.
     */
    protected byte[] suffix;
    protected byte[] pixelStack;
    protected byte[] pixels;

    /**
     * Gets the number of frames read from file.
     * 
     * @return frame count
     */
    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Reads GIF image from stream
     * 
     * @param is
     *            containing GIF file.
     * @return read status code (0 = no errors)
     */
    public int read(InputStream is) {
        // Resetting first lets the same decoder read another stream; the header must parse cleanly
        // before any content blocks are read.
        resetState();
        if (is != null) {
            input = is;
            readHeader();
            if (!hasError()) {
                readContents();
                if (frameCount < 0) {
                    status = STATUS_FORMAT_ERROR;
                }
            }
        }
        else {
            status = STATUS_OPEN_ERROR;
        }
        // The stream is closed on every path; with a null stream the close call throws, the empty
        // catch absorbs it, and STATUS_OPEN_ERROR is returned.
        try {
            is.close();
        }
        catch (Exception e) {
        }
        return status;
    }

    /**
     * Returns null when the key was never stored or is no longer in the cache.
     */
    protected Bitmap getCachedBitmap(Frame f) {
        Bitmap b = null;
        String key = cacheKey(f.index);

        if (cache != null)
            b = cache.getBitmap(key);

        return b;
    }

    /**
     * Example: base key "clip.gif" and index 3 give "clip.gif_3", then "clip_gif_3", then
     * "clip_gif_3_jpg".
     */
    protected String cacheKey(int index) {
        String key = baseKey;
        key += "_" + index;
        key = key.replace('.', '_') + "_jpg";
        return key;
    }

    /**
     * The index wraps around the frame list, so with 5 frames getFrame(7) returns frame 2. The
     * result is the cached thumbnail, or null before any frame was read or once it has left the
     * cache.
     */
    public Bitmap getFrame(int n) {
        Bitmap b = null;
        if ((frameCount > 0) && (frames.size() != 0)) {
            n = n % frames.size();
            Frame f = frames.elementAt(n);
            b = this.getCachedBitmap(f);
        }
        return b;
    }

    /**
     * Composes the current frame's decoded pixels onto a full-screen canvas, starting from
     * whatever the previous frame's disposal requires. It then keeps the result as previousFrame
     * and builds the thumbnail from it through BitmapUtils.createThumbnail.
     */
    protected void renderFrame() {
        // Starts fully zero, which is what a frame gets when the previous frame had no graphic
        // control extension (lastDisposal 0).
        int[] dest = new int[width * height];
        // fill in starting image contents based on last image's dispose code

        if (lastDisposal > 0) {
            // Disposal 3 restores the frame before the last one: while rendering frame 3, n is 2
            // and cached frame 1 is scaled back up to width by height. For frames 0 and 1 there is
            // none, and the canvas stays blank.
            if (lastDisposal == 3) {
                // use image before last
                int n = frameCount - 1;
                if (n > 0) {
                    // The cache holds thumbnails, so the frame is scaled back to full size.
                    Bitmap cached = getFrame(n - 1);
                    previousFrame = cached == null ? null : Bitmap.createScaledBitmap(cached, width, height, true);
                }
                else {
                    previousFrame = null;
                }
            }

            // Whatever previousFrame now holds is copied in; an absent or recycled bitmap leaves
            // the canvas blank.
            if ((previousFrame != null) && (!previousFrame.isRecycled())) {
                previousFrame.getPixels(dest, 0, width, 0, 0, width, height);
                // Disposal 2 clears the previous frame's rectangle to fillColor, or to 0 when the
                // current frame has a transparent color.
                if (lastDisposal == 2) {
                    // fill last image rect area with background color
                    int c = 0;
                    if (!hasTransparency) {
                        c = fillColor;
                    }
                    for (int i = 0; i < frameHeight; i++) {
                        int n1 = (frameTop + i) * width + frameLeft;
                        int n2 = n1 + frameWidth;
                        for (int k = n1; k < n2; k++) {
                            dest[k] = c;
                        }
                    }
                }
            }
        }
        // copy each source line to the appropriate place in the destination

        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < imageHeight; i++) {
            int line = i;
            if (interlaced) {
                if (iline >= imageHeight) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += imageTop;
            // Rows below the canvas are dropped, and dlim stops each row at the canvas's right
            // edge, so a frame placed partly outside the logical screen is clipped instead of
            // overflowing dest.
            if (line < height) {
                int k = line * width;
                int dx = k + imageLeft; // start of line in dest
                int dlim = dx + imageWidth; // end of dest line
                if ((k + width) < dlim) {
                    dlim = k + width; // past dest edge
                }
                int sx = i * imageWidth; // start of line in source
                while (dx < dlim) {
                    // map color and insert in destination
                    int c2 = pixels[sx++] & 0xff;
                    int c = colorTable[c2];
                    // A color of 0 leaves the underlying pixel. That covers the transparent entry
                    // zeroed in readFrame, and also any index past the table's real size, since
                    // unused entries stay 0.
                    if (c != 0) {
                        dest[dx] = c;
                    }
                    dx++;
                }
            }
        }

        // ARGB_4444 stores the composite at 16 bits per pixel; this bitmap becomes the base for
        // the next frame.
        previousFrame = Bitmap.createBitmap(dest, width, height, Bitmap.Config.ARGB_4444);
        
        thumbnail = BitmapUtils.createThumbnail(previousFrame, 120, 120);

        System.gc();
    }

    /**
     * Decodes LZW image data into pixel array.
     */
    protected void decodeLzw() {
        // Initialize GIF data stream decoder.
        int data_size = imageWidth * imageHeight;

        // The pixel buffer is kept between frames and only replaced when a frame needs more than
        // it holds.
        if ((pixels == null) || (pixels.length < data_size)) {
            pixels = new byte[data_size]; // allocate new pixel array
        }
        if (prefix == null) {
            prefix = new short[MAX_STACK_SIZE];
        }
        if (suffix == null) {
            suffix = new byte[MAX_STACK_SIZE];
        }
        if (pixelStack == null) {
            pixelStack = new byte[MAX_STACK_SIZE + 1];
        }

        // With an initial code size of 8, clear is 256, end of information 257 and the first free
        // code 258, and codes start at 9 bits with mask 511.
        int initial_code_size = readByte(); // Initial code size
        int clear = 1 << initial_code_size; // Clear code
        int end_of_information = clear + 1; // End of information code
        int available = clear + 2; // Next available code
        int old_code = NULL_CODE; // Previous code
        int code_size = initial_code_size + 1; // Current cde size
        int code_mask = (1 << code_size) - 1; // Mask for current code size
        // Root codes below clear stand for their own index as a single pixel.
        for (int i = 0; i < clear; i++) {
            prefix[i] = 0;
            suffix[i] = (byte) i;
        }

        // Decode GIF pixel stream.
        int datum = 0;
        int bits = 0;
        int count = 0;
        int first = 0;
        int top = 0;
        int bi = 0;
        int pi = 0;
        // Each pass of the loop emits one pixel from pixelStack; codes are read only when the
        // stack is empty.
        for (int i = 0; i < data_size;) {

            if (top == 0) {
                if (bits < code_size) {
                    // Load bytes until there are enough bits for a code.
                    if (count == 0) {
                        // Read a new data block.
                        count = readBlock();
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    // Bits are packed least significant first: new bytes go above the bits still
                    // held in datum, and codes are taken from the low end.
                    datum += (((int) block[bi]) & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;

                }
                // Get the next code.
                int code = datum & code_mask;
                datum >>= code_size;
                bits -= code_size;

                // Interpret the code
                if ((code > available) || (code == end_of_information)) {
                    // An end-of-information code, or one beyond the next free table slot, ends
                    // decoding; the rest of the frame is zero-filled below.
                    break;
                }
                if (code == clear) {
                    // Reset decoder.
                    code_size = initial_code_size + 1;
                    // After a clear code, the width falls back to its initial size and the table
                    // drops every code added since.
                    code_mask = (1 << code_size) - 1;
                    available = clear + 2;
                    old_code = NULL_CODE;
                    continue;

                }
                // The first code after a clear is emitted as is and adds no table entry.
                if (old_code == NULL_CODE) {
                    pixelStack[top++] = suffix[code];
                    old_code = code;
                    first = code;
                    continue;

                }
                int in_code = code;
                // A code equal to the next free slot isn't in the table yet. It stands for the
                // previous string plus that string's first pixel, so first is pushed and decoding
                // continues from old_code.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = old_code;
                }
                // Walks the prefix chain, pushing suffixes in reverse, until a root code is
                // reached; popping the stack then yields pixels in forward order.
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = ((int) suffix[code]) & 0xff;

                // Add a new string to the string table,

                if (available >= MAX_STACK_SIZE) {
                    // Once all 4096 slots, the 12-bit limit of GIF codes, are in use, decoding
                    // stops and the remaining pixels are zero-filled.
                    break;
                }
                pixelStack[top++] = (byte) first;
                prefix[available] = (short) old_code;
                suffix[available] = (byte) first;
                available++;
                // Code width grows when the next free slot reaches a power of two. With 9-bit
                // codes, available 512 gives 10 bits and mask 511 + 512 = 1023; the width never
                // passes 12 bits.
                if (((available & code_mask) == 0) && (available < MAX_STACK_SIZE)) {
                    code_size++;
                    code_mask += available;
                }
                old_code = in_code;
            }

            // Pop a pixel off the pixel stack.
            top--;
            // Pixels are written in raw stream row order; renderFrame handles interlacing when it
            // places rows.
            pixels[pi++] = pixelStack[top];
            i++;
        }

        // A truncated stream leaves the frame's remaining pixels at index 0.
        for (int i = pi; i < data_size; i++) {
            pixels[i] = 0; // clear missing pixels
        }

    }

    /**
     * Reads a single byte from the input stream.
     */
    protected int readByte() {
        // Returns -1 at end of stream, as InputStream.read does; an exception sets
        // STATUS_FORMAT_ERROR and returns 0.
        int curByte = 0;
        try {
            curByte = input.read();
        }
        catch (Exception e) {
            status = STATUS_FORMAT_ERROR;
        }
        return curByte;

    }

    /**
     * Reads next variable length block from input.
     * 
     * @return number of bytes stored in "buffer"
     */
    protected int readBlock() {
        // A length byte of 0 is the block terminator and returns 0. At end of stream blockSize is
        // -1, which also stops skipBlocks and readNetscapeExtension.
        blockSize = readByte();
        int n = 0;
        if (blockSize > 0) {
            try {
                int count = 0;
                // read may return fewer bytes than asked, so it loops until the whole block is in
                // or the stream ends; a short block sets STATUS_FORMAT_ERROR.
                while (n < blockSize) {
                    count = input.read(block, n, blockSize - n);
                    if (count == -1) {
                        break;
                    }
                    n += count;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            if (n < blockSize) {
                status = STATUS_FORMAT_ERROR;
            }
        }
        return n;
    }

    /**
     * Reads color table as 256 RGB integer values
     * 
     * @param ncolors
     *            int number of colors to read
     * @return int array containing 256 colors (packed ARGB with full alpha)
     */
    protected int[] readColorTable(int ncolors) {
        // A single read must deliver all 3 * ncolors bytes. Fewer sets STATUS_FORMAT_ERROR and
        // returns null, which readFrame reports as a missing color table.
        int nbytes = 3 * ncolors;
        int[] tab = null;
        byte[] c = new byte[nbytes];
        int n = 0;
        try {
            n = input.read(c);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (n < nbytes) {
            status = STATUS_FORMAT_ERROR;
        }
        else {
            // Always 256 entries, so any 8-bit pixel index stays in bounds; entries past ncolors
            // stay 0.
            tab = new int[256]; // max size to avoid bounds checks
            int i = 0;
            int j = 0;
            while (i < ncolors) {
                int r = ((int) c[j++]) & 0xff;
                int g = ((int) c[j++]) & 0xff;
                int b = ((int) c[j++]) & 0xff;
                // Example: bytes 0xFF, 0x80, 0x00 give 0xFFFF8000, with full alpha.
                tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return tab;
    }

    /**
     * Main file parser. Reads GIF content blocks.
     */
    protected void readContents() {
        // read GIF file content blocks
        boolean done = false;
        // Stops on the trailer byte, on any error, or when the done field is set. Reaching end of
        // stream without a trailer reads -1, which falls to the default case and sets
        // STATUS_FORMAT_ERROR.
        while (!(done || hasError() || this.done)) {
            int code = readByte();
            switch (code) {

                case 0x2C: // image separator
                    readFrame();
                    break;

                case 0x21: // extension
                    code = readByte();
                    switch (code) {
                        case 0xf9: // graphics control extension
                            readGraphicControl();
                            break;

                        case 0xff: // application extension
                            readBlock();
                            // The first application block carries an 11-byte identifier. Only
                            // NETSCAPE2.0 is parsed, for its loop count; all others are skipped to
                            // their terminator.
                            String app = "";
                            for (int i = 0; i < 11; i++) {
                                app += (char) block[i];
                            }
                            if (app.equals("NETSCAPE2.0")) {
                                readNetscapeExtension();
                            }
                            else {
                                skipBlocks(); // don't care
                            }
                            break;

                        case 0xfe:// comment extension
                            skipBlocks();
                            break;

                        case 0x01:// plain text extension
                            skipBlocks();
                            break;

                        default: // uninteresting extension
                            skipBlocks();
                    }
                    break;

                case 0x3b: // terminator
                    done = true;
                    break;

                default:
                    status = STATUS_FORMAT_ERROR;
            }
        }
    }

    /**
     * Reads Graphics Control Extension values
     */
    protected void readGraphicControl() {
        readByte(); // block size
        int packed = readByte(); // packed fields
        // Disposal sits in bits 2 to 4: packed 0x09 gives 2, with transparency set. A 0 becomes 1,
        // so the frame is kept for the next one.
        disposal = (packed & 0x1c) >> 2; // disposal method
        if (disposal == 0) {
            disposal = 1; // elect to keep old image if discretionary
        }
        hasTransparency = (packed & 1) != 0;
        // Delay is stored in hundredths of a second: a value of 5 becomes 50 ms.
        delayTime = readShort() * 10; // delay in milliseconds
        transIndex = readByte(); // transparent color index
        readByte(); // block terminator
    }

    /**
     * Reads GIF file header information.
     */
    protected void readHeader() {
        String id = "";
        // Only the first three of the six signature bytes are checked, so both GIF87a and GIF89a
        // pass.
        for (int i = 0; i < 6; i++) {
            id += (char) readByte();
        }
        if (!id.startsWith("GIF")) {
            status = STATUS_FORMAT_ERROR;
            return;
        }

        readLogicalScreen();
        if (gctFlag && !hasError()) {
            gct = readColorTable(gctSize);
            // bgColor later becomes fillColor through advanceFrame, the color used to clear areas
            // under disposal 2.
            bgColor = gct[bgIndex];
        }
    }

    /**
     * Reads next frame image
     */
    protected void readFrame() {
        imageLeft = readShort(); // (sub)image position & size
        imageTop = readShort();
        imageWidth = readShort();
        imageHeight = readShort();
        int packed = readByte();
        lctFlag = (packed & 0x80) != 0; // 1 - local color table flag interlace
        // The low three bits give the table size as a power of two: 0 gives 2 colors, 7 gives 256.
        lctSize = (int) Math.pow(2, (packed & 0x07) + 1);
        interlaced = (packed & 0x40) != 0; // 2 - interlace flag
        if (lctFlag) {
            lct = readColorTable(lctSize); // read table
            colorTable = lct; // make local table active
        }
        else {
            colorTable = gct; // make global table active
            // With the global table, a background index equal to the transparent index makes the
            // background fill transparent.
            if (bgIndex == transIndex) {
                bgColor = 0;
            }
        }
        int save = 0;
        // The transparent entry is set to 0 only while this frame is rendered, because the global
        // table is shared with later frames; its value is restored after the frame is recorded.
        if (hasTransparency && colorTable != null) {
            save = colorTable[transIndex];
            colorTable[transIndex] = 0; // set transparent color if specified
        }
        if (colorTable == null) {
            status = STATUS_FORMAT_ERROR; // no color table defined
        }
        if (hasError()) {
            return;
        }

        decodeLzw();

        // Consumes any data blocks left after LZW decoding, up to and including the zero-length
        // terminator, so the next readByte sees a block type byte.
        skipBlocks();

        if (hasError()) {
            return;
        }

        // Rendering runs only for keys not yet cached, so a cached frame leaves previousFrame as
        // the last rendered composite.
        String key = cacheKey(frameCount);
        if (!cache.contains(key)) {
            renderFrame();
            if (thumbnail != null && cache != null) {
                // Once stored, the thumbnail is recycled; a failing put is ignored, and the frame
                // is still recorded.
                if (!thumbnail.isRecycled() && !cache.contains(key)) {
                    try {
                        cache.putBitmap(key, thumbnail);
                        thumbnail.recycle();
                    }
                    catch (Exception e) {
                    }
                }
            }
        }

        // The frame is recorded whether or not it was rendered, with the delay from its graphic
        // control extension and its index as the cache key suffix.
        frames.addElement(new Frame(delayTime, frameCount));
        frameCount++;

        if (hasTransparency) {
            colorTable[transIndex] = save;
        }
        // Must run after rendering, since it replaces the previous-frame values that renderFrame
        // reads.
        advanceFrame();
    }

    /**
     * Carries this frame's disposal, rectangle and background color forward for the next
     * renderFrame. It also clears the per-frame control values, so a frame without its own graphic
     * control extension gets disposal 0, no transparency and no delay.
     */
    protected void advanceFrame() {
        // advance to the next frame

        lastDisposal = disposal;
        frameLeft = imageLeft;

        frameTop = imageTop;
        frameWidth = imageWidth;
        frameHeight = imageHeight;

        fillColor = bgColor;

        disposal = 0;
        hasTransparency = false;
        delayTime = 0;
        lct = null;
    }

    /**
     * Reads Logical Screen Descriptor
     */
    protected void readLogicalScreen() {
        // Reads the screen size and flags; gctSize is 2 shifted left by the low three bits, so 7
        // gives 256 entries and 0 gives 2.
        width = readShort(); // logical screen size
        height = readShort();
        int packed = readByte();
        gctFlag = (packed & 0x80) != 0; // 1 : global color table flag
        // 2-4 : color resolution
        // 5 : gct sort flag
        gctSize = 2 << (packed & 7); // 6-8 : gct size
        bgIndex = readByte(); // background color index
        pixelAspect = readByte(); // pixel aspect ratio
    }

    /**
     * Reads Netscape extenstion to obtain iteration count
     */
    protected void readNetscapeExtension() {
        // Reads sub-blocks until the terminator or an error; sub-block id 1 holds the loop count.
        do {
            readBlock();
            if (block[0] == 1) {
                // loop count sub-block
                int b1 = ((int) block[1]) & 0xff;
                int b2 = ((int) block[2]) & 0xff;
                // Little-endian: bytes 0x2C and 0x01 give 300 iterations.
                loopCount = (b2 << 8) | b1;
            }
        } while ((blockSize > 0) && !hasError());
    }

    /**
     * Reads next 16-bit value, LSB first
     */
    protected int readShort() {
        // read 16-bit value, LSB first
        return readByte() | (readByte() << 8);
    }

    /**
     * Resets frame state for reading next image.
     */
    protected void resetState() {
        // Clears only the status, the frame list and the color tables; other parsing fields keep
        // their last values until something overwrites them.
        status = STATUS_OK;
        frameCount = 0;
        frames = new Vector<Frame>();
        gct = null;
        lct = null;
        done = false;
    }

    /**
     * Skips variable length blocks up to and including next zero length block.
     */
    protected void skipBlocks() {
        // Reads and discards blocks until a zero-length block, the end of the stream or an error.
        do {
            readBlock();
        } while ((blockSize > 0) && !hasError());
    }

    /**
     * Returns true if an error was encountered during reading/decoding
     */
    protected boolean hasError() {
        return status != STATUS_OK;
    }

    // Max decoder pixel stack size
    protected final static int MAX_STACK_SIZE = 4096;

    /**
     * Marks that no previous code exists, as right after a clear code.
     */
    protected final static int NULL_CODE = -1;
}
