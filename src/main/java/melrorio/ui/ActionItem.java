package melrorio.ui;

/**
 * An entry of the context menu: its label and what it runs.
 */
public class ActionItem {
	private final String label;
	private final Runnable action;

	public ActionItem(String label, Runnable action) {
		this.label = label;
		this.action = action;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Runs on the caller's thread; a null action throws here, not at construction.
	 */
	public void run() {
		action.run();
	}
}
