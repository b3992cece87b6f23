/*
 * Serializable value object holding one scan's URLs, crawl and analysis ids, sentence statistics,
 * URL counts, writer settings and whitelist results.
 */
package com.calvitra.vtapi.types.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates getters, setters, equals, hashCode, toString, both constructors and a builder.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Scan implements Serializable {
	private static final long serialVersionUID = -2771771051054084718L;
	private Long id;
	private String title;
	private ArrayList<WebUrl> webUrls;
	private Long crawlId;
	private Long analysisId;
	private SentenceStats stats;
	private Integer urlsScanned;
	private Integer urlsSuccesful;
	private WriterSettings scanSettings;
	private WhiteList whiteListResults; 
	/**
	 * Jackson skips both error fields when reading and writing JSON.
	 */
	@JsonIgnore
	private String errorCode;
	@JsonIgnore
	private String errorMessage;
}
