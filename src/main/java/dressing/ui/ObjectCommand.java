package dressing.ui;

import dressing.events.EventDriver;
import melrorio.object3d.WorldObject;
import melrorio.scenes.SceneEvent;

/**
 * A change of one value of an object: taken back or made again, the value is set and the views
 * are told.
 */
public abstract class ObjectCommand<V> implements Command {
	private final String name;
	private final String label;
	private final WorldObject target;
	private final V oldValue;
	private final V newValue;

	protected ObjectCommand(String name, String label, WorldObject target, V oldValue, V newValue) {
		this.name = name;
		this.label = label;
		this.target = target;
		// Values are kept as given; subclasses copy mutable ones before passing them.
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	protected abstract void set(WorldObject target, V value);

	private void apply(V value) {
		set(target, value);
		// Sent after the value is set, so handlers see the new value on both undo and redo.
		EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_CHANGED, target);
	}

	@Override
	public void undo() {
		apply(oldValue);
	}

	@Override
	public void redo() {
		apply(newValue);
	}
}
