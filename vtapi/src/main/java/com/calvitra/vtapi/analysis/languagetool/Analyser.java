/*
 * Runs LanguageTool over paragraphs queued with prepareText and records its findings in an
 * Analysis. setup must come first: it stores the writer settings, builds a fresh Analysis and
 * empties the queue. complete then resolves the language and builds the checker, whitelist and
 * compiled dictionary patterns once per call, then runs analyseParagraph on each queued paragraph
 * in order. Each paragraph is tokenised for counts and for passive, adverb, hidden-verb and
 * long-word findings, then checked for grammar and scanned for dictionary matches. Finally it is
 * handed to the Analysis and to any AnalysisListener with its stats.
 */
package com.calvitra.vtapi.analysis.languagetool;

import com.calvitra.nlp.syllables.SyllableCounter;
import com.calvitra.nlp.syllables.SyllableCounterFactory;
import com.calvitra.vtapi.types.dto.Adverb;
import com.calvitra.vtapi.types.dto.DictionaryHit;
import com.calvitra.vtapi.types.dto.GrammarIssue;
import com.calvitra.vtapi.types.dto.HiddenVerb;
import com.calvitra.vtapi.types.dto.LongWord;
import com.calvitra.vtapi.types.dto.Paragraph;
import com.calvitra.vtapi.types.dto.Passive;
import com.calvitra.vtapi.types.dto.Sentence;
import com.calvitra.vtapi.types.dto.WriterSettings;
import com.calvitra.vtapi.types.exceptions.InterruptLongJobException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.languagetool.AnalyzedSentence;
import org.languagetool.AnalyzedTokenReadings;
import org.languagetool.JLanguageTool;
import org.languagetool.Language;
import org.languagetool.Languages;
import org.languagetool.language.identifier.LanguageIdentifierService;
import org.languagetool.rules.RuleMatch;
import org.springframework.core.env.Environment;

/**
 * Analyses the writing of the paragraphs it is given with LanguageTool, filling an {@link Analysis}.
 */
@Slf4j
public class Analyser {

    /**
     * Names the language code used when detection returns no language; if the property is absent,
     * en-US is used.
     */
    public static final String DEFAULT_LANGUAGE_PROPERTY = "vtapi.analysis.default-language";

    /**
     * A passive is recorded when one of these forms is directly followed by a past participle.
     */
    private static final Set<String> BE_FORMS = Set.of("am", "is", "are", "was", "were", "be", "been", "being");

    /**
     * Matched against the whole lowercased word, and at least one character must come before the
     * suffix. 'implementation' and 'payments' match; bare 'ment' does not.
     */
    private static final Pattern HIDDEN_VERB_PATTERN = Pattern.compile(".+(tion|sion|ment|ance|ence)s?");

    /**
     * A token counts as a word only if it contains a letter, so punctuation and bare numbers stay
     * out of every count.
     */
    private static final Pattern WORD_PATTERN = Pattern.compile(".*\\p{L}.*");

    static {
        // boilerpipe brings Xerces, whose SAX parser LanguageTool's rule loader can't configure: keep the JDK's
        System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
    }

    @Getter
    private WriterSettings writerSettings;

    /**
     * Rebuilt by each setup, so results from successive complete calls accumulate until the next
     * setup.
     */
    @Getter
    private Analysis analysis;

    /**
     * paragraphs taken since the last complete
     */
    private final List<Paragraph> pendingParagraphs = new ArrayList<>();

    /**
     * Must run before prepareText or complete, since both rely on analysis and writerSettings. It
     * also drops any paragraphs still queued from earlier.
     */
    public void setup(WriterSettings writerSettings) {
        this.writerSettings = writerSettings;
        this.analysis = Analysis.builder()
                .writerSettings(writerSettings)
                .whiteListListeners(new ArrayList<>())
                .build();
        pendingParagraphs.clear();
    }

    /**
     * Needs setup to have run first, because the index is taken from the Analysis.
     */
    public void prepareText(String text) {
        prepareText(text, analysis.nextParagraphIndex());
    }

    public void prepareText(String text, Long index) {
        // Only queues the paragraph; nothing is analysed until complete is called.
        pendingParagraphs.add(Paragraph.builder().index(index).text(text).build());
    }

