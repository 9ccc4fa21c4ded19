/*
 * Hashes a string's bytes in the platform default charset with MD5 and returns 16 hex characters
 * of the digest. Null or empty input, or a missing MD5 provider, returns null.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	public static String md5(String code) {
		String str = null;
		if((code != null) && (code.length() != 0)) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(code.getBytes());
				byte[] digest = md.digest();
				
				StringBuffer sb = new StringBuffer("");
				for(int i=0; i < digest.length; i++) {
					// Bytes are signed, so adding 256 maps -1 to 255 and gives "ff"; a value below
					// 16, such as 10, is padded to "0a". This keeps the full string at exactly 32
					// characters.
					int b = digest[i];
					if(b < 0) b += 256;
					if(b < 16) sb.append("0");
					sb.append(Integer.toHexString(b));
				}
				
				// get the middle 16 digits of the digest
				str = sb.toString().substring(8, 24);
			}
			catch (NoSuchAlgorithmException e) {
				LogUtil.logException("Md5Util", e);
			}
		}
		return str;
	}
}
