package cn.com.talsavio.cld.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES encryption of short texts such as the saved password. Text is handled as UTF-8, and the
 * cipher text is passed around as lower-case hex. Only the same key decrypts what it encrypted.
 */
public class EncryptionDecryption {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private Cipher encryptCipher;
	private Cipher decryptCipher;

	/**
	 * The key is the first 8 UTF-8 bytes of strKey, padded with zero bytes when shorter; anything
	 * after the 8th byte is ignored. DES also ignores the lowest bit of each key byte.
	 */
	public EncryptionDecryption(String strKey) throws Exception {
		byte[] keyBytes = new byte[8];
		byte[] given = strKey.getBytes(UTF8);
		System.arraycopy(given, 0, keyBytes, 0, Math.min(given.length, keyBytes.length));
		SecretKey key = new SecretKeySpec(keyBytes, "DES");

		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	/**
	 * 加密。"" gives 16 hex digits, one padded block. Throws for a null text.
	 */
	public String encrypt(String strIn) throws Exception {
		return byteArr2HexStr(encryptCipher.doFinal(strIn.getBytes(UTF8)));
	}

	/**
	 * 解密。Hex digits may be in either case. Throws for text of odd length, for non-hex
	 * characters, and for cipher text made with another key when its padding does not check out.
	 */
	public String decrypt(String strIn) throws Exception {
		return new String(decryptCipher.doFinal(hexStr2ByteArr(strIn)), UTF8);
	}

	private static String byteArr2HexStr(byte[] arr) {
		StringBuilder sb = new StringBuilder(arr.length * 2);
		for (byte b : arr) {
			int v = b & 0xff;
			if (v < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}

	private static byte[] hexStr2ByteArr(String str) throws Exception {
		int len = str.length();
		if (len % 2 != 0) {
			throw new IllegalArgumentException("odd length hex: " + len);
		}
		byte[] out = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			int hi = Character.digit(str.charAt(i), 16);
			int lo = Character.digit(str.charAt(i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex at " + i);
			}
			out[i / 2] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
