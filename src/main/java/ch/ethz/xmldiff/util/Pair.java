package ch.ethz.xmldiff.util;

/**
 * Two values kept together, for a method that returns both.
 * 
 * @param <A>
 *            type of the first value
 * @param <B>
 *            type of the second value
 */
public class Pair<A, B> {
	/** the first value */
	public final A first;
	/** the second value */
	public final B second;

	/**
	 * Keeps both values.
	 * 
	 * @param first
	 * @param second
	 */
	public Pair(final A first, final B second) {
		this.first = first;
		this.second = second;
	}
}
