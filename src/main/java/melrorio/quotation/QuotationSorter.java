/*
 * Holds one shared list that each setQuotations call clears and rebuilds.
 */
package melrorio.quotation;

import java.util.ArrayList;

/**
 * Arranges the quotations to draw: the longest first, each line once.
 */
public class QuotationSorter {
	private static final QuotationSorter instance = new QuotationSorter();
	private final ArrayList<Quotation> quotations = new ArrayList<>();

	public static QuotationSorter getInstance() {
		return instance;
	}

	public void setQuotations(ArrayList<Quotation> list) {
		quotations.clear();
		for (Quotation quotation : list) {
			boolean twin = false;
			// Two quotations are twins when both ends match within 1 unit, in the same or the
			// reverse direction; the first one seen is kept.
			for (Quotation kept : quotations)
				twin |= (kept.getStart().epsilonEquals(quotation.getStart(), 1f) && kept.getEnd().epsilonEquals(quotation.getEnd(), 1f))
						|| (kept.getStart().epsilonEquals(quotation.getEnd(), 1f) && kept.getEnd().epsilonEquals(quotation.getStart(), 1f));
			if (!twin)
				quotations.add(quotation);
		}
		// Sorts by length, longest first: lengths 600, 900 give 900, 600.
		quotations.sort((a, b) -> Float.compare(b.getLength(), a.getLength()));
	}

	public ArrayList<Quotation> getQuotations() {
		return quotations;
	}
}
