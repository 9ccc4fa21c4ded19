/*
 * Turns a URL into a six-character name. The first four bytes of its MD5 digest are cut to 30
 * bits, and six rounds each mask the low bits to pick a character from CHARS, then shift five bits
 * right.
 */
package com.rallefen.framework.encrypt;

import java.security.MessageDigest;

/**
 * 短链接：把url压缩成6位字母数字，可用作文件名
 */
public class CMyEncrypt {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public static String getShortUrl(String url) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(url.getBytes("UTF-8"));
			long bits = ((digest[0] & 0xffL) << 24 | (digest[1] & 0xffL) << 16 | (digest[2] & 0xffL) << 8
					| (digest[3] & 0xffL)) & 0x3fffffffL;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				sb.append(CHARS.charAt((int) (bits & 0x3d)));
				bits >>= 5;
			}
			return sb.toString();
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, the decimal absolute hash code is returned instead.
			return String.valueOf(Math.abs(url.hashCode()));
		}
	}
}
