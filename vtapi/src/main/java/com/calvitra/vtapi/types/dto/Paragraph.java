/*
 * Gathers the results for one paragraph: its text, its own statistics and each list of findings
 * (long and very long sentences, passives, hidden verbs, adverbs, long words, grammar issues,
 * watchword hits); index counts paragraphs from 1.
 */
package com.calvitra.vtapi.types.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Paragraph implements Serializable {
	private static final long serialVersionUID = -6117311563302542563L;
	private Long index;
	private String text;
	private SentenceStats stats;
	private List<Sentence> longSentences;
	private List<Sentence> veryLongSentences;
	private List<Passive> passives;
	private List<HiddenVerb> hiddenVerbs;
	private List<Adverb> adverbs;
	private List<LongWord> longWords;
	private List<GrammarIssue> grammarIssues;
	private List<DictionaryHit> watchwords;
}
