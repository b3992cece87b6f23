/*
 * Carries one word flagged as a hidden verb, such as "decision" in the analyser test, with Lombok
 * accessors and builder.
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
public class HiddenVerb implements Serializable {
	private static final long serialVersionUID = 2309734860212838510L;
	private String word;
}
