package com.calvitra.vtapi.formats.docx;

/**
 * An element of a Word document to analyse: a paragraph or a table.
 */
public interface DocXWordElement {
}
