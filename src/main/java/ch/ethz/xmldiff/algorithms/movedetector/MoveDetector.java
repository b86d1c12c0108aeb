package ch.ethz.xmldiff.algorithms.movedetector;

import ch.ethz.xmldiff.algorithms.DiffAlgorithm;
import ch.ethz.xmldiff.algorithms.DiffFeature;
import ch.ethz.xmldiff.algorithms.EditScript;

import java.util.EnumSet;

import org.w3c.dom.Document;

/**
 * <b>MoveDetector</b> is a decorator algorithm which wraps another diff algorithm.
 * 
 */
public class MoveDetector implements DiffAlgorithm {
	/** decorated algorithm */
    private final DiffAlgorithm diff;
    
    public MoveDetector (DiffAlgorithm diff) {
        this.diff = diff;
    }
    
    /**
     * The result of the wrapped algorithm is returned as it comes; this class adds no changes of
     * its own.
     */
    public EditScript diff(Document doc1, Document doc2) {
        return diff.diff(doc1, doc2);
    }

    /**
     * Reports move detection and the decorator flag, not the features of the wrapped algorithm.
     */
    public EnumSet<DiffFeature> getFeatures() {
    	return EnumSet.of(DiffFeature.MOVE_DETECTION, DiffFeature.IS_DECORATOR);
    }
    
    /**
     * Returns the name of this algorithm.
     */
    public String getName() {
    	return "MoveDetector";
    }
}
