/*
 * Copies a Hashtable's entries into an array sorted by String natural order, so keys compare
 * case-sensitively and uppercase sorts before lowercase.
 */
package com.brinofen.handler.sign.utils;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

public class SignSortTbl {
	/** The table's entries, sorted by key. */
	@SuppressWarnings("unchecked")
	public static Map.Entry<String, String>[] getSortedHashtableByKey(Hashtable<String, String> h) {
		Map.Entry<String, String>[] entries = h.entrySet().toArray(new Map.Entry[0]);
		Arrays.sort(entries, Map.Entry.comparingByKey());
		return entries;
	}
}
