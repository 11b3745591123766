/*
 * Stateless string helpers: joining arrays with a separator, building SQL condition fragments of
 * the form "key = v op key = v" from arrays or a cursor, and formatting stack traces. It also
 * escapes quotes for SQLite, turns key-prefixed hex pairs into bytes decoded in a chosen charset,
 * and takes right-hand substrings. arrayToStringSectionComa delegates to arrayToString and removes
 * delegates to remove; the other methods stand alone.
 */
package com.fensatra.zeus.util;

import android.database.Cursor;

import java.io.UnsupportedEncodingException;

public class ZString {

	/*********************************************************************************************
	 * Method Array시작
	 *********************************************************************************************/
	
	/** String[] -> String(eg. "1234,5678,9101") */
	public static String arrayToString(String[] array, String section) {
		// The loop stops before the last element so the separator only goes between items:
		// {"a","b","c"} with "," gives "a,b,c". An empty array gives "".
		int index = 0, length = array.length, last = length - 1;
		if (length > 0) {
			StringBuilder sb = new StringBuilder();
			for (; index < last; index++)
				sb.append(array[index]).append(section);
			return sb.append(array[last]).toString();
		}
		else
			return "";
	}

	/** String[] -> String(eg. "1234, 5678, 9101") */
	public static String arrayToStringSectionComa(String[] array) {
		return arrayToString(array, ", ");
	}
	
	/**
	 * String[] -> String(eg. "colum = 1234 AND colum = 5678 AND colum = 9101")</br>
	 * key-value 형태로 AND, OR 연산이 가능함</br>
	 * value의 형태가 String-Type이면 홑따옴표 추가
	 */
	public static String arrayToOperationString(String key, String[] value, String operation, boolean valueTypeIsString) {
		// The operation gets one space on each side and values are appended as given: key "id",
		// {"3","7"}, "OR", true gives "id = '3' OR id = '7'". Empty gives "".
		int index = 0, length = value.length, last = length - 1;
		StringBuilder sb;
		if (length > 0) {
			sb = new StringBuilder();
			if (valueTypeIsString) {
				for ( ; index < last; index++) {
					sb.append(key).append(" = '").append(value[index]).append("' ").append(operation).append(" ");
				}
				sb.append(key).append(" = '").append(value[last]).append("'");
			} else {
				for ( ; index < last; index++) {
					sb.append(key).append(" = ").append(value[index]).append(" ").append(operation).append(" ");
				}
				sb.append(key).append(" = ").append(value[last]);
			}
			return sb.toString();
		}
		else
			return "";
	}
	
	/**
	 * int[] -> String(eg. "colum = 1234 AND colum = 5678 AND colum = 9101")</br>
	 * key-intValue 형태로 AND, OR 연산이 가능함
	 * intValue를 String-Type으로 변환 가능
	 */
	public static String intArrayToOperationString(String key, int[] intValue, String operation, boolean valueTypeIsString) {
		// Same layout for ints; with valueTypeIsString the number is wrapped in quotes, e.g. "n =
		// '5' AND n = '9'".
		int index = 0, length = intValue.length, last = length - 1;
		StringBuilder sb;
		if (length > 0) {
			sb = new StringBuilder();
			if (valueTypeIsString) {
				for ( ; index < last; index++) {
					sb.append(key).append(" = '").append(intValue[index]).append("' ").append(operation).append(" ");
				}
				sb.append(key).append(" = '").append(intValue[last]).append("'");
			} else {
				for ( ; index < last; index++) {
					sb.append(key).append(" = ").append(intValue[index]).append(" ").append(operation).append(" ");
				}
				sb.append(key).append(" = ").append(intValue[last]);
			}
			return sb.toString();
		}
		else
			return "";
	}
	
	/**
	 * long[] -> String(eg. "colum = 1234 AND colum = 5678 AND colum = 9101")</br>
	 * key-longValue 형태로 AND, OR 연산이 가능함
	 * longValue를 String-Type으로 변환 가능
	 */
	public static String longArrayToOperationString(String key, long[] longValue, String operation, boolean valueTypeIsString) {
		// Same layout for longs, with the same quoting switch.
		int index = 0, length = longValue.length, last = length - 1;
		StringBuilder sb;
		if (length > 0) {
			sb = new StringBuilder();
			if (valueTypeIsString) {
				for ( ; index < last; index++) {
					sb.append(key).append(" = '").append(longValue[index]).append("' ").append(operation).append(" ");
				}
				sb.append(key).append(" = '").append(longValue[last]).append("'");
			} else {
				for ( ; index < last; index++) {
					sb.append(key).append(" = ").append(longValue[index]).append(" ").append(operation).append(" ");
				}
				sb.append(key).append(" = ").append(longValue[last]);
			}
			return sb.toString();
		}
		else
			return "";
	}
	
	/** String[]에서 특정문자 제거 String[]형태로 반환
	 * @param target 제거할 문자열
	 * */
	public static String[] removes(String[] array, String target) {
		// The result has the same length as the input. Null entries stay null instead of reaching
		// remove, where new String(null) would throw.
		String[] temp = new String[array.length];
		for (int i = 0; i < array.length; i++) {
			temp[i] = (array[i] != null) ? remove(array[i], target) : null;
		}
		return temp;
	}

