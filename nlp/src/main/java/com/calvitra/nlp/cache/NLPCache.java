package com.calvitra.nlp.cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.collections4.trie.PatriciaTrie;

public class NLPCache {

	/**
	 * Read on every lookup; when false, EnglishSyllableCounter neither reads nor fills the map.
	 */
	public static boolean cacheEnabled = true;

	/* Used for storing words which are already processed */
	private static final PatriciaTrie<Integer> syllableMap = new PatriciaTrie<Integer>();

	static {
		/* load the known syllable counts once when the class is initialised */

		loadCsvFileWithSyllables();

	}

	public static boolean isCacheEnabled() {
		return cacheEnabled;
	}

	/**
	 * If the resource is missing, getResourceAsStream returns null and the reader throws. Any
	 * exception ends the load, keeping the lines read so far.
	 */
	private static void loadCsvFileWithSyllables() {
		BufferedReader reader = null;
		try {
			ClassLoader classLoader = NLPCache.class.getClassLoader();
			InputStream is = classLoader.getResourceAsStream("data/syllables.csv");
			reader = new BufferedReader(new InputStreamReader(is));
			String str;
			while ((str = reader.readLine()) != null) {
				// Each line is word,count. A line without a comma or with a non-numeric count
				// throws and stops the load there.
				String[] values = str.split(",");
				Integer count = Integer.valueOf(values[1]);
				syllableMap.put(values[0], count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/* Attempts to return from cache.. if not available , will compute */
	public static synchronized Integer getSyllableCount(String word) {
		// Lookups and writes all go through synchronized static methods because PatriciaTrie is
		// not thread-safe.
		Integer count = syllableMap.get(word);
		if (count != null) {
			return count;
		}
		/* see whether we have a word which has same base word */

		return dealWithEdgeCases(word);

	}

	/**
	 * The suffix rules reuse the base count and the prefix rules add one. Only one affix is
	 * stripped, so "reviews" with only "view" known returns null.
	 */
	private static Integer dealWithEdgeCases(String word) {
		/* the order matters */

		Integer val = dealWithWordsEndingWithPluralS(word);
		if (val != null) {
			return val;
		}

		val = dealWithWordsEndingWithED(word);
		if (val != null) {
			return val;
		}

		val = dealWithWordsStartingWithRE(word);
		if (val != null) {
			return val;
		}

		val = dealWithWordsStartingWithDE(word);
		if (val != null) {
			return val;
		}

		return null;

	}

	private static Integer dealWithWordsStartingWithDE(String word) {
		return dealWithWordsStartingWith("de", word);
	}

	private static Integer dealWithWordsStartingWithRE(String word) {
		return dealWithWordsStartingWith("re", word);
	}

	/**
	 * e.g. "played" takes the count of "play". Each hit is stored, so the next lookup finds it
	 * directly.
	 */
	private static synchronized Integer dealWithWordsEndingWith(String text, String word) {
		if (!word.endsWith(text)) {
			return null;
		}

		String wordCutOut = word.substring(0, word.length() - text.length());

		Integer count = syllableMap.get(wordCutOut);

		if (count != null) {
			syllableMap.put(word, count);
		}

		return count;
	}

	/*
	 * if a word starts with text and the remaining word is known, the prefix
	 * adds one syllable to it, eg review = re-view: view has 1 syllable, so
	 * return 1+1=2 syllables for review
	 */
	private static synchronized Integer dealWithWordsStartingWith(String text, String word) {
		if (!word.startsWith(text)) {
			return null;
		}

		String wordCutOut = word.substring(text.length());

		Integer count = syllableMap.get(wordCutOut);

		if (count != null) {
			count = count + 1;
			syllableMap.put(word, count);
		}

		return count;
	}

	private static Integer dealWithWordsEndingWithED(String word) {
		return dealWithWordsEndingWith("ed", word);
	}

	private static Integer dealWithWordsEndingWithPluralS(String word) {
		return dealWithWordsEndingWith("s", word);
	}

	/**
	 * Keeps the first count stored, so a CSV or rule value is never overwritten.
	 */
	public static synchronized void addWordToCache(String word, Integer count) {
		if (!syllableMap.containsKey(word)) {
			syllableMap.put(word, count);
		}
	}

}
