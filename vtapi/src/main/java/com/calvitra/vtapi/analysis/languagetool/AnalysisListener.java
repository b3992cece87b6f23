package com.calvitra.vtapi.analysis.languagetool;

import com.calvitra.vtapi.types.dto.Paragraph;
import com.calvitra.vtapi.types.exceptions.InterruptLongJobException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hears of each analysed paragraph; the stats registered here add up what the analyser finds.
 */
public abstract class AnalysisListener {

    /**
     * Keeps registration order, so getAllStats returns the stats in the order they were
     * registered.
     */
    private final Map<String, LanguageStats> stats = new LinkedHashMap<>();

    /**
     * registers the stats under a name, replacing the stats of that name
     */
    public void registerStats(String name, LanguageStats languageStats) {
        stats.put(name, languageStats);
    }

    public LanguageStats getStats(String name) {
        return stats.get(name);
    }

    public Collection<LanguageStats> getAllStats() {
        // A live view of the map, so stats registered later appear in it.
        return stats.values();
    }

    /**
     * Called after the stats are updated. An InterruptLongJobException thrown here stops the
     * analysis and leaves Analyser.complete.
     */
    public abstract void newParagraph(Paragraph paragraph) throws InterruptLongJobException;
}
