/*
 * Holds one grammar finding: the id of the rule that raised it (such as "EN_A_VS_AN"), its
 * message, its offset and length in the text, and suggested replacements.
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
public class GrammarIssue implements Serializable {
	private static final long serialVersionUID = -4420813094446006375L;
	private String ruleId;
	private String message;
	private Integer offset;
	private Integer length;
	private List<String> suggestions;
}
