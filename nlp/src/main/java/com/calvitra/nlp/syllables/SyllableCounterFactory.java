/*
 * Builds a new syllable counter on each call, chosen by language code.
 */
package com.calvitra.nlp.syllables;

public class SyllableCounterFactory {

	private static final String ENGLISH = "en";
	
	

	public static SyllableCounter getSyllableCounterByLanguage(String language) {
		
		// Case-insensitive match, so "EN" also qualifies; null or any other code gets the generic
		// counter.
		if(ENGLISH.equalsIgnoreCase(language)	)
		{
			return new EnglishSyllableCounter();
		}
		else
			return new GenericSyllableCounter();
	}

}
