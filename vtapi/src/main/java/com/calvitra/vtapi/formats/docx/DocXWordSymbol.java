/*
 * Wraps the symbol string of a paragraph's list number.
 */
package com.calvitra.vtapi.formats.docx;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DocXWordSymbol {
    private String symbol;
}
