/*
 * Holds a paragraph's text with its index, list number, heading, heading level and hidden flag.
 */
package com.calvitra.vtapi.formats.docx;

import lombok.Data;

@Data
public class DocXWordParagraph implements DocXWordElement {
    private String paragraph;
    private Long index;
    private DocXWordNumber number;
    private String heading;
    private int headingLevel;
    private boolean hidden;
}
