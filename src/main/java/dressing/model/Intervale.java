/*
 * Immutable interval of doubles: the constructor orders the bounds, and intersection decides
 * whether each resulting bound is closed through includes.
 */
package dressing.model;

/**
 * 1D interval [min, max]; each bound may be open or closed.
 */
public class Intervale {
	private final double mininter;
	private final boolean minIncluded;
	private final double maxinter;
	private final boolean maxIncluded;

	public Intervale(double min, boolean minIncluded, double max, boolean maxIncluded) {
		this.mininter = Math.min(min, max);
		this.maxinter = Math.max(min, max);
		// When min > max the flags swap with their bounds, so (5, true, 2, false) becomes ]2, 5].
		this.minIncluded = min <= max ? minIncluded : maxIncluded;
		this.maxIncluded = min <= max ? maxIncluded : minIncluded;
	}

	/**
	 * The overlap of both intervals, or null when they are disjoint.
	 */
	public Intervale getintersection(Intervale other) {
		double min = Math.max(mininter, other.mininter);
		double max = Math.min(maxinter, other.maxinter);
		// A bound of the overlap is closed only if both intervals contain it, so [0,5[ with [3,8]
		// gives [3,5[.
		boolean minInc = includes(min) && other.includes(min);
		boolean maxInc = includes(max) && other.includes(max);
		// Touching intervals meet only when both shared ends are closed: [0,3] and [3,8] give the
		// point [3,3], while [0,3[ and [3,8] give null.
		if (min > max || (min == max && !(minInc && maxInc)))
			return null;
		return new Intervale(min, minInc, max, maxInc);
	}

	public boolean includes(double value) {
		return (value > mininter || (value == mininter && minIncluded))
				&& (value < maxinter || (value == maxinter && maxIncluded));
	}

	public boolean isPoint() {
		return mininter == maxinter;
	}

	public double getMininter() {
		return mininter;
	}

	public double getlong() {
		return maxinter - mininter;
	}

	@Override
	public String toString() {
		return (minIncluded ? "[" : "]") + mininter + ", " + maxinter + (maxIncluded ? "]" : "[");
	}
}
