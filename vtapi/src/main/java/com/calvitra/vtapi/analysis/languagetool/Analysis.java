package com.calvitra.vtapi.analysis.languagetool;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.calvitra.vtapi.types.dto.Adverb;
import com.calvitra.vtapi.types.dto.DictionaryHit;
import com.calvitra.vtapi.types.dto.GrammarIssue;
import com.calvitra.vtapi.types.dto.HiddenVerb;
import com.calvitra.vtapi.types.dto.LongWord;
import com.calvitra.vtapi.types.dto.Paragraph;
import com.calvitra.vtapi.types.dto.Passive;
import com.calvitra.vtapi.types.dto.Sentence;
import com.calvitra.vtapi.types.dto.WatchWordResult;
import com.calvitra.vtapi.types.dto.WriterSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * This class represents the analysis being done on a document.
 */
@Slf4j
@Data
@Builder
@AllArgsConstructor
public class Analysis {


    /**
     * Object used to send analysis information back to the calling system.
     */
    @JsonIgnore
    protected AnalysisListener analysisListener;

    /**
     * Set which collects elements of the document.
     */
    @JsonIgnore
    private HashSet<Object> elements;



    /**
     * List of whitelist listeners
     */
    @JsonIgnore
    private ArrayList<WhiteListListener> whiteListListeners;


    /**
     * Map storing the watchword dictionary hits per paragraph
     */
    @JsonIgnore
    private Map<Paragraph, List<DictionaryHit>> dictionaryHitsByParagraph;

    /**
     * Language code detected.
     */
    private String languageDetected;

    /**
     * writer configuration settings
     */
    private WriterSettings writerSettings;

    /**
     * word per position indicator in paragraphs analysed
     */

    private Long wordXParagraphIndex;

    /**
     * individual paragraph counter
     */
    private Long paragraphCounter;

    /**
     * paragraph position indicator
     */
    private Long paragraphIndex;

    /**
     * Entries for watch words
     */
    private Map<String, Map<String, WatchWordResult>> watchWordEntries;

    /**
     * number of watchwords found
     */
    private Integer watchWordCount;

    /**
     * paragraph stats for the writer
     */
    private List<Paragraph> paragraphs;


    /**
     * long sentences
     */
    private List<Sentence> longSentences;

    /**
     * very long sentences
     */
    private List<Sentence> veryLongSentences;

    /**
     * sentences below the long sentence word count
     */
    private List<Sentence> otherSentences;

    /**
     * passive voice analysis of paragraphs
     */
    private List<Passive> passives;

    /**
     * hidden verbs detected in paragraphs
     */
    private List<HiddenVerb> hiddenVerbs;

    /**
     * adverbs collected from the language analysis
     */
    private List<Adverb> adverbs;

    /**
     * grammar issues detected by language analysis
     */
    private List<GrammarIssue> grammarIssues;


    /**
     * Long words
     */
    private List<LongWord> longWords;


    /**
     * Error code of the analysis
     */
    private String errorCode;

    /**
     * Error message of the analysis
     */
    private String errorMessage;


    /**
     * Reset the statistics and counters.
     */
    public Analysis reset() {
        // The counters start at 1 and the next* methods return the value before incrementing, so
        // the first index is 1. The language, settings, listeners and per-paragraph lists are left
        // as they are.
        paragraphCounter = 1L;
        paragraphIndex = 1L;
        wordXParagraphIndex = 1L;
        paragraphs = new ArrayList<>();
        watchWordEntries = new HashMap<>();
        watchWordCount = 0;
        dictionaryHitsByParagraph = new HashMap<>();
        errorCode = null;
        errorMessage = null;
        elements = new HashSet<Object>();
        return this;
    }


    /**
     * grammar issue added to the current paragraph data
     */
    public GrammarIssue addGrammarIssue(GrammarIssue issue) {
        // This and the other add methods need clearParagraphData to have run, because the builder
        // leaves these lists null.
        this.grammarIssues.add(issue);
        return issue;
    }

    /**
     * hidden verb added to the current paragraph data
     */
    public HiddenVerb addHiddenVerb(HiddenVerb hiddenVerb) {
        this.hiddenVerbs.add(hiddenVerb);
        return hiddenVerb;
    }

    /**
     * adverb added to the current paragraph data
     */
    public Adverb addAdverb(Adverb adverb) {
        this.adverbs.add(adverb);
        return adverb;
    }

    /**
     * passive voice added to the current paragraph data
     */
    public Passive addPassive(Passive passive) {
        this.passives.add(passive);
        return passive;
    }

    /**
     * add sentence to the list matching its word count
     */
    public Sentence addSentence(Sentence sentence) {
        // The higher threshold is checked first. With the defaults 20 and 30, 19 words is other,
        // 25 is long and 30 is very long.
        if (sentence.getWordCount() >= writerSettings.getVeryLongSentenceWordCount()) {
            this.veryLongSentences.add(sentence);
        } else if (sentence.getWordCount() >= writerSettings.getLongSentenceWordCount()) {
            this.longSentences.add(sentence);
        } else {
            this.otherSentences.add(sentence);
        }
        return sentence;
    }

    /**
     * add paragraph to the analysis
     */
    public Paragraph addParagraph(Paragraph paragraph) {
        this.paragraphs.add(paragraph);
        return paragraph;
    }

