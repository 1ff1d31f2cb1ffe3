/*
 * Gives an item's sort key as a string.
 */
package com.example.view;

public interface LetterData {
	public String getSortKey();
}
