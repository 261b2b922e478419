/*
 * Implements the RC4 stream cipher over a 256-entry permutation. setKey runs the key schedule,
 * crypt XORs data with successive keystream bytes, and discard advances the keystream without
 * producing output. The two indices persist between calls, so consecutive crypt calls continue one
 * keystream. setKey must come before crypt, and encrypting and decrypting are the same call.
 */
package app.store;

import java.security.InvalidKeyException;

public class Rc4Cipher {
	private final int[] state = new int[256];
	/**
	 * These are RC4's i and j indices, carried across calls so the keystream continues where the
	 * last call stopped.
	 */
	private int keyIndex;
	private int keySum;

	public void crypt(byte[] srcData, int offset, int length, byte[] tarData, int targetOffset) {
		int keyIndex = this.keyIndex;
		int keySum = this.keySum;
		int[] state = this.state;
		for (int i = 0; i < length; i++, targetOffset++, offset++) {
			keyIndex = (keyIndex + 1) & 0xff;
			keySum = (state[keyIndex] + keySum) & 0xff;
			int temp = state[keyIndex];
			state[keyIndex] = state[keySum];
			state[keySum] = temp;
			// The keystream byte is read after the swap, from the slot indexed by the sum of the
			// two swapped entries mod 256.
			tarData[targetOffset] = (byte) (srcData[offset] ^ state[(state[keyIndex] + state[keySum]) & 0xff]);
		}
		this.keyIndex = keyIndex;
		this.keySum = keySum;
	}

	public void setKey(byte[] userKey) throws InvalidKeyException {
		if (userKey == null) {
			throw new InvalidKeyException("Null user key");
		}
		final int keyLength = userKey.length;
		if (keyLength == 0) {
			throw new InvalidKeyException("Invalid user key length");
		}
		this.keyIndex = 0;
		// Resetting both indices restarts the keystream, so calling setKey again with the same key
		// reproduces the same output.
		int keySum = this.keySum = 0;
		for (int i = 0; i < 256; i++) {
			state[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			keySum = ((userKey[j] & 0xff) + state[i] + keySum) & 0xff;
			int temp = state[i];
			state[i] = state[keySum];
			state[keySum] = temp;
			// Key bytes are reused cyclically; with a 5-byte key, j runs 0 to 4 and wraps around
			// for all 256 rounds.
			j = (j + 1) % keyLength;
		}
	}

	/**
	 * Leaves the cipher in the state it would reach by crypting count bytes and dropping the
	 * output; a count of zero or less changes nothing.
	 */
	public void discard(long count) {
		int keyIndex = this.keyIndex;
		int keySum = this.keySum;
		int[] state = this.state;
		for (long n = 0; n < count; n++) {
			keyIndex = (keyIndex + 1) & 0xff;
			keySum = ((state[keyIndex]) + keySum) & 0xff;
			int temp = state[keyIndex];
			state[keyIndex] = state[keySum];
			state[keySum] = temp;
		}
		this.keyIndex = keyIndex;
		this.keySum = keySum;
	}

}
