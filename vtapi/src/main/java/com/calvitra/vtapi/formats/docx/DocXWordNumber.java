package com.calvitra.vtapi.formats.docx;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The list number of a paragraph.
 */
@Data
@AllArgsConstructor
public class DocXWordNumber {
    /**
     * The list's ilvl, zero-based, from the numbering emulator.
     */
    private int level;
    private DocXWordSymbol symbol;
}
