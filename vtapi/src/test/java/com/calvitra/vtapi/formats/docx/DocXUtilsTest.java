/*
 * Builds a Word document in memory with docx4j: a Heading1 paragraph, a body paragraph, and a
 * one-row table whose second cell holds a nested table and whose first cell carries a legacy
 * horizontal merge. The document is saved to bytes, scanned into an Analyser set up with the
 * default writer settings, and completed. The test checks that every piece of text comes out as
 * its own paragraph in document order, with the nested cell's text after the cell that holds it.
 */
package com.calvitra.vtapi.formats.docx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvitra.vtapi.analysis.languagetool.Analyser;
import com.calvitra.vtapi.config.Constants;
import com.calvitra.vtapi.types.dto.Paragraph;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.docx4j.XmlUtils;
import org.docx4j.model.table.TblFactory;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.Tc;
import org.docx4j.wml.TcPrInner;
import org.docx4j.wml.Tr;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.StandardEnvironment;

class DocXUtilsTest {

    /**
     * Rows hold cells that may be wrapped in JAXB elements, hence XmlUtils.unwrap before the cast
     * to Tc.
     */
    static Tc cell(Tbl table, int row, int column) {
        return (Tc) XmlUtils.unwrap(((Tr) table.getContent().get(row)).getContent().get(column));
    }

    /**
     * set(0, ...) replaces the first content element of each cell, which TblFactory creates; 2000
     * is the cell width in twips.
     */
    static Tbl table(MainDocumentPart part, String... texts) {
        Tbl table = TblFactory.createTable(1, texts.length, 2000);
        for (int i = 0; i < texts.length; i++) {
            cell(table, 0, i).getContent().set(0, part.createParagraphOfText(texts[i]));
        }
        return table;
    }

    @Test
    void scansHeadingsParagraphsAndNestedAndMergedTables() throws Exception {
        WordprocessingMLPackage document = WordprocessingMLPackage.createPackage();
        MainDocumentPart part = document.getMainDocumentPart();
        part.addStyledParagraphOfText("Heading1", "Quarterly results");
        part.addParagraphOfText("The team finished the new report on time.");
        Tbl table = table(part, "First cell text.", "Second cell text.");
        cell(table, 0, 1).getContent().add(table(part, "Nested cell text."));
        // hMerge "restart" marks the first cell as starting a horizontal merge; both cells' texts
        // are still expected in the output.
        TcPrInner.HMerge legacyMerge = new TcPrInner.HMerge();
        legacyMerge.setVal("restart");
        cell(table, 0, 0).getTcPr().setHMerge(legacyMerge);
        part.getContent().add(table);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        document.save(bytes);

        Analyser analyser = new Analyser();
        analyser.setup(Constants.getInstance().getDefaultWriterSettings());
        analyser.getAnalysis().reset();
        DocXUtils.getInstance().scanDocument(analyser, bytes.toByteArray());
        // No disabled rules, the language fixed to "en", and "DOCX" as the last argument.
        analyser.complete(new StandardEnvironment(), null, "en", "DOCX");

        List<String> texts = analyser.getAnalysis().getParagraphs().stream().map(Paragraph::getText).collect(Collectors.toList());
        assertEquals(List.of("Quarterly results", "The team finished the new report on time.", "First cell text.",
                "Second cell text.", "Nested cell text."), texts);
    }
}
