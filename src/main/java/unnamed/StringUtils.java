/*
 * Static string helpers: checks for empty text, mobile numbers, digit strings and names, removal
 * of trailing zeros from the first number in a string, half-up rounding through BigDecimal, list
 * joining, UTF-8 URL encoding, whitespace compaction and an MD5 check string. formatNumber(int,
 * String) first rounds with round(int, String), then passes that text to formatNumber(String) to
 * drop the zeros rounding leaves behind.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 请求校验串的默认密钥
	 */
	private static final String VERIFY_KEY = "PMH";

	/**
	 * An optional minus sign, digits and an optional fraction. Group 1 is the fraction, which
	 * formatNumber needs to leave whole numbers alone.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isMobileNumber(String str) {
		return str != null && str.matches("1\\d{10}");
	}

	public static boolean isNumeric(String str) {
		return !isEmpty(str) && str.matches("\\d+");
	}

	public static boolean isChineseChar(char c) {
		return c >= '\u4e00' && c <= '\u9fa5';
	}

	/**
	 * 姓名：只含汉字和字母
	 */
	public static boolean isValidName(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (!isChineseChar(c) && !Character.isLetter(c)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 去掉第一个数字末尾多余的0和小数点，如 "2.0"→"2"，"8.00/份"→"8/份"
	 */
	public static String formatNumber(String str) {
		if (str == null) {
			return null;
		}
		Matcher m = NUMBER.matcher(str);
		// Text with no number, or whose first number has no fraction, is returned unchanged. So
		// the zeros in "20" are never stripped.
		if (!m.find() || m.group(1) == null) {
			return str;
		}
		// Only the matched number loses its trailing zeros: "8.00" becomes "8." and then "8"
		// below, and "2.50" becomes "2.5".
		String num = m.group().replaceAll("0+$", "");
		if (num.endsWith(".")) {
			num = num.substring(0, num.length() - 1);
		}
		return str.substring(0, m.start()) + num + str.substring(m.end());
	}

	/**
	 * 先按scale位小数四舍五入，再去掉多余的0
	 */
	public static String formatNumber(int scale, String str) {
		return formatNumber(round(scale, str));
	}

	public static double round(int scale, double value) {
		// Going through Double.toString rounds 2.675 to 2.68 at scale 2. new BigDecimal(2.675)
		// would hold the binary value just below it and give 2.67.
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static String round(int scale, String value) {
		try {
			return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (RuntimeException e) {
			return value;
		}
	}

	public static String join(List<String> list) {
		return join(list, ",");
	}

	public static String join(List<String> list, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(separator);
				}
				sb.append(list.get(i));
			}
		}
		return sb.toString();
	}

	public static String encode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * 空白和换行合并为一个空格
	 */
	public static String compact(String str) {
		return str == null ? null : str.replaceAll("\\s+", " ").trim();
	}

	/**
	 * 请求校验串：data加密钥的MD5，key为null时用默认密钥
	 */
	public static String buildVerifyString(String data, String key) {
		// Null data counts as an empty string and a null key as VERIFY_KEY before the two are
		// joined and hashed.
		return Md5Util.md5((data == null ? "" : data) + (key == null ? VERIFY_KEY : key));
	}
}
