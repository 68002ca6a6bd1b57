/*
 * String helpers that tolerate null: emptiness and keyword tests, number parsing with a default
 * fallback, regex extraction, MD5 hex digests, and an amount check against a list of values and
 * ranges.
 */
package cn.m4399.recharge.utils.common;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The string is trimmed first, so " 12 " gives 12. Null, "1.5" or "12a" return defValue
	 * instead of throwing.
	 */
	public static int str2Int(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static long str2Long(String str, long defValue) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static double str2Double(String str, double defValue) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static boolean hasKeyword(String text, String keyword) {
		// False when either argument is null, so callers need no null checks.
		return text != null && keyword != null && text.contains(keyword);
	}

	/**
	 * 提取 begin 与其后第一个 end 之间的文本，begin 与 end 为正则表达式。
	 * 没有 end 时取 begin 之后的全部文本，没有 begin 时返回 ""。
	 */
	public static String extractSubstring(String text, String begin, String end) {
		if (text == null) {
			return "";
		}
		// Example: for text "a=1&b=2", begin "a=" and end "&", begin ends at index 2, leaving rest
		// "1&b=2". The end match starts at 1, so the result is "1".
		Matcher bm = Pattern.compile(begin).matcher(text);
		if (!bm.find()) {
			return "";
		}
		String rest = text.substring(bm.end());
		Matcher em = Pattern.compile(end).matcher(rest);
		return em.find() ? rest.substring(0, em.start()) : rest;
	}

	/**
	 * 32 位小写十六进制的 MD5 摘要
	 */
	public static String strToMd5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			// "%032x" restores the leading zeros that BigInteger drops, and signum 1 keeps the
			// number positive, so the result is always 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			FtnnLog.e("StringUtils", e.getMessage());
		} catch (java.io.UnsupportedEncodingException e) {
			FtnnLog.e("StringUtils", e.getMessage());
		}
		return "";
	}

	/**
	 * 金额是否等于逗号列表中的一项，或落在其中某个 "a-b" 区间内
	 */
	public static boolean match(String amount, String allowed) {
		if (isEmpty(amount) || isEmpty(allowed)) {
			return false;
		}
		// An unparsable amount becomes -1, which falls below every range with non-negative bounds.
		long sum = str2Long(amount, -1);
		for (String item : allowed.split(",")) {
			String[] range = item.split("-");
			// Example: for allowed "10,20,30-50", amount "40" fails the two single items and then
			// falls inside 30..50, so it matches. Amount "25" matches nothing.
			if (range.length == 2) {
				long min = str2Long(range[0], 0), max = str2Long(range[1], 0);
				if (sum >= min && sum <= max) {
					return true;
				}
			} else if (item.trim().equals(amount.trim())) {
				return true;
			}
		}
		return false;
	}
}
