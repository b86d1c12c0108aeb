package ch.ethz.xmldiff.algorithms;

import java.util.EnumSet;

import org.w3c.dom.Document;

/**
 * Computes the changes that turn one XML document into another.
 */
public interface DiffAlgorithm {
    /**
     * Computes the edit script that turns doc1 into doc2.
     * @param doc1 the old document
     * @param doc2 the new document
     * @return the changes, in the order they are to be applied
     */
    public EditScript diff(Document doc1, Document doc2);

    /**
     * Returns the features of this algorithm.
     */
    public EnumSet<DiffFeature> getFeatures();

    /**
     * Returns the name of this algorithm.
     */
    public String getName();
}
