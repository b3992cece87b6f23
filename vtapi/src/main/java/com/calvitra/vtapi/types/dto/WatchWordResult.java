/*
 * Totals one watchword rule within one group: unlike DictionaryHit it keeps a single group name
 * and adds occurrences, which the analyser test expects per group.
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
public class WatchWordResult implements Serializable {
	private static final long serialVersionUID = -7418930262946301290L;
	private String pattern;
	private String language;
	private String group;
	private Boolean caseSensitive;
	private String description;
	private List<String> suggestions;
	private Integer occurrences;
}
