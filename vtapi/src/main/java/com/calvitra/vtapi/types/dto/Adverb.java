/*
 * Carries one adverb as a single word, such as "quickly" in the analyser test; Lombok generates
 * accessors, both constructors and a builder.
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
public class Adverb implements Serializable {
	private static final long serialVersionUID = -1459874226004640410L;
	private String word;
}
