/*
 * Static helpers for hashing, character XOR, phone number clean-up and checks, and URL decoding.
 * Each method stands alone and keeps no state, and several log their input and result.
 */
package com.fensatra.zeus.util;

import java.net.URLDecoder;
import java.security.MessageDigest;

public class ZCommonUtil
{
	/**
	 * Hashes the string's bytes in the platform default charset and returns 128 lowercase hex
	 * characters.
	 */
	public static String GetSha512(String source) throws Exception
	{
		MessageDigest sh = MessageDigest.getInstance("SHA-512");
		sh.update(source.getBytes());
		byte byteData[] = sh.digest();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++)
		{
			String hex = Integer.toHexString(0xff & byteData[i]);
			// toHexString drops the leading zero, so byte 0x0a would give "a"; the padding keeps
			// two characters per byte.
			if (hex.length() == 1)
				sb.append('0');
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * XORs each character with the key repeated along the source; with a three-character key,
	 * index 4 uses key character 1. Applying it again with the same key restores the source. An
	 * empty key with a non-empty source throws ArithmeticException from the modulo.
	 */
	public static String StringXor(String source, String key)
	{
		if ((source == null) || (key == null)) return null;
		
		StringBuilder output = new StringBuilder();
		int keyLen = key.length();
		for (int i = 0; i < source.length(); ++i)
		{
			int keyChar = i % keyLen;
			output.append((char) (source.charAt(i) ^ key.charAt(keyChar)));
		}
		return output.toString();
	}
	
	public static String deleteHyphen(String src) {
		if(src != null)		
			return src.replace("-", "");
		else
			return src;
	}
	
	/**
	 * Changes the given array in place and returns the same array; null entries are kept.
	 */
	public static String[] deleteHyphen(String[] args) {
		for(int i = 0; i < args.length; i++) {
			if(args[i] != null)
				args[i] = args[i].replace("-", "");
		}
		
		return args;
	}
	
	/**
	 * Returns true when the input is well formed: only digits after an optional leading '+', and
	 * either 10 or 11 characters starting "01" or 12 or 13 starting "+821". An empty string gives
	 * false and null throws.
	 */
	public static boolean invalidPhonenumber(String input) {
		int length = input.length();

		for (int i = 0; i < length; i++) {
			char c = input.charAt(i);

			if ((i == 0 && ((c == '+') || (c >= '0' && c <= '9')))
					|| (i > 0 && i < length && c >= '0' && c <= '9')) {
				continue;
			}

			ZImsLog.Log("invalidPhonenumber false phoneNumber: " + input);
			return false;
		}
		
		if( (length == 10 || length == 11) && (input.startsWith("01")) ) {
			ZImsLog.Log("invalidPhonenumber true phoneNumber: " + input);
			return true;
		}
		
		if( (length == 12 || length == 13) && (input.startsWith("+821")) ) {
			ZImsLog.Log("invalidPhonenumber true phoneNumber: " + input);
			return true;
		}
		
		ZImsLog.Log("invalidPhonenumber false phoneNumber: " + input);

		return false;
	}
	
	public static String urldecode(String a) throws Exception
	{
		// Decodes percent escapes as EUC-KR bytes.
		return URLDecoder.decode(a, "euc-kr");
	}
	
	/**
	 * The order of checks matters: "tel:+82" is tested before "tel:+", so "tel:+821012345678"
	 * becomes "01012345678" rather than "821012345678". For sip URIs the user part before '@' is
	 * kept, e.g. "sip:1234@host" gives "1234".
	 */
	public static String makePhoneNumberFromUri(String source) {
		String dest = source;
		
		if( source != null) {
			if(source.startsWith("sip:")){
				dest = source.replace("sip:", "");
				int index = dest.indexOf("@");
				if(index > 0)
					dest = dest.substring(0, index);	
			}
			else if(source.startsWith("tel:+82")){
				dest = source.replace("tel:+82", "0");
			}
			else if(source.startsWith("tel:+")){
				dest = source.replace("tel:+", "");
			}
			else if(source.startsWith("tel:")){
				dest = source.replace("tel:", "");
			}	
			else if(source.startsWith("+82")){
				dest = source.replace("+82", "0");
			}
		}
		
		ZImsLog.Log("ZImsUtil makePhoneNumberFromUri source=" + source + ",dest=" + dest);
		
		return dest;
	}
}
