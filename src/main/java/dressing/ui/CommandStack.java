/*
 * Groups commands into one undoable step; the given list is stored and extended by addCommand, not
 * copied.
 */
package dressing.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Several commands taken back and made again as one: undone in reverse order.
 */
public class CommandStack implements Command {
	private final String name;
	private final String label;
	private final List<Command> stack;

	public CommandStack(String name, String label, List<Command> stack) {
		this.name = name;
		this.label = label;
		this.stack = stack;
	}

	public List<Command> getStack() {
		return stack;
	}

	public void addCommand(Command command) {
		stack.add(command);
	}

	@Override
	public void undo() {
		for (int i = stack.size() - 1; i >= 0; i--)
			stack.get(i).undo();
	}

	@Override
	public void redo() {
		// Redo loops over a copy, so a command that changes this list while redoing does not
		// disturb the loop.
		for (Command command : new ArrayList<>(stack))
			command.redo();
	}
}
