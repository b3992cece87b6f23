/*
 * Sets the limits of one analysis: the word counts that make a sentence long or very long, the
 * syllable count of a long word, whitelisted words and watchword rules.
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
public class WriterSettings implements Serializable {
	private static final long serialVersionUID = 4416393457709134373L;
	private Integer longSentenceWordCount;
	private Integer veryLongSentenceWordCount;
	private Integer longWordSyllableCount;
	private List<String> whiteList;
	private List<DictionaryHit> dictionary;
}
