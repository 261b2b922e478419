/*
 * Converts between byte arrays and base64 strings with one fixed flag set, so every key, IV and
 * ciphertext string in this package shares one format. It also advances CTR IVs and makes random
 * 16-byte values.
 */
package crypto;

import java.security.SecureRandom;
import java.util.Arrays;

public class EncodingUtil {

    public static byte[] decode(String value) {
        return android.util.Base64.decode(value, 11);
    }

    public static String encode(byte[] raw) {
        return android.util.Base64.encodeToString(raw, 11);
    }


    // Adds offset / 16 to the IV, treated as a big-endian counter.
    public static String addOffset(long offset, String offsetBytes) {
        byte[] offsetBytesValue = EncodingUtil.decode(offsetBytes);
        // Only whole 16-byte blocks count: offset 40 gives 2, and offsets from 0 to 15 return the
        // input string unchanged.
        long offsetDiv = offset / 16L;
        if(offsetDiv == 0) {
            return offsetBytes;
        }

        byte[] ivBytes = Arrays.copyOf(offsetBytesValue, offsetBytesValue.length);

        long l = ivBytes.length - 1;
        // Adds from the last byte leftward, passing the high part on as carry. For example,
        // offsetDiv 300 on a last byte of 0 stores 0x2C and carries 1 into the byte before it. A
        // carry past the first byte is dropped, and a negative offset skips the loop and returns a
        // re-encoded copy.
        while(l >= 0 && offsetDiv > 0) {
            long result = (ivBytes[(int)l] & 0xFFL) + offsetDiv;
            ivBytes[(int) l] = (byte) (result & 0xFFL);
            offsetDiv = (result >>> 8);
            l--;
        }
        String newIv = encode(ivBytes);
        return newIv;
    }

    public static String generateRandomString() {
        byte[] buffer = new byte[16];
        new SecureRandom().nextBytes(buffer);
        return encode(buffer);
    }


}
