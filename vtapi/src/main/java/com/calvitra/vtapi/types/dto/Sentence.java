/*
 * Carries the text of one sentence with its word count, as listed among a paragraph's long or very
 * long sentences.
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
public class Sentence implements Serializable {
	private static final long serialVersionUID = 3196462528196342716L;
	private String text;
	private Integer wordCount;
}
