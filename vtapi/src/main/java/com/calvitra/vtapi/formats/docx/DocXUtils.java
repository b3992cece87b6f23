/*
 * Parses a .docx byte array with docx4j into a flat list of paragraph and table elements, then
 * passes each paragraph's text and index to an Analyser. scanDocument loads the package and calls
 * getWordElementsFromMLPackage, which walks the body children and dispatches to handleParagraph
 * and handleTable. Tables descend through handleRow and handleColumn and can hold further tables.
 * Every visited paragraph is recorded in the Analysis element set and draws an index from
 * nextWordXParagraphIndex, so that Analysis object is state shared across the whole walk. A second
 * pass then sends the paragraphs, and the table cells grouped by row index, to
 * Analyser.prepareText.
 */
package com.calvitra.vtapi.formats.docx;

import com.calvitra.vtapi.analysis.languagetool.Analyser;
import com.calvitra.vtapi.analysis.languagetool.Analysis;
import com.calvitra.vtapi.config.Constants;
import com.calvitra.vtapi.types.exceptions.InterruptLongJobException;

import jakarta.xml.bind.JAXBElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.docx4j.Docx4J;
import org.docx4j.TraversalUtil;
import org.docx4j.mce.AlternateContent;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.vml.VmlShapeElements;
import org.docx4j.wml.ContentAccessor;
import org.docx4j.wml.P;
import org.docx4j.wml.PPr;
import org.docx4j.wml.PPrBase;
import org.docx4j.wml.R;
import org.docx4j.wml.RunDel;
import org.docx4j.wml.RunIns;
import org.docx4j.wml.Style;
import org.docx4j.wml.Styles;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.Tc;
import org.docx4j.wml.Text;
import org.docx4j.wml.Tr;
import org.springframework.util.ObjectUtils;

@Slf4j
public class DocXUtils {

  private static DocXUtils instance = null;

  private DocXUtils() {
  }

  /**
   * Synchronized so that two threads calling this for the first time at once cannot each create an
   * instance.
   */
  public static synchronized DocXUtils getInstance() {
    if (null == instance) {
      instance = new DocXUtils();
    }

    return instance;
  }

  /**
   * Return a JAXB object.
   */
  private <T> T getJAXBObject(Object o, Class<T> tClass) {
    // Throws ClassCastException if o is not a JAXBElement or its value is not a T; every caller
    // checks for a JAXBElement wrapping a Tbl first.
    return tClass.cast(((JAXBElement<?>) o).getValue());
  }

    /**
     * Recursively navigates the docx tree getting all elements of element type.
     * If element class is the same as the current element it won't be searched into it:
     *  for example looking for paragraphs inside p1 won't redundantly explore paragraph p1 again
     */
    private <T> List<T> getElementSkipNestedRoot(final Object root, final Object obj, final Class<T> toSearch) {
        List<T> result = new ArrayList<>();

        Object current = obj;

        // JAXB wrappers are unwrapped so that the class checks and the child lookup see the real
        // docx4j object.
        if (obj instanceof JAXBElement<?>) {
            current = ((JAXBElement<?>) obj).getValue();
        }

        List<?> children = null;

		// With a root, any other object of the root's class is skipped along with its whole
		// subtree. A match is collected and not descended into, so a Tc holding a nested table
		// yields only the outer Tc.
		if(root == null || current.getClass() != root.getClass() || current == root) {
            if (current.getClass().equals(toSearch)) {
                result.add((T) current);
            } else {
                children = this.getChildren(current);
            }
        }

        // children stays null for matches, for skipped nodes and for types getChildren does not
        // know, which ends the recursion on this path.
        if (children != null) {
            for (Object child : children) {
                result.addAll(this.getElementSkipNestedRoot(root, child, toSearch));
            }
        }

        return result;
    }

