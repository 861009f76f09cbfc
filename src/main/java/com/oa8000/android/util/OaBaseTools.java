/*
 * Static string and file helpers: an optional comma-separated byte encoding switched by
 * encodeType, Base64 encoding and decoding with a "NULL" marker for blank values, DecimalFormat
 * number formatting, and file size lookup and display. Every conversion uses charSet unless a
 * charset is passed in. Most failures come back as null rather than exceptions.
 */
package com.oa8000.android.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

public class OaBaseTools {

	/**
	 * 0 不加密, 非0 简单加密
	 */
	public static int encodeType = 0;
	/**
	 * accept characterSet
	 */
	public static String charSet = "UTF-8";

	/**
	 * 
	 * @title: encodeString
	 * @description: 简单加密,将String转换为逗号分隔的字节值
	 * @param strSource
	 * @return String
	 */
	public static String encodeString(String strSource) {
		String strResult = null;
		// With encodeType 0 the input comes back unchanged, null included.
		if (encodeType == 0) {
			strResult = strSource;
		} else {
			if (strSource != null) {
				byte[] bsBtye;
				try {
					bsBtye = strSource.getBytes(charSet);
				} catch (Exception e) {

					return null;
				}
				// Bytes are signed, so "AB" gives "65,66" and non-ASCII characters give negative
				// values; an empty string leaves the result null.
				if (bsBtye.length != 0) {
					StringBuffer sbResult = new StringBuffer();
					sbResult.append(bsBtye[0]);
					int i = 1;
					for (; i < bsBtye.length; i++) {
						sbResult.append(",");
						sbResult.append(bsBtye[i]);
					}
					strResult = sbResult.toString();
				}
			}
		}
		return strResult;
	}

	/**
	 * 
	 * @title: decodeString
	 * @description: 简单解密,将逗号分隔的字节值还原为String
	 * @param strSource
	 * @return String
	 */
	public static String decodeString(String strSource) {
		String strResult = null;

		if (encodeType == 0) {
			strResult = strSource;
		} else {

			if (strSource != null) {
				// Reverses encodeString: "65,66" parses to bytes 65 and 66, giving "AB"; any token
				// that fails to parse returns null, and byteValue keeps only the low eight bits,
				// so 300 becomes 44.
				StringTokenizer stToken = new StringTokenizer(strSource, ",");
				int iLength = stToken.countTokens();

				if (iLength < 1) {
					return null;
				} else {
					byte bsBtye[] = new byte[iLength];
					Number nuNumber;
					DecimalFormat dcFormat = new DecimalFormat();
					int i = 0;
					for (; i < iLength; i++) {
						try {
							nuNumber = dcFormat.parse(stToken.nextToken());
							bsBtye[i] = nuNumber.byteValue();
						} catch (Exception e) {
							return null;
						}
					}
					try {
						strResult = new String(bsBtye, charSet);
					} catch (Exception e) {
						return null;
					}
				}
			}
		}
		return strResult;
	}

	/**
	 * 
	 * @title : encodeBase64StringForCS
	 * @description: 将字符串用base64编码,为空时编码"NULL"
	 * @param strSource
	 * @return String
	 */
	public static String encodeBase64StringForCS(String strSource) {
		String strResult = null;
		// Blank input is swapped for "NULL" because encodeBase64String returns null for blank
		// input.
		if (strSource == null || strSource.trim().equals("")) {
			strResult = encodeBase64String("NULL");
		} else {
			strResult = encodeBase64String(strSource);
		}
		return strResult;
	}

	/**
	 * 
	 * @title : decodeBase64StringForCS
	 * @description: 将解码后为NULL的转换为空字符串
	 * @param strSorce
	 * @return String
	 */
	public static String decodeBase64StringForCS(String strSorce) {
		String strResult = "";
		// strSorce must be non-null, since equals is called on it directly.
		if (strSorce.equals("")) {
			strResult = strSorce;
		} else {
			strResult = decodeBase64String(strSorce);
			// Pairs with encodeBase64StringForCS: a decoded "NULL" or a failed decode becomes an
			// empty string.
			if (strResult == null || "NULL".equals(strResult)) {
				strResult = "";
			}
		}
		return strResult;
	}

	/**
	 * 
	 * @title: formatNumber
	 * @description: 按指定格式转换数字
	 * @param iSource
	 * @param strFormat
	 * @return String
	 */
	public static String formatNumber(Number iSource, String strFormat) {
		String strResult = null;
		// A null number gives a null result.
		if (iSource == null) {
			;
		} else {
			DecimalFormat dcFormat;
			if (strFormat == null) {
				// Default pattern: 1234.5 formats as "1,234.50", with separators taken from the
				// default locale.
				dcFormat = new DecimalFormat("#,##0.00");
			} else {
				dcFormat = new DecimalFormat(strFormat);
			}
			strResult = dcFormat.format(iSource);
		}
		return strResult;
	}

	/**
	 * 
	 * @title: formatNumber
	 * @description: 按指定格式转换数字
	 * @param iSource
	 * @return String
	 */
	public static String formatNumber(Number iSource) {

		return formatNumber(iSource, null);
	}

	/**
	 * 
	 * @title : encodeBase64String
	 * @description: 用base64编码，返回null表示编码失败或输入为空
	 * @param strSorce
	 * @return String
	 */
	public static String encodeBase64String(String strSorce) {

		return encodeBase64String(strSorce, charSet);
	}

	public static String encodeBase64String(String strSorce, String strCharSet) {

		String strResult = null;
		// Null or whitespace-only input returns null; any other input is encoded as given, without
		// trimming.
		if (strSorce == null || "".equals(strSorce.trim())) {

			return strResult;
		}
		try {
			// Base64.DEFAULT inserts a line break every 76 output characters and ends with one, so
			// the result carries newline characters.
			strResult = new String(android.util.Base64.encode(strSorce
					.getBytes(strCharSet), android.util.Base64.DEFAULT));
		} catch (UnsupportedEncodingException e) {

		}
		return strResult;
	}

	/**
	 * 
	 * @title : decodeBase64String
	 * @description: 用base64解码，返回null表示解码失败
	 * @param strSorce
	 * @return String
	 */
	public static String decodeBase64String(String strSorce, String strCharSet) {
		String strResult = null;
		if (strSorce == null) {
			;
		} else {
			new Base64();
			try {

				// Any exception during decoding, including an unknown charset, leaves the result
				// null.
				strResult = new String(Base64.decode(strSorce
						.getBytes(strCharSet)), strCharSet);
			} catch (Exception e) {
				;
			}
		}
		return strResult;
	}

	public static String decodeBase64String(String strSorce) {
		return decodeBase64String(strSorce, charSet);
	}

	public static Long getFileLength(String strFileName) {
		Long lFileLength;
		File file = new File(strFileName);
		// A missing file reports 0, the same as an empty one.
		if (file.exists()) {
			long l_tmpLength = file.length();
			lFileLength = new Long(l_tmpLength);
		} else {
			lFileLength = new Long(0);
		}
		return lFileLength;
	}

	public static String convertFileLength(int iSource) {
		String strResult = "";
		// Under 1024 the size shows in bytes; otherwise in KB with one decimal, so 1536 gives
		// "1.5KB" and 1048576 gives "1024.0KB".
		if (iSource < 1024) {
			strResult = iSource + "B";
		} else {
			float fSound = (iSource) / 1024.0f;
			strResult = OaBaseTools.formatNumber(new Float(fSound), "#0.0KB");
		}
		return strResult;
	}
}
