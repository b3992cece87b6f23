/*
 * Maps each whitelisted word found to its occurrence count, with a total word count; the URL test
 * expects one=2 and two=1 for one page.
 */
package com.calvitra.vtapi.types.dto;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class WhiteList implements Serializable {
	private static final long serialVersionUID = -2853375931106574911L;
	private Map<String, Integer> words;
	private Integer wordCount;
}
