/*
 * Counts English syllables as vowel groups, with y treated as a vowel. When NLPCache is enabled,
 * the lowercased word is looked up there first, and each newly counted word is stored there.
 */
package com.calvitra.nlp.syllables;

import java.util.Locale;

import com.calvitra.nlp.cache.NLPCache;

public class EnglishSyllableCounter implements SyllableCounter {

	private static final String VOWELS = "aeiouy";

	@Override
	public int countSyllables(String word) {
		if (word == null || word.isEmpty()) {
			return 0;
		}
		String lowerCaseWord = word.toLowerCase(Locale.ENGLISH);

		if (NLPCache.isCacheEnabled()) {
			Integer count = NLPCache.getSyllableCount(lowerCaseWord);
			if (count != null) {
				return count;
			}
		}

		int count = countVowelGroups(lowerCaseWord);
		if (NLPCache.isCacheEnabled()) {
			NLPCache.addWordToCache(lowerCaseWord, count);
		}
		return count;
	}

	/* one syllable for each group of vowels, less a silent final e, at least 1 */
	private int countVowelGroups(String word) {
		int count = 0;
		boolean previousIsVowel = false;
		for (char c : word.toCharArray()) {
			boolean isVowel = VOWELS.indexOf(c) >= 0;
			if (isVowel && !previousIsVowel) {
				count++;
			}
			previousIsVowel = isVowel;
		}
		// Example: 'provide' has the groups o, i and e, which makes 3, and its final e brings that
		// to 2. 'the' keeps 1 because its count is not above 1.
		if (word.endsWith("e") && count > 1) {
			count--;
		}
		// A word with no vowel from the set, such as 'hmm', still counts as 1.
		return Math.max(1, count);
	}

}
