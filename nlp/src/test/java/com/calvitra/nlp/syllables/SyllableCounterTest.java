package com.calvitra.nlp.syllables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

class SyllableCounterTest {

	@Test
	void factoryChoosesTheCounterByLanguageCode() {
		// The factory matches the code regardless of case.
		assertInstanceOf(EnglishSyllableCounter.class, SyllableCounterFactory.getSyllableCounterByLanguage("EN"));
		// A language without its own counter gets the generic one.
		assertInstanceOf(GenericSyllableCounter.class, SyllableCounterFactory.getSyllableCounterByLanguage("fr"));
	}

	@Test
	void englishCounterUsesTheCsvTheCacheRulesAndTheVowelRule() {
		SyllableCounter counter = SyllableCounterFactory.getSyllableCounterByLanguage("en");
		// from data/syllables.csv: the vowel rule alone would say 1
		assertEquals(2, counter.countSyllables("People"));
		// re- rule of the cache on "use": the vowel rule alone would say 1
		assertEquals(2, counter.countSyllables("reuse"));
		// vowel groups, with a silent final e
		assertEquals(3, counter.countSyllables("banana"));
		// Three vowel groups, less the silent final e.
		assertEquals(2, counter.countSyllables("provide"));
		// An empty word gives 0, not the minimum of 1 that the vowel rule applies.
		assertEquals(0, counter.countSyllables(""));
	}
}
