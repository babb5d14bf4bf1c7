/*
 * Parses decimal integer text, returning 0 or a given default whenever Integer.parseInt throws,
 * including on null.
 */
package app.numeric;

public class NumberParser {
	
	// parse
	public static int parseInt(String intText) {
		return parseInt(intText, 0);
	}
	
	public static int parseInt(String intText,int def) {
		try {
			return Integer.parseInt(intText);
		} catch (Exception e) {}
		return def;
	}

}
