package com.calvitra.vtapi.formats.docx;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A table cell, with the paragraphs and nested tables it holds.
 */
@Data
public class DocXTableTc {
    private int rowIndex;
    /**
     * Number of grid columns the cell spans; vMerge holds restart or continue.
     */
    private Integer hMerge;
    private String vMerge;
    private final List<DocXWordElement> elements = new ArrayList<>();

    public void addElement(DocXWordElement element) {
        elements.add(element);
    }
}
