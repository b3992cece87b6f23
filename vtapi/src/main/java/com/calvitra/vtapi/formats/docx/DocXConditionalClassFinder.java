/*
 * A docx4j traversal callback. apply collects into results every visited object that is an
 * instance of the sought type. shouldTraverse stops descent into objects whose exact class was
 * registered as not traversed.
 */
package com.calvitra.vtapi.formats.docx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.docx4j.TraversalUtil;

/**
 * Collects every object of a class met in a traversal, not descending into the types not traversed.
 */
public class DocXConditionalClassFinder extends TraversalUtil.CallbackImpl {

    public final List<Object> results = new ArrayList<>();

    private final Class<?> typeToFind;

    private final Set<Class<?>> typesNotTraversed = new HashSet<>();

    public DocXConditionalClassFinder(Class<?> typeToFind) {
        this.typeToFind = typeToFind;
    }

    public void addTypeNotTraversed(Class<?> type) {
        typesNotTraversed.add(type);
    }

    @Override
    public List<Object> apply(Object o) {
        if (typeToFind.isInstance(o)) {
            results.add(o);
        }
        return null;
    }

    @Override
    public boolean shouldTraverse(Object o) {
        // The match is on the exact class, so subclasses of a registered type are still descended
        // into.
        return !typesNotTraversed.contains(o.getClass());
    }
}