    /**
     * Passing the object itself as root turns on skipping of same-class nested objects; false
     * passes null, so every match in the tree is found.
     */
    private <T> List<T> getAllElementFromObject(final boolean skipNestedRootType, final Object obj, final Class<T> toSearch) {
        return getElementSkipNestedRoot(skipNestedRootType ? obj : null, obj, toSearch);
    }

    /**
     * Recursively navigates the docx tree getting all elements of type matching one of the list of types.
     * If element class is the same as the current element it won't be searched into it:
     *  for example looking for paragraphs inside p1 won't redundantly explore paragraph p1 again
     */
    @SafeVarargs
    private final <T> List<T> getElementsSkipNestedRoot(final Object root, final Object obj, final Class<T>... toSearch) {
        ArrayList<T> result = new ArrayList<>();

        // The check uses obj before it is unwrapped, so when obj is a JAXBElement the wrapper
        // class is what gets compared with the root's class.
        if (root != null && obj.getClass() == root.getClass() && obj != root) {
            return result;
        }

        String qname = "";
        Object current = obj;

        if (obj instanceof JAXBElement<?>) {
            qname = ((JAXBElement<?>) obj).getName().getLocalPart();
            current = ((JAXBElement<?>) obj).getValue();
        }

        // instrText can never result in matches, so skip and return empty list
        if (qname.equals("instrText")) {
            return result;
        }

        // Children are searched before the current node is tested, and also beneath a match, so a
        // P nested inside a matching P is listed before the outer one.
        List<?> children = this.getChildren(current);
        if (children != null) {
            for (Object child : children) {
                result.addAll(this.getElementsSkipNestedRoot(root, child, toSearch));
            }
        }

        // Matching is by exact class, so subclasses of a searched type are not collected.
        if (Arrays.asList(toSearch).contains(current.getClass())) {
            result.add((T) current);
        }

        return result;
    }

    private List<?> getAllElementsFromObject(final boolean skipNestedRootType, final Object obj, final Class... toSearch) {
        return this.getElementsSkipNestedRoot(skipNestedRootType ? obj : null, obj, toSearch);
    }

    /**
     * Gets the text from any docx object type
     *
     * @param parent
     * @return String
     */
    private String getText(final Object parent) {
        return this.getText(parent, true);
    }

    /**
     * Extracts text from paragraph and joins all run text together
     * Once loaded, runs are separated in text pieces, deleted, inserted, tab and text, therefore we need to iterate the whole paragraph aggregating the text.
     */
    private String getText(final Object parent, final boolean stripLeadingTabs) {
        // The parent is the root here, so paragraphs nested inside it are left out of its text;
        // collectNestedParagraphsFrom handles those separately.
        final List<?> textPieces = this.getAllElementsFromObject(true, parent, Text.class, R.Tab.class);

        // Pieces are joined with no separator, and each tab element becomes a tab character; for
        // example, Text "a", a tab, then Text "b" gives "a", a tab, "b".
        final String r = textPieces.stream()
                .map(t -> (t instanceof Text) ? ((Text)t).getValue() : "\t" )
                .collect(Collectors.joining());

        // When requested, every match of Constants.WHITE_SPACE_PATTERN is removed from the joined
        // text; the one-argument getText always requests this.
        return stripLeadingTabs ? Constants.WHITE_SPACE_PATTERN.matcher(r).replaceAll("") : r;
    }

    /**
     * Extracts the paragraph number for the word paragraph.
     * Word styling includes automatic creation of paragraph numbers for certain styles
     * The number has to be calculated using the paragraph number left in the properties
     * and the information from the Numbering.xml paragraph
     */
    private DocXWordNumber getWordNumber(final WordprocessingMLPackage mlPackage, final P p) {
        org.docx4j.model.listnumbering.Emulator.ResultTriple resultTriple;
        try {
            resultTriple = org.docx4j.model.listnumbering.Emulator.getNumber(mlPackage, p.getPPr());

            // A paragraph with no list numbering gives a null triple or an empty number string,
            // and the method returns null.
            if ((resultTriple == null) || (ObjectUtils.isEmpty(resultTriple.getNumString())))
            {
                return null;
            }
            else
            {
                final DocXWordSymbol symbol  = new DocXWordSymbol(resultTriple.getNumString());

                // The level comes from the numbering level's zero-based ilvl, so a second-level
                // list item gives 1.
                return new DocXWordNumber(resultTriple.getLvl().getIlvl().intValue(), symbol);
            }
        } catch (RuntimeException e) {
            // A numbering failure is only logged at debug, so a malformed list definition does not
            // stop the paragraph from being read.
            log.debug("Failed to get word number for paragraph, continuing without numbering: {}", e.getMessage());
            return null;
        }
    }

