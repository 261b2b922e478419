/*
 * Holds the three colon-separated parts of an encrypted string: a version, an IV and a content
 * part. parse splits an existing string into these parts, and create builds an envelope from parts
 * that must not be empty. toString joins the parts back together, so a created envelope parses to
 * the same three parts when none of them contains a colon.
 */
package app.cloudutil;

import android.text.TextUtils;

public class AesEnvelope {
    private String version;
    private String iv;
    private String content;

    private AesEnvelope() {
    }

    public static AesEnvelope parse(String data) throws CryptoFormatException {
        String[] fileds = TextUtils.split(data, ":");

        // Only the field count is checked here, and the parts are not checked for emptiness as
        // they are in create. For example, "1:abc:def" gives three fields and is accepted.
        if (fileds == null || fileds.length != 3) {
            throw new CryptoFormatException(
                    "invalid encrypt string format,the correct format is version:iv:content but original string is:" + data);
        }

        AesEnvelope e = new AesEnvelope();
        e.version = fileds[0];
        e.iv = fileds[1];
        e.content = fileds[2];
        return e;
    }

    public static AesEnvelope create(String version, String iv, String content)
            throws CryptoFormatException {
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(iv)
                || TextUtils.isEmpty(content)) {
            throw new CryptoFormatException("invalid AES data");
        }

        AesEnvelope e = new AesEnvelope();
        e.version = version;
        e.iv = iv;
        e.content = content;
        return e;
    }

    public String getContent() {
        return this.content;
    }

    public String getIv() {
        return this.iv;
    }

    public String getVersion() {
        return this.version;
    }

    public String toString() {
        return String.format("%s:%s:%s", new Object[]{this.version, this.iv, this.content});
    }

    static class CryptoFormatException extends Exception {
        CryptoFormatException(String msg) {
            super(msg);
        }
    }
}