    /**
     * Analyses every paragraph taken since the last call.
     *
     * @param rulesConfig LanguageTool rule ids to disable, comma-separated
     * @param language    language code, or null to detect it from the text
     * @param source      what the text comes from, for the logs
     */
    public void complete(Environment environment, String rulesConfig, String language, String source) throws InterruptLongJobException {
        Language lang = language == null ? detectLanguage(environment) : Languages.getLanguageForShortCode(language);
        analysis.setLanguageDetected(lang.getShortCode());
        log.debug("Analysing {} paragraphs from {} in {}", pendingParagraphs.size(), source, lang.getShortCode());

        JLanguageTool languageTool = new JLanguageTool(lang);
        if (rulesConfig != null) {
            // Example: ' A, ,B' disables the rules A and B, and the blank piece is skipped.
            Arrays.stream(rulesConfig.split(",")).map(String::trim).filter(id -> !id.isEmpty()).forEach(languageTool::disableRule);
        }
        SyllableCounter syllableCounter = SyllableCounterFactory.getSyllableCounterByLanguage(lang.getShortCode());
        Set<String> whiteList = new HashSet<>();
        if (writerSettings.getWhiteList() != null) {
            // Entries are lowercased with the same locale as the tokens, so whitelist lookups
            // ignore case.
            writerSettings.getWhiteList().forEach(word -> whiteList.add(word.toLowerCase(Locale.ROOT)));
        }
        List<Map.Entry<DictionaryHit, Pattern>> watchWords = new ArrayList<>();
        if (writerSettings.getDictionary() != null) {
            for (DictionaryHit entry : writerSettings.getDictionary()) {
                // Only an explicit TRUE keeps case. A null or false caseSensitive matches with
                // Unicode-aware case folding.
                int flags = Boolean.TRUE.equals(entry.getCaseSensitive()) ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
                // A malformed pattern throws here, before the queue is cleared, so the queued
                // paragraphs stay queued.
                watchWords.add(Map.entry(entry, Pattern.compile(entry.getPattern(), flags)));
            }
        }

        // The queue is copied and then cleared before analysis starts. Paragraphs queued
        // afterwards wait for the next complete, and if a paragraph fails, none of this batch
        // remains queued.
        List<Paragraph> paragraphs = new ArrayList<>(pendingParagraphs);
        pendingParagraphs.clear();
        try {
            for (Paragraph paragraph : paragraphs) {
                analyseParagraph(languageTool, syllableCounter, whiteList, watchWords, paragraph);
            }
        } catch (IOException exception) {
            // Wrapping the IOException means complete only declares InterruptLongJobException.
            throw new UncheckedIOException(exception);
        }
        // Runs once per complete call, after every paragraph has been added.
        analysis.processDictionaryHits();
    }

    private Language detectLanguage(Environment environment) {
        // All queued paragraphs are joined so that detection sees the whole text at once.
        String text = pendingParagraphs.stream().map(Paragraph::getText).collect(Collectors.joining("\n"));
        Language detected = LanguageIdentifierService.INSTANCE.getDefaultLanguageIdentifier(0, null, null, null).detectLanguage(text);
        // If detection returns no language, the configured default is used, falling back to en-US.
        if (detected == null) {
            detected = Languages.getLanguageForShortCode(environment.getProperty(DEFAULT_LANGUAGE_PROPERTY, "en-US"));
        }
        return detected;
    }

