package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.os.StatFs;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers for storage paths, length-prefixed file content and little-endian numbers; every
 * failure is reported as a null or false return.
 */
public class FtnnIOUtils {

    private static final String TAG = "FtnnIOUtils";
    private static final double LEAST_CAPACITY = 1.0;// unit: M
    private static final String FTNN_SUBDIR = "m4399SDK";

    /**
     * Check if external storage is available and has free capability.
     * 
     * @return true if available, otherwise false
     */
    public static boolean checkExternalStorage() {
        boolean retVal = false;
        String sdstr = android.os.Environment.getExternalStorageState();
        if (sdstr.equals(android.os.Environment.MEDIA_MOUNTED)) {
            File path = android.os.Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(path.getPath());
            // Casting to double before multiplying keeps blocks times block size from overflowing
            // int; for example, 512 blocks of 4096 bytes gives 2.0 MiB, which passes.
            double capacity = (double) statfs.getAvailableBlocks()
                    * statfs.getBlockSize() / (1024 * 1024);
            // Strictly more than LEAST_CAPACITY MiB is required, so exactly 1.0 MiB free counts as
            // unavailable.
            if (capacity > LEAST_CAPACITY)
                retVal = true;
        }
        return retVal;
    }

    private static File getExternalDir() {
        File dir = null;
        if (checkExternalStorage()) {
            dir = android.os.Environment.getExternalStorageDirectory();
        }
        return dir;
    }

