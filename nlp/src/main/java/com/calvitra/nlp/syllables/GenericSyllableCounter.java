/*
 * Counts syllables as the word's character length, returning 0 for null.
 */
package com.calvitra.nlp.syllables;

public class GenericSyllableCounter implements SyllableCounter {

	@Override
	public int countSyllables(String word) {
		return word==null?0:word.length();
	}

}