    private void analyseParagraph(JLanguageTool languageTool, SyllableCounter syllableCounter, Set<String> whiteList,
                                  List<Map.Entry<DictionaryHit, Pattern>> watchWords, Paragraph paragraph) throws IOException, InterruptLongJobException {
        // Runs before any add call for this paragraph, so the adds below and setParagraphData
        // start from this cleared state.
        analysis.clearParagraphData();
        String text = paragraph.getText();
        int sentenceCount = 0;
        int wordCount = 0;
        int syllableCount = 0;

        for (AnalyzedSentence sentence : languageTool.analyzeText(text)) {
            List<AnalyzedTokenReadings> words = Arrays.stream(sentence.getTokensWithoutWhitespace())
                    .filter(token -> WORD_PATTERN.matcher(token.getToken()).matches())
                    .collect(Collectors.toList());
            // A sentence with no letter-bearing token counts neither as a sentence nor toward the
            // word total.
            if (words.isEmpty()) {
                continue;
            }
            sentenceCount++;
            wordCount += words.size();
            analysis.addSentence(Sentence.builder().text(sentence.getText().trim()).wordCount(words.size()).build());

            for (int i = 0; i < words.size(); i++) {
                AnalyzedTokenReadings token = words.get(i);
                String word = token.getToken();
                String lowerCaseWord = word.toLowerCase(Locale.ROOT);

                // Because words holds only letter tokens, punctuation between the two tokens is
                // skipped. 'was written' yields the passive 'was written'.
                if (BE_FORMS.contains(lowerCaseWord) && i + 1 < words.size() && words.get(i + 1).hasPosTag("VBN")) {
                    analysis.addPassive(Passive.builder().text(word + " " + words.get(i + 1).getToken()).build());
                }
                // Both the ly ending and an RB-prefixed tag are required, so a noun ending in ly
                // is not counted.
                if (lowerCaseWord.endsWith("ly") && token.hasPosTagStartingWith("RB")) {
                    analysis.addAdverb(Adverb.builder().word(word).build());
                }
                // A word with one of the suffixes but tagged as a verb is skipped, because an NN
                // tag is required.
                if (HIDDEN_VERB_PATTERN.matcher(lowerCaseWord).matches() && token.hasPosTagStartingWith("NN")) {
                    analysis.addHiddenVerb(HiddenVerb.builder().word(word).build());
                }

                // Syllables are counted for every word, whitelisted or not, so the paragraph's
                // syllable total stays complete.
                int syllables = syllableCounter.countSyllables(word);
                syllableCount += syllables;
                // Whitelisted words notify the listeners and never become long words. Otherwise,
                // with a threshold of 4 and the English counter, 'information' (groups i, o, a, io
                // = 4) is recorded as long.
                if (whiteList.contains(lowerCaseWord)) {
                    analysis.getWhiteListListeners().forEach(listener -> listener.whiteListedWord(lowerCaseWord));
                } else if (syllables >= writerSettings.getLongWordSyllableCount()) {
                    analysis.getLongWords().add(LongWord.builder().word(word).syllables(syllables).build());
                }
            }
        }

        // check runs the rules over the whole paragraph, separately from analyzeText above. The
        // offset is a character position within the paragraph text, and the length is toPos minus
        // fromPos.
        for (RuleMatch match : languageTool.check(text)) {
            analysis.addGrammarIssue(GrammarIssue.builder()
                    .ruleId(match.getRule().getId())
                    .message(match.getMessage())
                    .offset(match.getFromPos())
                    .length(match.getToPos() - match.getFromPos())
                    .suggestions(match.getSuggestedReplacements())
                    .build());
        }

        List<DictionaryHit> hits = new ArrayList<>();
        for (Map.Entry<DictionaryHit, Pattern> watchWord : watchWords) {
            Matcher matcher = watchWord.getValue().matcher(text);
            // Each match adds the entry again, so a pattern found three times yields three hits
            // for the same entry. Matching runs on the raw text, not on tokens.
            while (matcher.find()) {
                hits.add(watchWord.getKey());
            }
        }

        analysis.setParagraphData(paragraph);
        analysis.addWatchWords(paragraph, hits);
        analysis.addParagraph(paragraph);

        // Listeners run last, after setParagraphData, addWatchWords and addParagraph, because
        // LanguageStats.addParagraph reads the findings held by the paragraph.
        AnalysisListener listener = analysis.getAnalysisListener();
        if (listener != null) {
            // Each registered stats object receives the counts computed here, which the paragraph
            // does not hold. An InterruptLongJobException from newParagraph escapes complete, and
            // the remaining paragraphs go unanalysed.
            for (LanguageStats stats : listener.getAllStats()) {
                stats.addParagraph(paragraph, sentenceCount, wordCount, syllableCount);
            }
            listener.newParagraph(paragraph);
        }
    }
}