  private void handleTableCellSplits(final Tc tc, final DocXTableTc tableTc) {
    // Set horizontal and vertical splits
    if (tc.getTcPr() != null) {
      if (tc.getTcPr().getHMerge() != null) {
        // Old style split: its value is restart or continue, and the cell covers one grid column
        tableTc.setHMerge(1);
      }
      else if (tc.getTcPr().getGridSpan() != null && tableTc.getHMerge() != null) {
        // New style split
        tableTc.setHMerge(tc.getTcPr().getGridSpan().getVal().intValue());
      }

      // A vMerge element with no value means the cell continues a vertical merge, so an empty
      // value is stored as continue.
      if (tc.getTcPr().getVMerge() != null) {
        final String value = tc.getTcPr().getVMerge().getVal();
        tableTc.setVMerge(ObjectUtils.isEmpty(value) ? "continue" : value);
      }
    }
  }

  private void handleColumn(final Analysis analysis,
                                       final Object op,
                                       final DocXTableTc tableTc,
                                       final Map<String, Style> keyToStyle,
                                       final WordprocessingMLPackage mlPackage)
  {
    if (op instanceof P) {
        final List<DocXWordParagraph> paragraphs = this.handleParagraph(analysis, op, keyToStyle, mlPackage);
        paragraphs.forEach(wordParagraph -> {
            if (!ObjectUtils.isEmpty(wordParagraph.getParagraph())
                || (ObjectUtils.isEmpty(wordParagraph.getParagraph()) && wordParagraph.getNumber() != null)) {
                tableTc.addElement(wordParagraph);
            }
        });
    } else if (op instanceof JAXBElement && ((JAXBElement<?>) op).getValue() instanceof Tbl) {
        final DocXWordTable nestedWordTable = this.handleTable(analysis, op, keyToStyle, mlPackage);
        tableTc.addElement(nestedWordTable);
    }
  }

  private void handleRow(Analysis analysis,
                                    final DocXWordTable wordTable,
                                    final Tr tr,
                                    final Map<String, Style> keyToStyle,
                                    final WordprocessingMLPackage mlPackage)
  {
    // rowIndex starts at -1, so the first parent seen gives 0. It is local to this call, so cells
    // sharing one parent get the same index.
    int rowIndex = -1;
    Object currentTr = null;

    // Row
    for (final Object column : tr.getContent()) {
      // With no root, the search stops at the first Tc on each path, so cells of tables nested
      // inside a cell are not listed here; handleColumn reaches those.
      final List<Tc> tcList = this.getAllElementFromObject(false, column, Tc.class);

      for (final Tc tc : tcList) {
        // The index advances each time the parent object differs from that of the previous cell.
        if (currentTr != tc.getParent()) {
          currentTr = tc.getParent();
          rowIndex++;
        }

        final DocXTableTc tableTc = new DocXTableTc();
        tableTc.setRowIndex(rowIndex);

        handleTableCellSplits(tc, tableTc);

        // Cell
        for (final Object op : tc.getContent()) {
            handleColumn(analysis, op, tableTc, keyToStyle, mlPackage);
        }

        wordTable.addCell(tableTc);
      }
    }
  }

