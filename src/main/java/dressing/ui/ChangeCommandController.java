/*
 * Undo pops the newest command, runs its undo and pushes it onto the redo stack; redo does the
 * reverse. Both return false when their stack is empty.
 */
package dressing.ui;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Undo and redo stacks of one view.
 */
public class ChangeCommandController {
	private final Deque<Command> undoStack = new ArrayDeque<>();
	private final Deque<Command> redoStack = new ArrayDeque<>();

	public void addCommand(Command command) {
		undoStack.push(command);
		// Recording a new change makes the old redo history unreachable.
		redoStack.clear();
	}

	public boolean undo() {
		if (undoStack.isEmpty())
			return false;
		Command command = undoStack.pop();
		command.undo();
		redoStack.push(command);
		return true;
	}

	public boolean redo() {
		if (redoStack.isEmpty())
			return false;
		Command command = redoStack.pop();
		command.redo();
		undoStack.push(command);
		return true;
	}
}
