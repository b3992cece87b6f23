/*
 * Carries one long word with its syllable count; the analyser test expects "implementation" among
 * them while a whitelisted word stays out.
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
public class LongWord implements Serializable {
	private static final long serialVersionUID = 6658916016826787224L;
	private String word;
	private Integer syllables;
}
