/*
 * Computes MD5 or SHA1 digests of files, streams and strings and renders them as lowercase hex,
 * two digits per byte. File and stream digests share one buffered read loop that closes the input.
 * Empty input of any kind yields an empty string rather than a digest.
 */
package app.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import app.io.IoUtils;

public class DigestUtils {

    private static final String[] hexDigits = new String[]{"0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    public static String toHexString(byte[] data) {
        return toHexStringWithSeparator(data, "");
    }

    /**
     * The separator goes only between bytes: {0x0a, 0xff} with ":" gives "0a:ff".
     */
    public static String toHexStringWithSeparator(byte[] data, String separator) {
        if (data.length == 0) {
            return "";

        } else {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < data.length; ++i) {
                if (i > 0) {
                    stringBuffer.append(separator);
                }
                stringBuffer.append(byteToHex(data[i]));
            }
            return stringBuffer.toString();
        }
    }

    private static String byteToHex(byte data) {
        // Bytes are signed, so negatives are shifted into 0..255: -1 becomes 255, which splits
        // into 15 and 15 and gives "ff".
        int value = data;
        if (value < 0) {
            value += 256;
        }
        int quotient = value / 16;
        int remainder = value % 16;
        return hexDigits[quotient] + hexDigits[remainder];
    }

    private static String digestFile(File file, String algorithm) throws IOException {
        return digestStream(new FileInputStream(file), algorithm);
    }

    private static String digestStream(InputStream in, String algorithm) throws IOException {
        // Stays 1 until a read returns data, so an empty stream returns "" instead of the digest
        // of zero bytes.
        int emptyFileFlag = 1;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
                emptyFileFlag = 0;
            }

            if (emptyFileFlag == 1) {
                return "";
            } else {
                return toHexString(digest.digest());
            }
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        } finally {
            // This closes the caller's stream too, so md5Stream and sha1Stream consume it.
            IoUtils.closeQuietly(in);
        }
    }

    public static String md5File(File file) throws IOException {
        return digestFile(file, "MD5");
    }

    public static String md5Stream(InputStream in) throws IOException {
        return digestStream(in, "MD5");
    }

    public static String md5(String key) {
        return md5ForCloudBackup(key, false);
    }

    public static String md5ForCloudBackup(String key, boolean forCloudBackup) {
        if (forCloudBackup) {
            // The prefix changes the hash, so a backup key differs from the plain md5 of the same
            // key.
            key = "CLOUD-BACKUP@" + key;
        }

        return digestString(key, "MD5");
    }

    public static String sha1File(File file) throws IOException {
        return digestFile(file, "SHA1");
    }

    public static String sha1Stream(InputStream in) throws IOException {
        return digestStream(in, "SHA1");
    }

    public static String digestString(String input, String algorithm) {
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }

        // getBytes uses the platform default charset.
        digest.update(input.getBytes());
        return toHexString(digest.digest());
    }
}
