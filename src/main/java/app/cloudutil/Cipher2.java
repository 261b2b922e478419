/*
 * Contract for ciphers that turn plain text into an encrypted string and back.
 */
package app.cloudutil;

import error.CloudException;

public interface Cipher2 {
    String encrypt(String content);
    String decrypt(String data) throws CloudException;
}