    private static File getCacheDir(Context context) {
        File dir = context.getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns null when external storage fails the capacity check or the subdirectory cannot be
     * made; the file itself is never created here.
     */
    public static File getExternalFile(String fileName) {
        File externalPath = null;
        File externalDir = getExternalDir();
        if (externalDir != null) {
            File subPath = new File(externalDir, FTNN_SUBDIR);
            if (!subPath.exists()) {
                boolean created = subPath.mkdirs();
                if (!created) {
                    return null;
                }
            }
            externalPath = new File(subPath, fileName);
        }

        return externalPath;
    }

    /**
     * Returns null only when the subdirectory cannot be made; like getExternalFile, it does not
     * create the file.
     */
    public static File getCacheFile(Context context, String fileName) {
        File cachePath = null;
        File cacheDir = getCacheDir(context);
        if (cacheDir != null) {
            File subPath = new File(cacheDir, FTNN_SUBDIR);
            if (!subPath.exists()) {
                boolean created = subPath.mkdirs();
                if (!created) {
                    return null;
                }
            }
            cachePath = new File(subPath, fileName);
        }

        return cachePath;
    }

    /**
     * Content is stored in the writeString format (8-byte length plus UTF-8 bytes), not as plain
     * text, so it must be read back with readFile.
     */
    public static boolean writeFile(String fileName, String content) {
        boolean retVal = true;
        File file = new File(fileName);
        if (!file.exists()) {
            try {
                boolean created = file.createNewFile();
                // A false from createNewFile means the file appeared meanwhile; this overload then
                // gives up instead of writing.
                if (!created || !writeFile(file, content)) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                FtnnLog.d(TAG, "Create file failed: " + fileName);
                return false;
            }
        } else {
            retVal = writeFile(file, content);
        }

        return retVal;
    }

    /**
     * Opening the stream below truncates existing content, so the file ends up holding only this
     * string.
     */
    public static boolean writeFile(File file, String content) {
        if (!file.exists()) {
            try {
                boolean created = file.createNewFile();
                if (!created) {
                    return false;
                }
            } catch (IOException e) {
                // A creation failure is only printed; opening the stream below then decides the
                // result.
                e.printStackTrace();
            }
        }

        boolean retVal = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            writeString(fos, content);
            retVal = true;
        } catch (FileNotFoundException e) {
            FtnnLog.e(TAG, "File not found: " + file.getPath());
            retVal = false;
            e.printStackTrace();
        } catch (IOException e) {
            FtnnLog.e(TAG, "IO excption when write file: " + file.getPath());
            retVal = false;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // A failed close can lose buffered data, so the write is reported as failed
                    // even after writeString returned.
                    retVal = false;
                    e.printStackTrace();
                }
            }
        }

        return retVal;
    }

    /**
     * Returns null for a missing file, a read error, or content that stored an empty string.
     */
    public static String readFile(String fileName) {
        String content = null;
        File file = new File(fileName);
        if (!file.exists()) {
            content = null;
        } else {
            content = readFile(file);
        }

        return content;
    }

    /**
     * The file must hold exactly one writeString record; extra trailing bytes are ignored.
     */
    public static String readFile(File file) {
        String content = null;
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            content = readString(fis);
        } catch (FileNotFoundException e) {
            FtnnLog.e(TAG, "File not found: " + file.getPath());
            e.printStackTrace();
        } catch (IOException e) {
            FtnnLog.e(TAG, "IO excption when read file: " + file.getPath());
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    /**
     * Write primitive int in little-endian to output steam.
     * 
     * @param output
     *            target output stream
     * @param n
     *            primitive int to write
     * @throws IOException
     *             throw io exception when operation abort
     */
    public static void writeInt(OutputStream output, int n) throws IOException {
        // Least significant byte first, so 0x12345678 is written as 78 56 34 12.
        output.write((n >> 0) & 0xFF);
        output.write((n >> 8) & 0xFF);
        output.write((n >> 16) & 0xFF);
        output.write((n >> 24) & 0xFF);
    }

    /**
     * Read primitive int in little-endian from input steam.
     * 
     * @param input
     *            source input stream
     * @return primitive int
     * @throws IOException
     *             throw io exception when operation abort
     */
    public static int readInt(InputStream input) throws IOException {
        int n = 0;
        // read never returns -1, so each value is 0..255 and the ORs cannot spill sign bits into
        // higher bytes.
        n |= (read(input) << 0);
        n |= (read(input) << 8);
        n |= (read(input) << 16);
        n |= (read(input) << 24);
        return n;
    }

    /**
     * Write string to output stream. It will encode as UTF-8 first. After
     * encoding, the string data will contain 2 sections: length and data.
     * 
     * @param output
     *            target output stream
     * @param s
     *            string to write
     * @throws IOException
     *             throw io exception when operation abort
     */
    public static void writeString(OutputStream output, String s)
            throws IOException {
        byte[] bytes = s.getBytes("UTF-8");
        // The length is written as 8 bytes, so "ab" becomes 10 bytes: length 2, then the two
        // bytes.
        writeLong(output, bytes.length);
        output.write(bytes, 0, bytes.length);
    }

    /**
     * Read string from input stream. The string data must be written by method
     * writeString.
     * 
     * @param input
     *            source input stream
     * @return the target string
     * @throws IOException
     *             throw io exception when operation abort
     */
    public static String readString(InputStream input) throws IOException {
        int length = (int) readLong(input);
        // A zero length gives null rather than "", so an empty string does not round-trip.
        if (length == 0) {
            return null;
        }
        byte[] bytes = streamToBytes(input, length);
        return new String(bytes, "UTF-8");
    }

    /**
     * Write long in this way: write one byte, and right shift 8 bits, seven
     * times like this:
     * 
     * <pre>
     * (byte) (n &gt;&gt;&gt; 0), (byte) (n &gt;&gt;&gt; 8), (byte) (n &gt;&gt;&gt; 16), (byte) (n &gt;&gt;&gt; 24), (byte) (n &gt;&gt;&gt; 32),
     * (byte) (n &gt;&gt;&gt; 40), (byte) (n &gt;&gt;&gt; 48), (byte) (n &gt;&gt;&gt; 56)
     * </pre>
     * 
     * It is in little-endian.
     * 
     * @param output
     *            target output stream
     * @param n
     *            primitive long to write
     * @throws IOException
     *             throw io exception when operation abort
     */
    private static void writeLong(OutputStream output, long n)
            throws IOException {
        output.write((byte) (n >>> 0));
        output.write((byte) (n >>> 8));
        output.write((byte) (n >>> 16));
        output.write((byte) (n >>> 24));
        output.write((byte) (n >>> 32));
        output.write((byte) (n >>> 40));
        output.write((byte) (n >>> 48));
        output.write((byte) (n >>> 56));
    }

    /**
     * Read long in this way: read one byte, and add into long one by one and
     * left shift 8 bits, total 8 times, which likes this:
     * 
     * <pre>
     * (read(input) &amp; 0xFFL) &lt;&lt; 0, (read(input) &amp; 0xFFL) &lt;&lt; 8, (read(input) &amp; 0xFFL) &lt;&lt; 16, (read(input) &amp; 0xFFL) &lt;&lt; 24, (read(input) &amp; 0xFFL) &lt;&lt; 32,
     * (read(input) &amp; 0xFFL) &lt;&lt; 40, (read(input) &amp; 0xFFL) &lt;&lt;
     * 48, (read(input) &amp; 0xFFL) &lt;&lt; 56
     * </pre>
     * 
     * @param input
     *            source input stream
     * @return primetive long
     * @throws IOException
     *             throw io exception when operation abort
     */
    private static long readLong(InputStream input) throws IOException {
        long n = 0;
        // Masking to long before shifting matters: an int shifted by 32 or more would wrap the
        // shift distance and corrupt the low bytes.
        n |= ((read(input) & 0xFFL) << 0);
        n |= ((read(input) & 0xFFL) << 8);
        n |= ((read(input) & 0xFFL) << 16);
        n |= ((read(input) & 0xFFL) << 24);
        n |= ((read(input) & 0xFFL) << 32);
        n |= ((read(input) & 0xFFL) << 40);
        n |= ((read(input) & 0xFFL) << 48);
        n |= ((read(input) & 0xFFL) << 56);
        return n;
    }

    /**
     * Read bytes from the input stream
     * 
     * @param in
     *            need to read from the stream
     * @param length
     *            exact length to read
     * @return bytes read out
     * @throws IOException
     *             throw exception when read from input stream
     */
    private static byte[] streamToBytes(InputStream in, int length)
            throws IOException {
        byte[] bytes = new byte[length];
        int count;
        int pos = 0;
        // read may return fewer bytes than asked, so it is called until length bytes arrive or the
        // stream ends.
        while (pos < length
                && ((count = in.read(bytes, pos, length - pos)) != -1)) {
            pos += count;
        }
        // A stream that ends early fails here instead of yielding a partly zero-filled array.
        if (pos != length) {
            throw new IOException("Expected " + length + " bytes, read " + pos
                    + " bytes");
        }
        return bytes;
    }

    /**
     * Get next byte from a stream
     */
    private static int read(InputStream input) throws IOException {
        int value = input.read();
        // Converting -1 into EOFException keeps it from being OR-ed into a number as all ones.
        if (value == -1) {
            throw new EOFException();
        }
        return value;
    }
}
