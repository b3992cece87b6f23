/*
 * Carries the error code and message of one analysed page; the URL worker test expects
 * "server_error" here for an unreachable URL.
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
public class Page implements Serializable {
	private static final long serialVersionUID = 2411420780716227463L;
	private String errorCode;
	private String errorMessage;
}