    /**
     * adds the watchwords found to a given paragraph
     */
    public void addWatchWords(Paragraph paragraph, List<DictionaryHit> dictionaryHits) {
        // Replaces the hits stored for an equal paragraph.
        this.dictionaryHitsByParagraph.put(paragraph, dictionaryHits);
    }



    /**
     * New lists, not clear(), because the previous paragraph keeps references to the old ones.
     */
    public void clearParagraphData(){
        this.otherSentences = new ArrayList<>();
        this.longSentences = new ArrayList<>();
        this.veryLongSentences = new ArrayList<>();
        this.passives = new ArrayList<>();
        this.hiddenVerbs = new ArrayList<>();
        this.adverbs = new ArrayList<>();
        this.grammarIssues =new ArrayList<>();
        this.longWords = new ArrayList<>();
    }


    /**
     * The paragraph gets these same lists, not copies. Anything added before the next
     * clearParagraphData shows up in it.
     */
    public void setParagraphData(Paragraph paragraph){
        paragraph.setPassives(this.passives);
        paragraph.setHiddenVerbs(this.hiddenVerbs);
        paragraph.setGrammarIssues(this.grammarIssues);
        paragraph.setAdverbs(this.adverbs);
        paragraph.setLongSentences(this.longSentences);
        paragraph.setVeryLongSentences(this.veryLongSentences);
        paragraph.setLongWords(this.longWords);
    }

    /**
     * increase the word x paragraph index, returning the previous value
     */
    public Long nextWordXParagraphIndex() {
        // e.g. with the field at 1, this returns 1 and leaves the field at 2.
        Long wordXParagraphIndex = this.wordXParagraphIndex;
        this.wordXParagraphIndex++;
        return wordXParagraphIndex;
    }

    /**
     * increase paragraph index position, returning the previous value
     */
    public Long nextParagraphIndex() {
        Long paragraphIndex = this.paragraphIndex;
        this.paragraphIndex++;
        return paragraphIndex;
    }

    /**
     * increase paragraph counter, returning the previous value
     */
    public Long nextParagraphCounter() {
        Long paragraphCounter = this.paragraphCounter;
        this.paragraphCounter++;
        return paragraphCounter;
    }

    /*
    cleanup paragraph elements to match what the writer is expecting
     */
    public void fixParagraphsForWriter() {
        // Empty lists become null for the writer. LanguageStats.addParagraph cannot run on a
        // paragraph after this.
        this.paragraphs.forEach(paragraph -> {
            if (paragraph.getPassives().isEmpty()) paragraph.setPassives(null);
            if (paragraph.getHiddenVerbs().isEmpty()) paragraph.setHiddenVerbs(null);
            if (paragraph.getAdverbs().isEmpty()) paragraph.setAdverbs(null);
            if (paragraph.getGrammarIssues().isEmpty()) paragraph.setGrammarIssues(null);
            if (paragraph.getVeryLongSentences().isEmpty()) paragraph.setVeryLongSentences(null);
            if (paragraph.getLongSentences().isEmpty()) paragraph.setLongSentences(null);
        });
    }

    /**
     * process watchwords found on the paragraphs
     */
    public void processDictionaryHits() {
        // Runs over every paragraph in the map. Only hits whose language is "all" or the detected
        // code, ignoring case, are kept.
        this.dictionaryHitsByParagraph.forEach((paragraph, value) -> {
            List<DictionaryHit> dictionaryHits = value.stream()
                    .filter(dictionaryHit ->
                            dictionaryHit.getLanguage().equalsIgnoreCase("all")
                                    || dictionaryHit.getLanguage().equalsIgnoreCase(this.languageDetected)
                    )
                    .map(dictionaryHit -> {
                        // Results are keyed by pattern and language, then by group. A hit in two
                        // groups adds to both results.
                        final String key = dictionaryHit.getPattern() + "|" + dictionaryHit.getLanguage();
                        Map<String, WatchWordResult> resultsByGroup = this.watchWordEntries.computeIfAbsent(key,
                                k -> new HashMap<>());
                        dictionaryHit.getGroup().forEach(group -> {
                            WatchWordResult watchWordResult = resultsByGroup.get(group);
                            if (watchWordResult == null) {
                                watchWordResult = WatchWordResult.builder()
                                        .group(group)
                                        .language(dictionaryHit.getLanguage())
                                        .occurrences(1)
                                        .pattern(dictionaryHit.getPattern())
                                        .caseSensitive(dictionaryHit.getCaseSensitive())
                                        .description(dictionaryHit.getDescription())
                                        .suggestions(dictionaryHit.getSuggestions())
                                        .build();
                                resultsByGroup.put(group, watchWordResult);
                            } else if (watchWordResult.getLanguage().equals(dictionaryHit.getLanguage()) &&
                                    watchWordResult.getCaseSensitive().equals(dictionaryHit.getCaseSensitive())
                                    && watchWordResult.getGroup().equals(group)) {
                                // A repeat counts only when its case sensitivity matches the
                                // stored result; otherwise the first result is left unchanged.
                                watchWordResult.setOccurrences(watchWordResult.getOccurrences() + 1);
                            }
                        });
                        return dictionaryHit;
                    }).collect(Collectors.toList());
            paragraph.setWatchwords(dictionaryHits);
            // Counts kept hits, not groups, so a hit in two groups adds 1.
            this.watchWordCount += dictionaryHits.size();
        });
    }
}
