/*
 * A table element with a fixed index, keeping its cells in the order addCell receives them.
 */
package com.calvitra.vtapi.formats.docx;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class DocXWordTable implements DocXWordElement {
    private final Long index;
    private final List<DocXTableTc> cells = new ArrayList<>();

    public void addCell(DocXTableTc cell) {
        cells.add(cell);
    }
}
