/*
 * Tallies, in alphabetical order, each whitelisted word the analyser reports. It then pairs a copy
 * of that tally with the total word count of the given stats in a WhiteList.
 */
package com.calvitra.vtapi.analysis.languagetool;

import com.calvitra.vtapi.types.dto.WhiteList;

import java.util.Map;
import java.util.TreeMap;

/**
 * Counts the whitelisted words the analyser meets.
 */
public class WhiteListListener {

    private final Map<String, Integer> words = new TreeMap<>();

    public void whiteListedWord(String word) {
        words.merge(word, 1, Integer::sum);
    }

    public WhiteList toWhiteList(LanguageStats stats) {
        return WhiteList.builder()
                .words(new TreeMap<>(words))
                .wordCount(stats.getWords())
                .build();
    }
}
