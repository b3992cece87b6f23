/*
 * Contract for turning one word into an int syllable count.
 */
package com.calvitra.nlp.syllables;

public interface SyllableCounter {
	
	public int countSyllables(String word);

}
