/*
 * Running totals across analysed paragraphs. Each addParagraph call adds the counts the analyser
 * computed plus the sizes of the paragraph's own lists of findings, and reset sets everything back
 * to zero. The totals feed a Flesch reading-ease score and a SentenceStats snapshot.
 */
package com.calvitra.vtapi.analysis.languagetool;

import com.calvitra.vtapi.types.dto.Paragraph;
import com.calvitra.vtapi.types.dto.SentenceStats;
import com.calvitra.vtapi.types.dto.WriterSettings;

import lombok.Data;

/**
 * Adds up the counts of the paragraphs analysed.
 */
@Data
public class LanguageStats {

    private final WriterSettings writerSettings;
    private int paragraphs;
    private int sentences;
    private int words;
    private int syllables;
    private int longSentences;
    private int veryLongSentences;
    private int passives;
    private int adverbs;
    private int hiddenVerbs;
    private int longWords;
    private int grammarIssues;

    /**
     * adds an analysed paragraph, with the counts that it does not hold itself
     */
    public void addParagraph(Paragraph paragraph, int sentenceCount, int wordCount, int syllableCount) {
        paragraphs++;
        sentences += sentenceCount;
        words += wordCount;
        syllables += syllableCount;
        // Each of the paragraph's lists is sized without a null check, so all of them must be
        // non-null.
        longSentences += paragraph.getLongSentences().size();
        veryLongSentences += paragraph.getVeryLongSentences().size();
        passives += paragraph.getPassives().size();
        adverbs += paragraph.getAdverbs().size();
        hiddenVerbs += paragraph.getHiddenVerbs().size();
        longWords += paragraph.getLongWords().size();
        grammarIssues += paragraph.getGrammarIssues().size();
    }

    public void reset() {
        paragraphs = 0;
        sentences = 0;
        words = 0;
        syllables = 0;
        longSentences = 0;
        veryLongSentences = 0;
        passives = 0;
        adverbs = 0;
        hiddenVerbs = 0;
        longWords = 0;
        grammarIssues = 0;
    }

    /**
     * Flesch reading ease: 206.835 - 1.015 words per sentence - 84.6 syllables per word
     */
    public double getReadingEase() {
        // With no words or no sentences the formula would divide by zero, so 0 is returned
        // instead.
        if (words == 0 || sentences == 0) {
            return 0;
        }
        // The double factor is applied first, so there is no integer division. Example: 100 words,
        // 5 sentences and 150 syllables give 206.835 - 20.3 - 126.9 = 59.635.
        return 206.835 - 1.015 * words / sentences - 84.6 * syllables / words;
    }

    /**
     * Reading ease is computed at snapshot time from the current totals.
     */
    public SentenceStats toSentenceStats() {
        return SentenceStats.builder()
                .paragraphs(paragraphs)
                .sentences(sentences)
                .words(words)
                .syllables(syllables)
                .longSentences(longSentences)
                .veryLongSentences(veryLongSentences)
                .passives(passives)
                .adverbs(adverbs)
                .hiddenVerbs(hiddenVerbs)
                .longWords(longWords)
                .grammarIssues(grammarIssues)
                .readingEase(getReadingEase())
                .build();
    }
}
