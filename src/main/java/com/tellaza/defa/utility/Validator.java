package com.tellaza.defa.utility;

/**
 * Provides the text fields validation.
 */
public final class Validator {


	/**
	 * True only for a non-null string with at least one character. Whitespace counts as content.
	 */
	public static boolean isNOTNullAndEmpty(String value) {
		return (value != null) && (value.length() > 0);
	}

}
