/*
 * A single shared list of actors selected together, read by callers through getSelection.
 */
package melrorio.Commun;

import java.util.ArrayList;
import java.util.List;

import melrorio.object3d.Object2D;

/**
 * The actors selected together (Ctrl+click).
 */
public class GroupSelection {
	private static final GroupSelection instance = new GroupSelection();
	private final List<Object2D> selection = new ArrayList<>();

	public static GroupSelection getInstance() {
		return instance;
	}

	public List<Object2D> getSelection() {
		return selection;
	}

	public void addObject(Object2D object2D) {
		// Ignores an actor that is already selected.
		if (!selection.contains(object2D))
			selection.add(object2D);
	}

	public void toggleSelection(Object2D object2D) {
		// remove returns false when the actor was absent, so the call adds it instead.
		if (!selection.remove(object2D))
			selection.add(object2D);
	}

	public void clearSelection() {
		selection.clear();
	}
}
