package com.calvitra.vtapi.analysis.languagetool;

import com.calvitra.vtapi.scanning.url.UrlService;
import com.calvitra.vtapi.types.analysis.Context;

import lombok.Builder;
import lombok.Getter;

/**
 * The context of a job analysed with LanguageTool.
 */
@Getter
@Builder
public class LanguageToolContext extends Context {

    /**
     * Holds this job's pending paragraphs and analysis between setup and complete.
     */
    private final Analyser analyser;

    private final UrlService urlService;
}