  private DocXWordTable handleTable(final Analysis analysis,
                                    final Object child,
                                    final Map<String, Style> keyToStyle,
                                    final WordprocessingMLPackage mlPackage)
  {
    final Tbl tbl = this.getJAXBObject(child, Tbl.class);
    final DocXWordTable wordTable = new DocXWordTable(0L);

    // Table
    for (Object row : tbl.getContent()) {
      // Only direct Tr children are handled; any other row-level content of the table is ignored.
      if (row instanceof Tr) {
        final Tr tr = (Tr)row;
        handleRow(analysis, wordTable, tr, keyToStyle, mlPackage);
        // Advances the shared paragraph index once after each row, on top of the indexes the row's
        // paragraphs took; the returned value is not used.
        analysis.nextWordXParagraphIndex();
      }
    }

    return wordTable;
  }

  private void analyseTableCell(final Analyser analyser, final DocXWordElement element) throws InterruptLongJobException {
    try {
      if (element instanceof DocXWordParagraph) {
        final DocXWordParagraph p = (DocXWordParagraph)element;

        // The paragraph keeps the index it was given during the collection pass in
        // handleParagraph.
        analyser.prepareText(p.getParagraph(), p.getIndex());
      } // end if elem instanceof paragraph
      else if (element instanceof DocXWordTable) {
          final DocXWordTable t = (DocXWordTable)element;
          // Nested tables recurse back into analyseTable, so tables are analysed at any depth of
          // nesting.
          this.analyseTable(analyser, t);
      }
    }
    catch (InterruptLongJobException e) {
      // Interrupts are rethrown so a long job can be stopped from inside a table; any other
      // failure is logged at trace and only this element is skipped.
      throw e;
    }
    catch (Exception e) {
      log.trace("Problem scanning paragraph element: {}", element, e);
    }
  }

  private void analyseTableEntry(final Analyser analyser, final List<DocXTableTc> cells) throws InterruptLongJobException {
    for (DocXTableTc cell : cells) {
      for (final DocXWordElement element : cell.getElements()) {
        // Null elements in a cell are skipped.
        if (Objects.nonNull(element)) {
            this.analyseTableCell(analyser, element);
        }
      } // end of for elements
    }
  }

  private void analyseTable(final Analyser analyser, final DocXWordTable table) throws InterruptLongJobException {
    // Cells are grouped by the row index set in handleRow, and each group is analysed in turn.
    final Map<Integer, List<DocXTableTc>> cellsByRow = table.getCells()
        .stream()
          .collect(Collectors.groupingBy(DocXTableTc::getRowIndex));

    for (Map.Entry<Integer, List<DocXTableTc>> entry : cellsByRow.entrySet()) {
      this.analyseTableEntry(analyser, entry.getValue());
    }
  }

  private void collectNestedParagraphsFrom(final P p,
                                           final List<DocXWordParagraph> paragraphs,
                                           final Analysis analysis,
                                           final Map<String, Style> keyToStyle,
                                           final WordprocessingMLPackage mlPackage) {
    // Nested paragraphs
    final DocXConditionalClassFinder conditionalClassFinder = new DocXConditionalClassFinder(P.class);
    // AlternateContent.Choice is registered as a type not to traverse, matching getChildren, which
    // also reads only the Fallback of AlternateContent.
    conditionalClassFinder.addTypeNotTraversed(AlternateContent.Choice.class);

    TraversalUtil.visit(p, conditionalClassFinder);
    if (conditionalClassFinder.results != null) {
      // Each paragraph found goes through handleParagraph, which drops p itself and any paragraph
      // already seen, using the Analysis element set.
      conditionalClassFinder.results.forEach(
          o -> paragraphs.addAll(DocXUtils.this.handleParagraph(analysis, o, keyToStyle, mlPackage)));
    }
  }

  private boolean isParagraphHiddenCheck(final PPr pPr) {
    if (pPr.getRPr() != null) {
      // The paragraph counts as hidden when the run properties of its paragraph mark carry a
      // vanish element.
      return pPr.getRPr().getVanish() != null;
    }
    return false;
  }

