/*
 * Holds fixed dictionary type ids, shared as plain int constants.
 */
package com.velritia.sfa.db;

public class DictionaryItem {

	public static final int DICTIONARY_AGENT_EXPENSE_TYPE = -898;
	public static final int DICTIONARY_AGENT_EXPENSE_COMMENT_TYPE = -899;

}
