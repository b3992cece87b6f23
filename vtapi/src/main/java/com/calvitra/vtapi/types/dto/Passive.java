/*
 * Carries the text of one passive construction, such as "was written" in the analyser test, with
 * Lombok accessors and builder.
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
public class Passive implements Serializable {
	private static final long serialVersionUID = 8630377016640254733L;
	private String text;
}
