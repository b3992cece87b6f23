/*
 * Pairs a scan request with its job id and its created and completed times; completed is null when
 * the scan job has none.
 */
package com.calvitra.vtapi.types.dto;

import java.io.Serializable;
import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ScanSummary implements Serializable {
	private static final long serialVersionUID = -3561740946129046839L;
	private Long id;
	private Timestamp created;
	private Timestamp completed;
	private Scan scan;
}
