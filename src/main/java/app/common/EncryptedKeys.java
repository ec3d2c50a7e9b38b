/*
 * Holds two hex strings; getFirstKey returns the first, or an empty string if the array is empty.
 */
package app.common;

public final class EncryptedKeys {

	private static final String keys[] = { "415E8389B6E57265486B03E9FCCA5D03",
			"158CDC3C1A874FFA65464A04C19A47C5" };
	
	public static String getFirstKey() {
		if (keys.length > 0) return keys[0];
		else return "";
	}

}
