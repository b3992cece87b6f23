package com.calvitra.vtapi.config;

import com.calvitra.vtapi.types.dto.WriterSettings;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Constants and defaults of the service.
 */
public class Constants {

    /**
     * A URL that already starts with a scheme, such as http:// or https://
     */
    public static final Pattern WEBSITE_SCHEME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");

    /**
     * Leading white space
     */
    public static final Pattern WHITE_SPACE_PATTERN = Pattern.compile("^\\s+");

    private static Constants instance = null;

    private Constants() {
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized Constants getInstance() {
        if (null == instance) {
            instance = new Constants();
        }
        return instance;
    }

    /**
     * The writer settings used when a job brings none.
     */
    public WriterSettings getDefaultWriterSettings() {
        // Each call builds new settings with empty lists, so a job may change its own settings
        // without affecting others. Sentences of 20 or more words are long, 30 or more very long,
        // and words of 4 or more syllables are long.
        return WriterSettings.builder()
                .longSentenceWordCount(20)
                .veryLongSentenceWordCount(30)
                .longWordSyllableCount(4)
                .whiteList(new ArrayList<>())
                .dictionary(new ArrayList<>())
                .build();
    }
}
