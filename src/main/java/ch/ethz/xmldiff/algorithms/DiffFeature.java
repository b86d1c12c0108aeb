package ch.ethz.xmldiff.algorithms;

/**
 * Features that a {@link DiffAlgorithm} reports of itself.
 */
public enum DiffFeature {
    /** the algorithm detects moved nodes */
    MOVE_DETECTION,
    /** the algorithm wraps another one */
    IS_DECORATOR
}