	/** cursor를 String으로 변환
	 * @param key SQLite 해당 Table의 해당 Column
	 * */
	public static String cursorToOperationString(String key, Cursor c, String operation, boolean valueTypeIsString) {
		// Each row's value comes from column 0, so the wanted column must be the cursor's first.
		// The cursor is left on its last row, and an empty cursor gives "".
		int index = 0, length = c.getCount(), last = length - 1;
		StringBuilder sb;
		if (length > 0) {
			sb = new StringBuilder();
			if (valueTypeIsString) {
				for ( ; index < last; index++) {
					c.moveToPosition(index);
					sb.append(key).append(" = '").append(c.getString(0)).append("' ").append(operation).append(" ");
				}
				c.moveToPosition(last);
				sb.append(key).append(" = '").append(c.getString(0)).append("'");
			} else {
				for ( ; index < last; index++) {
					c.moveToPosition(index);
					sb.append(key).append(" = ").append(c.getString(0)).append(" ").append(operation).append(" ");
				}
				c.moveToPosition(last);
				sb.append(key).append(" = ").append(c.getString(0));
			}
			return sb.toString();
		}
		else
			return "";
	}
	
	
	/*********************************************************************************************
	 * Log시작
	 *********************************************************************************************/
	
	/** StackTraceElement[]를 String으로 변환 */
	public static String stackTraceElementToString(StackTraceElement[] array, int start, int len) {
		// A len of -1 means through the end; otherwise the end is start+len, capped at the array
		// length by the loop test. Each printed line is indented one character deeper than the
		// previous. If elements remain, "..." follows at the next depth: 5 elements, start 1, len
		// 2 prints elements 1 and 2, then "...".
		int index = start;
		int last = (len == -1) ? array.length : start + len;

		StringBuilder sb = new StringBuilder();
		StringBuilder space = new StringBuilder();
		for (; index < last && index < array.length; index++) {
			sb.append(space);
			sb.append("└ ").append(array[index].toString()).append('\n');
			space.append("　");
		}
		if (index < array.length) {
			sb.append(space).append("...");
		}
		return sb.toString();
	}

	/** StackTraceElement[]를 String으로 변환, Default 형태(Section적용X) */
	public static String stackTraceElementToStringDefault(StackTraceElement[] array, int start, int len) {
		// Same range rules as above but with no indentation and no trailing "...", one element per
		// line.
		int index = start;
		int last = (len == -1) ? array.length : start + len;
		
		StringBuilder sb = new StringBuilder();
		for ( ; index < last && index < array.length; index++)
			sb.append(array[index].toString()).append('\n');
		return sb.toString();
	}
	
	
	/*********************************************************************************************
	 * 특수문자 시작
	 *********************************************************************************************/
	
	/** SQLite에서 '(홑따옴표) 사용하기위한 치환 */
	public static String makeQueryString(String str) {
		String result = str.replace("\u119e", "").replace("'", "''");
		return result;
	}
	
	/** 특정문자 제거 */
	public static String remove(String str, String replace) {
		// Removes every occurrence of replace, not only the first.
		return new String(str).replace(replace, "");
	}
	

	/** key 뒤의 16진수 2자리를 byte로 변환한 뒤 format 인코딩의 문자열로 반환 */
	public static String encodeStringtoString(String hexString, char key, String format) {
		// Works on the bytes in the platform charset. A key byte with at least two bytes after it
		// has those two parsed as one hex byte. With key '%', "a%41b" yields bytes a, 0x41, b, so
		// "aAb" in an ASCII-compatible format. Non-hex digits there make parseInt throw. A key too
		// near the end is copied as it is. Output never exceeds input length, so buff is
		// input-sized and then trimmed to index bytes. Empty input or an unknown format returns
		// null.
		byte[] buffer = hexString.getBytes();
		byte[] buff = new byte[buffer.length];
		
		int index = 0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buffer.length; i++) {
			if (buffer[i] == key && i + 2 < buffer.length) {
				// key -> delete, 2개의 문자는 16진수 표현이므로 2자리를 각각 16진수 변환
				sb.delete(0, sb.length());
				sb.append((char)buffer[++i]);
				sb.append((char)buffer[++i]);
				buff[index++] = (byte)Integer.parseInt(sb.toString(), 16);
			} else {
				buff[index++] = buffer[i];
			}
		}
		if (index != 0) {
			byte[] buf = new byte[index];
			for (int i = 0; i < index; i++) buf[i] = buff[i];
			try {
				return new String(buf, format);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	/*********************************************************************************************
	 * 기타
	 *********************************************************************************************/
	
	/** 문자열의 오른쪽부터 특정개수만큼 반환 */
	public static String getLastString(String str, int len) {
		// Returns the last len characters, e.g. "abcdef" with 2 gives "ef"; a string shorter than
		// len comes back whole.
		int length = str.length();
		if (length >= len)
			return str.substring(length - len);
		else
			return str;
	}
	
	
	/** EUC_KR형태의 문자열을 UTF-8형태로 변환 */
	public static String EUCKR2UTF8(String str) {
		// Encodes str with the platform default charset and decodes those bytes as EUC-KR. It
		// returns null only if EUC-KR is not supported.
		String utf8 = null;
		try {
			utf8 = new String(str.getBytes(), "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return utf8;
	}
	
	
}
