/*
 * Holds counted totals for a paragraph or a whole scan: paragraphs, sentences, words, syllables
 * and each kind of finding, plus a reading ease score kept as a double.
 */
package com.calvitra.vtapi.types.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SentenceStats implements Serializable {
	private static final long serialVersionUID = 1875201373196505417L;
	private Integer paragraphs;
	private Integer sentences;
	private Integer words;
	private Integer syllables;
	private Integer longSentences;
	private Integer veryLongSentences;
	private Integer passives;
	private Integer adverbs;
	private Integer hiddenVerbs;
	private Integer longWords;
	private Integer grammarIssues;
	private Double readingEase;
}
