/*
 * Asks a list of ImageHeaderParser objects, one at a time, for an int result or an ImageType from
 * one of three sources: a ParcelFileDescriptorRewinder, an InputStream or a ByteBuffer. Each
 * public method wraps its source in a callback. d and h walk the parsers in list order and return
 * the first answer that is not -1 or ImageType.UNKNOWN. Each callback runs a step in finally after
 * every parser: reset for streams, pfdRewinder.a() for descriptors and Q1.a_2.d for buffers.
 */
package com.bumptech.glide.load;

import D1.A_2;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import x1.b_2;

/**
 * @noinspection resource
 */
public abstract class a_2 {

    /**
     * Each parser gets a fresh FileInputStream on the descriptor from pfdRewinder.a(), wrapped in
     * A_2 with the pool, and is called through parser.d. The finally block calls is.g() when the
     * wrapper was built and calls pfdRewinder.a() again, even when the parser throws.
     */
    public static int a(
            List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder pfdRewinder,
            b_2 byteArrayPool) throws IOException {
        return d(
                parsers,
                new g_2() {
                    @Override
                    public int a(ImageHeaderParser parser) throws IOException {
                        A_2 is = null;
                        int result;
                        try {
                            is = new A_2(new FileInputStream(pfdRewinder.a().getFileDescriptor()), byteArrayPool);
                            result = parser.d(is, byteArrayPool);
                        }finally {
                            if(is !=null){
                                is.g();
                            }
                            pfdRewinder.a();
                        }
                        return result;
                    }
                });
    }

    public static int b(
            List<ImageHeaderParser> parsers, InputStream is, b_2 byteArrayPool)
            throws IOException {
        // A null stream returns -1 without asking any parser.
        if (is == null) {
            return -1;
        }
        // When the stream cannot mark, it is replaced by an A_2 wrapper, and mark is then called
        // on whichever stream results.
        if (!is.markSupported()) {
            is = new A_2(is, byteArrayPool);
        }
        // The mark limit is 5242880, or 5 * 1024 * 1024. Each reset returns to this point, and
        // under the InputStream contract reset may throw if a parser read past the limit.
        is.mark(5242880);
        // The anonymous callback can only capture an effectively final local, and is was
        // reassigned above.
        final InputStream finalIs = is;
        return d(
                parsers,
                new g_2() {
                    @Override
                    public int a(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.d(finalIs, byteArrayPool);
                        } finally {
                            finalIs.reset();
                        }
                    }
                });
    }

    public static int c(final List<ImageHeaderParser> parsers, final ByteBuffer buffer,
                                               final b_2 arrayPool) throws IOException {
        if (buffer == null) {
            return -1;
        }
        return d(
                parsers,
                new g_2() {
                    @Override
                    public int a(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.c(buffer, arrayPool);
                        } finally {
                            Q1.a_2.d(buffer);
                        }
                    }
                });
    }

    /**
     * An empty list gives -1. If the parsers answer -1, 6 and 3 in turn, the loop returns 6 and
     * never calls the third. An exception from any callback ends the loop and propagates.
     */
    private static int d(
            List<ImageHeaderParser> parsers, g_2 callback) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            int orientation = callback.a(parsers.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Follows the same steps as a, but asks each parser for an ImageType through parser.b and
     * takes no pool for the parser call.
     */
    public static ImageType e(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, b_2 byteArrayPool) throws IOException {
        return h(
                parsers,
                new h_2() {
                    @Override
                    public ImageType a(ImageHeaderParser parser) throws IOException {
                        A_2 is = null;
                        ImageType result;
                        try {
                            is = new A_2(new FileInputStream(parcelFileDescriptorRewinder.a().getFileDescriptor()), byteArrayPool);
                             result = parser.b(is);
                        } finally {
                            if (is != null) {
                                is.g();
                            }
                            parcelFileDescriptorRewinder.a();
                        }
                        return result;
                    }
                });
    }

    public static ImageType f(
            List<ImageHeaderParser> parsers, InputStream is, b_2 byteArrayPool) throws IOException {
        if (is == null) {
            return ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new A_2(is, byteArrayPool);
        }
        is.mark(5242880);
        final InputStream finalIs = is;
        return h(
                parsers,
                new h_2() {
                    @Override
                    public ImageType a(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.b(finalIs);
                        } finally {
                            finalIs.reset();
                        }
                    }
                });
    }

    /**
     * Unlike c, no pool is passed; parser.a reads the buffer, and Q1.a_2.d(buffer) still runs
     * after each parser.
     */
    public static ImageType g(final List<ImageHeaderParser> parsers, final ByteBuffer buffer)
            throws IOException {
        if (buffer == null) {
            return ImageType.UNKNOWN;
        }

        return h(
                parsers,
                new h_2() {
                    @Override
                    public ImageType a(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.a(buffer);
                        } finally {
                            Q1.a_2.d(buffer);
                        }
                    }
                });
    }

    /**
     * This is d's loop for ImageType: an empty list or all UNKNOWN answers give UNKNOWN, and the
     * first other type wins.
     */
    private static ImageType h(
            List<ImageHeaderParser> parsers, h_2 callback) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageType type = callback.a(parsers.get(i));
            if (type != ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageType.UNKNOWN;
    }

    /**
     * A single-method callback, so d and h can share one loop across all three source kinds.
     */
    private interface g_2 {
        int a(ImageHeaderParser parser) throws IOException;
    }

    private interface h_2 {
        ImageType a(ImageHeaderParser parser) throws IOException;
    }
}
