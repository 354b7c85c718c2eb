package dressing.ui;

/**
 * A change already made, that can be taken back and made again.
 */
public interface Command {
	/**
	 * The controller calls undo only on an applied command, and redo only after undo.
	 */
	void undo();

	void redo();
}