  private Style getParagraphStyle(final PPr pPr,
                                  final Map<String, Style> keyToStyle) {
    if (pPr.getPStyle() != null) {
      // Looks the style id up in the map built from the style definitions; an unknown id gives
      // null.
      return keyToStyle.get(pPr.getPStyle().getVal());
    }
    return null;
  }

  private BigInteger getParagraphHeadingLevel(final Style style,
                                              final Map<String, Style> keyToStyle) {
    // Zero means the paragraph is not a heading.
    BigInteger headingLevel = BigInteger.ZERO;
    PPrBase.OutlineLvl outlineLvl = null;

    if (style.getPPr() != null) {
      outlineLvl = style.getPPr().getOutlineLvl();
    }

    // Try to get the outline level from the base style
    if (outlineLvl == null && style.getBasedOn() != null) {
      // Only the direct basedOn parent is consulted, not the rest of the inheritance chain.
      final Style parentStyle = keyToStyle.get(style.getBasedOn().getVal());
      if (parentStyle.getPPr() != null) {
        outlineLvl = parentStyle.getPPr().getOutlineLvl();
      }
    }

    if (outlineLvl != null) {
      // Outline levels are zero-based, so adding one gives the heading level; for example, outline
      // level 0 becomes 1 and level 2 becomes 3.
      headingLevel = outlineLvl.getVal().add(BigInteger.ONE);
    }

    return headingLevel;
  }

  private void getParagraphAttributes(final P p,
                                     final DocXWordParagraph paragraph,
                                     final String text,
                                     final Map<String, Style> keyToStyle) {
    final PPr pPr = p.getPPr();
    BigInteger headingLevel = BigInteger.ZERO;
    boolean isParagraphHidden = false;
    String heading = "";

    // Get style and paragraph properties
    if (pPr != null) {
      isParagraphHidden = this.isParagraphHiddenCheck(pPr);

      final Style style = this.getParagraphStyle(pPr, keyToStyle);
      if (style != null) {
        headingLevel = this.getParagraphHeadingLevel(style, keyToStyle);
      }
    }

    // Only set a potential heading if it's not hidden
    if (!isParagraphHidden) {
      heading = (headingLevel.compareTo(BigInteger.ZERO)) > 0 ? text : "";

      // A level above zero with only blank text is reset to 0. intValueExact throws
      // ArithmeticException if the level does not fit in an int.
      if ((headingLevel.intValueExact() > 0) && (heading.trim().equals(""))) {
        // Return a heading level of 0 if we were unable to obtain a heading to go with it.
        headingLevel = BigInteger.ZERO;
      }
    }

    paragraph.setHeading(heading);
    paragraph.setHeadingLevel(headingLevel.intValue());
    paragraph.setHidden(isParagraphHidden);
  }

  private List<DocXWordParagraph> handleParagraph(final Analysis analysis,
                                                  final Object child,
                                                  final Map<String, Style> keyToStyle,
                                                  final WordprocessingMLPackage mlPackage)
    {
      // child must be a P, or this cast throws ClassCastException.
      final P p = (P)child;
      final List<DocXWordParagraph> paragraphs = new ArrayList<>();
      final HashSet<Object> elements = analysis.getElements();

      // The shared Analysis element set makes sure each P is processed only once, even though the
      // nested searches can reach the same P several times.
      if (elements.contains(p)) {
        return paragraphs;
      }

      // p is marked before its nested paragraphs are searched, so if the finder returns p itself,
      // the recursive call returns nothing for it.
      elements.add(p);

      // Nested paragraphs are handled first, so they take lower indexes and come before the outer
      // paragraph in the result.
      this.collectNestedParagraphsFrom(p, paragraphs, analysis, keyToStyle, mlPackage);

      final String text = this.getText(p);
      final DocXWordNumber number = this.getWordNumber(mlPackage, p);
      // The index is drawn before the empty-text check, so an empty paragraph still uses up an
      // index.
      final Long ndx = analysis.nextWordXParagraphIndex();

      if (ObjectUtils.isEmpty(text)) {
        // An empty outer paragraph is dropped, but the nested paragraphs already collected are
        // still returned.
        return paragraphs;
      }

      final DocXWordParagraph paragraph = new DocXWordParagraph();
      paragraph.setParagraph(text);
      paragraph.setIndex(ndx);
      paragraph.setNumber(number);
      paragraphs.add(paragraph);

      // Sets the heading, the heading level and the hidden flag from the paragraph properties and
      // its style.
      this.getParagraphAttributes(p, paragraph, text, keyToStyle);

      return paragraphs;
    }

