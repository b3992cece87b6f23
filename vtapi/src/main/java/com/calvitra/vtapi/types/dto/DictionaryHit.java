/*
 * Describes one watchword rule: a regex pattern, the language it applies to (such as "all" or
 * "de"), the groups it belongs to, case sensitivity, a description and suggested replacements.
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
public class DictionaryHit implements Serializable {
	private static final long serialVersionUID = 5287051003520381742L;
	private String pattern;
	private String language;
	private List<String> group;
	private Boolean caseSensitive;
	private String description;
	private List<String> suggestions;
}
