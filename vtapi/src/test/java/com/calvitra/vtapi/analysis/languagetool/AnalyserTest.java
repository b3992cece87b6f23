/*
 * Checks the analyser end to end on two fixed paragraphs. A helper builds an Analyser from small
 * WriterSettings, attaches a listener that copies per-paragraph stats onto each paragraph and then
 * resets them, and feeds both texts through prepareText. Each test then calls complete and
 * inspects the Analysis: detected language, paragraph order, findings per paragraph, scan-wide
 * totals, whitelist counts and watchword totals. The second test passes a disabled-rule string and
 * a fixed language to complete instead of nulls.
 */
package com.calvitra.vtapi.analysis.languagetool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvitra.vtapi.types.dto.DictionaryHit;
import com.calvitra.vtapi.types.dto.GrammarIssue;
import com.calvitra.vtapi.types.dto.LongWord;
import com.calvitra.vtapi.types.dto.Paragraph;
import com.calvitra.vtapi.types.dto.Passive;
import com.calvitra.vtapi.types.dto.WriterSettings;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.core.env.StandardEnvironment;

class AnalyserTest {

    /**
     * The first sentence (8 words) carries the passive and one "team" hit; the second has 24 words
     * and holds "quickly", "decision", "implementation" and the whitelisted "communication".
     */
    static final String FIRST = "The report was written by the team yesterday. We quickly made a decision about the"
            + " implementation of the new communication plan for the whole organisation and its many partners around the world.";
    /**
     * This 19-word sentence has "a elephant" for the EN_A_VS_AN rule, one "team" hit, and "river",
     * which matches only the German-only rule.
     */
    static final String SECOND = "Yesterday I saw a elephant near the river and it was bigger than any house in the team village.";

    /**
     * With limits 10, 20 and 4, the 19-word SECOND lands among long sentences and the 24-word
     * sentence of FIRST among very long ones. The whitelist entry is capitalised while the
     * expected count is keyed "communication", so matching is expected to ignore case. The "river"
     * rule is limited to "de", so on English text it is expected to yield nothing.
     */
    Analyser analyser(LanguageStats stats) {
        WriterSettings settings = WriterSettings.builder()
                .longSentenceWordCount(10).veryLongSentenceWordCount(20).longWordSyllableCount(4)
                .whiteList(List.of("Communication"))
                .dictionary(List.of(
                        DictionaryHit.builder().pattern("\\bteam\\b").language("all").group(List.of("style", "people"))
                                .caseSensitive(false).description("say who").build(),
                        DictionaryHit.builder().pattern("river").language("de").group(List.of("german"))
                                .caseSensitive(false).build()))
                .build();
        Analyser analyser = new Analyser();
        analyser.setup(settings);
        analyser.getAnalysis().reset();
        // newParagraph snapshots the "paragraph" stats into the paragraph and then resets them, so
        // each paragraph's stats cover only its own text while the "scan" stats keep adding up.
        AnalysisListener listener = new AnalysisListener() {
            @Override
            public void newParagraph(Paragraph paragraph) {
                paragraph.setStats(getStats("paragraph").toSentenceStats());
                getStats("paragraph").reset();
            }
        };
        // Registering the caller's stats under "scan" lets the test read scan-wide totals after
        // complete.
        listener.registerStats("scan", stats);
        listener.registerStats("paragraph", new LanguageStats(settings));
        analyser.getAnalysis().setAnalysisListener(listener);
        analyser.prepareText(FIRST);
        analyser.prepareText(SECOND);
        return analyser;
    }

    /**
     * Streams getGrammarIssues directly, so it throws if a paragraph has a null list.
     */
    static List<String> ruleIds(Paragraph paragraph) {
        return paragraph.getGrammarIssues().stream().map(GrammarIssue::getRuleId).collect(Collectors.toList());
    }

    @Test
    void analysesParagraphsAsTheScanDrivesIt() throws Exception {
        LanguageStats stats = new LanguageStats(null);
        Analyser analyser = analyser(stats);
        // Registered before complete so it collects the whitelisted words met during the analysis.
        WhiteListListener whiteListListener = new WhiteListListener();
        analyser.getAnalysis().getWhiteListListeners().add(whiteListListener);

        // Null disabled rules and null language leave detection to the analyser, which is expected
        // to report "en".
        analyser.complete(new StandardEnvironment(), null, null, "TEST");

        Analysis analysis = analyser.getAnalysis();
        assertEquals("en", analysis.getLanguageDetected());
        List<Paragraph> paragraphs = analysis.getParagraphs();
        assertEquals(2, paragraphs.size());
        Paragraph first = paragraphs.get(0);
        Paragraph second = paragraphs.get(1);
        assertEquals(1L, first.getIndex());
        assertEquals(2L, second.getIndex());

        assertEquals(List.of("was written"), first.getPassives().stream().map(Passive::getText).collect(Collectors.toList()));
        assertEquals("quickly", first.getAdverbs().get(0).getWord());
        assertTrue(first.getHiddenVerbs().stream().anyMatch(verb -> verb.getWord().equals("decision")));
        List<String> longWords = first.getLongWords().stream().map(LongWord::getWord).collect(Collectors.toList());
        assertTrue(longWords.contains("implementation"));
        assertFalse(longWords.contains("communication"));
        // The 24-word sentence counts only as very long, not also as long; the 19-word SECOND
        // counts as long.
        assertEquals(1, first.getVeryLongSentences().size());
        assertEquals(0, first.getLongSentences().size());
        assertEquals(1, second.getLongSentences().size());
        assertTrue(ruleIds(second).contains("EN_A_VS_AN"));

        // Only "communication" is whitelisted and it appears once, in FIRST, so the map has a
        // single entry.
        assertEquals(Map.of("communication", 1), whiteListListener.toWhiteList(stats).getWords());
        // Three sentences (two in FIRST, one in SECOND) and two paragraphs, one per prepareText
        // call.
        assertEquals(3, stats.getSentences());
        assertEquals(2, stats.getParagraphs());
        assertEquals(1, first.getStats().getPassives());
        // Per-paragraph word counts add up to the scan total only because the listener resets the
        // paragraph stats after each copy.
        assertEquals(stats.getWords(), first.getStats().getWords() + second.getStats().getWords());

        // The case-insensitive team rule hits once in each paragraph, giving the analysis total of
        // 2; the "de" river rule adds nothing.
        assertEquals(1, first.getWatchwords().size());
        assertEquals("\\bteam\\b", second.getWatchwords().get(0).getPattern());
        assertEquals(1, second.getWatchwords().size());
        assertEquals(2, analysis.getWatchWordCount());
    }

    @Test
    void disabledRulesAreNotReportedAndWatchwordsAreCountedPerGroup() throws Exception {
        Analyser analyser = analyser(new LanguageStats(null));

        // The disabled-rule string ends with a comma and space, which is expected to be tolerated,
        // and the language is fixed to "en".
        analyser.complete(new StandardEnvironment(), "EN_A_VS_AN, ", "en", "TEST");

        Analysis analysis = analyser.getAnalysis();
        assertFalse(ruleIds(analysis.getParagraphs().get(1)).contains("EN_A_VS_AN"));
        // Entries are keyed by pattern and language joined with "|", then by group; both groups of
        // the team rule see both hits, and the river rule leaves no entry.
        assertEquals(2, analysis.getWatchWordEntries().get("\\bteam\\b|all").get("style").getOccurrences());
        assertEquals(2, analysis.getWatchWordEntries().get("\\bteam\\b|all").get("people").getOccurrences());
        assertEquals(1, analysis.getWatchWordEntries().size());
    }
}
