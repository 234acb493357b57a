/*
 * Runs SEED in CBC mode through Bouncy Castle in both directions. Each public method passes its
 * direction flag to one private routine, which builds a new cipher on every call, so calls share
 * no state. Any failure prints its stack trace and returns null instead of throwing.
 */
package com.dalronia.openpass.sksystemcrypto;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED-128 (RFC 4269) in CBC mode without padding: the caller pads to whole blocks.
 */
public class SKSeed {
	public byte[] CBCEncrypt(byte[] in, byte[] key, byte[] iv) {
		return process(true, in, key, iv);
	}

	public byte[] CBCDecrypt(byte[] in, byte[] key, byte[] iv) {
		return process(false, in, key, iv);
	}

	private byte[] process(boolean encrypt, byte[] in, byte[] key, byte[] iv) {
		try {
			BufferedBlockCipher cipher = new BufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
			cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
			byte[] out = new byte[cipher.getOutputSize(in.length)];
			int n = cipher.processBytes(in, 0, in.length, out, 0);
			// With no padding, input that is not a whole number of 16-byte blocks, such as 20
			// bytes, throws here and yields null.
			n += cipher.doFinal(out, n);
			return n == out.length ? out : java.util.Arrays.copyOf(out, n);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
