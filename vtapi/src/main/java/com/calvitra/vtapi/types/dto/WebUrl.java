/*
 * Names one URL of a scan by id and address, with the Page that carries its analysis error code
 * and message once scanned.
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
public class WebUrl implements Serializable {
	private static final long serialVersionUID = 7970839012457305312L;
	private Long id;
	private String url;
	private Page analysis;
}
