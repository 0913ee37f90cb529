package com.raldatix.model;

/**
 * Cleans user text before it goes into a request: removes the quote, semicolon and backslash
 * characters and folds runs of dashes into one, so the text cannot end a string or start a
 * comment in the server's query. Filtering twice gives the same text as once.
 */
public class InjectionFilter {

	public String filter(String str) {
		if (str == null)
			return null;
		return str.replaceAll("['\";\\\\]", "").replaceAll("-{2,}", "-");
	}

}