  private List<DocXWordElement> getWordElementsFromMLPackage(final Analysis analysis, final WordprocessingMLPackage mlPackage, final List<Object> bodyChildren) throws Docx4JException {
    final Styles styles = mlPackage.getMainDocumentPart().getStyleDefinitionsPart().getContents();
    final Map<String, Style> keyToStyle = new HashMap<>();
    // Maps each style id to its Style; putIfAbsent keeps the first definition when an id repeats.
    styles.getStyle().forEach(style -> keyToStyle.putIfAbsent(style.getStyleId(), style));
    final List<DocXWordElement> elementsToAnalyse = new ArrayList<>();

    // Build word elements to visit from traversing the Word object tree level by level
    for (final Object child : bodyChildren) {
        if (child instanceof P) {
            final List<DocXWordParagraph> paragraphs = this.handleParagraph(analysis, child, keyToStyle, mlPackage);
            paragraphs.forEach(wordParagraph -> {
                if (!ObjectUtils.isEmpty(wordParagraph.getParagraph())) {
                    elementsToAnalyse.add(wordParagraph);
                }
            });
        }
        else if (child instanceof JAXBElement && ((JAXBElement<?>) child).getValue() instanceof Tbl) {
            final DocXWordTable wordTable = this.handleTable(analysis, child, keyToStyle, mlPackage);
            elementsToAnalyse.add(wordTable);
        }
        else {
            // Any other body content is searched below for paragraphs and tables, with child as
            // the root, so objects of child's own class nested inside it are skipped.
            this.searchNestedElementsToAnalyse(analysis, mlPackage, keyToStyle, elementsToAnalyse, child, P.class, Tbl.class);
        }
    }

    return elementsToAnalyse;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private <T> void searchNestedElementsToAnalyseFromArray(final Analysis analysis, final WordprocessingMLPackage mlPackage, final Map<String, Style> keyToStyle, final List<DocXWordElement> elementsToAnalyse, final List<T> nestedChildren) {
      for (final T nestedChild : nestedChildren) {
          if (nestedChild instanceof P) {
              // A P nested in another found P appears first in the post-order list. When the outer
              // P is handled later, the element set stops the nested one from being added again.
              this.addParagraphToAnalyse(analysis, mlPackage, keyToStyle, elementsToAnalyse, nestedChild);
          }
          else if (nestedChild instanceof JAXBElement && ((JAXBElement<?>) nestedChild).getValue() instanceof Tbl) {
              elementsToAnalyse.add(this.handleTable(analysis, nestedChild, keyToStyle, mlPackage));
          }
      }
  }

  private void searchNestedElementsToAnalyse(final Analysis analysis, final WordprocessingMLPackage mlPackage, final Map<String, Style> keyToStyle, final List<DocXWordElement> elementsToAnalyse, final Object child, @SuppressWarnings("rawtypes") final Class... toSearch) {
      // Collects the P and Tbl objects found anywhere below child, unwrapped from their
      // JAXBElement.
      final List nestedChildren = this.getElementsSkipNestedRoot(child, child, toSearch);

      if (!nestedChildren.isEmpty()) {
          this.searchNestedElementsToAnalyseFromArray(analysis, mlPackage, keyToStyle, elementsToAnalyse, nestedChildren);
      }
  }

  private void addParagraphToAnalyse(final Analysis analysis,
                                     final WordprocessingMLPackage mlPackage,
                                     final Map<String, Style> keyToStyle,
                                     final List<DocXWordElement> elementsToAnalyse,
                                     final Object child) {
    // Only paragraphs that have text are queued for analysis.
    final List<DocXWordParagraph> paragraphs = this.handleParagraph(analysis, child, keyToStyle, mlPackage);

    paragraphs.forEach(wordParagraph -> {
        if (!ObjectUtils.isEmpty(wordParagraph.getParagraph())) {
            elementsToAnalyse.add(wordParagraph);
        }
    });
  }

  public void scanDocument(final Analyser analyser,
                           final byte[] data)
      throws IOException, Docx4JException, InterruptLongJobException {
    final Analysis analysis = analyser.getAnalysis();
    // The whole document is loaded from the byte array in memory.
    final WordprocessingMLPackage wordMLPackage = Docx4J.load(new ByteArrayInputStream(data));
    final List<Object> bodyChildren = wordMLPackage.getMainDocumentPart().getContent();

    // Because every element is collected first, all paragraph indexes are assigned before any text
    // reaches the analyser.
    final List<DocXWordElement> elementsToAnalyse = this.getWordElementsFromMLPackage(analysis, wordMLPackage, bodyChildren);

    // Analyse elements collected from traversing the Word objects
    for (DocXWordElement wordElement : elementsToAnalyse) {
      try {
        if (wordElement instanceof DocXWordParagraph) {
          final DocXWordParagraph p = (DocXWordParagraph)wordElement;
          analyser.prepareText(p.getParagraph(), p.getIndex());
        } // end if elem instanceof paragraph
        else if (wordElement instanceof DocXWordTable) {
          final DocXWordTable table = (DocXWordTable)wordElement;
          this.analyseTable(analyser, table);
        }
      }
      catch (InterruptLongJobException e) {
        // An interrupt ends the scan; any other failure is logged at trace, and the next element
        // is still analysed.
        throw e;
      }
      catch (Exception e) {
        log.trace("Problem scanning paragraph: ", e);
      }
    } // end for elements
  }

  @SuppressWarnings("unchecked")
  private <T> List<T> getChildren(final Object obj)
  {
    // null means a leaf or an unsupported type, and the search methods stop descending there.
    List<T> children = null;

    if (obj instanceof ContentAccessor) {
      children = (List<T>) ((ContentAccessor) obj).getContent();
    } else if (obj instanceof AlternateContent && ((AlternateContent) obj).getFallback() != null) {
      // Only the Fallback branch of AlternateContent is traversed; the Choice branch is never
      // read.
      children = (List<T>) ((AlternateContent) obj).getFallback().getAny() ;
    } else if (obj instanceof org.docx4j.wml.Pict ) {
      children = (List<T>) ((org.docx4j.wml.Pict ) obj).getAnyAndAny();
    } else if (obj instanceof VmlShapeElements) {
      children = (List<T>) ((VmlShapeElements) obj).getEGShapeElements();
    } else if (obj instanceof org.docx4j.vml.CTTextbox &&
        ((org.docx4j.vml.CTTextbox) obj).getTxbxContent() != null) {
      children = (List<T>) ((org.docx4j.vml.CTTextbox) obj).getTxbxContent().getContent();
    } else if (obj instanceof org.docx4j.wml.SdtElement &&
        ((org.docx4j.wml.SdtElement) obj).getSdtContent() != null) {
      children = (List<T>) ((org.docx4j.wml.SdtElement) obj).getSdtContent().getContent();
    } else if (obj instanceof RunIns) {
      // The content of both tracked insertions and tracked deletions is descended into.
      children = (List<T>) ((RunIns)obj).getCustomXmlOrSmartTagOrSdt();
    } else if (obj instanceof RunDel) {
      children = (List<T>) ((RunDel)obj).getCustomXmlOrSmartTagOrSdt();
    }

    return children;
  }
}
