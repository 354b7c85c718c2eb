package dressing.ui;

import dressing.events.EventDriver;
import dressing.mathutils.Vector4;
import melrorio.object3d.WorldObject;
import melrorio.scenes.SceneEvent;

public class ScaleCommand implements Command {
	private final String name;
	private final String label;
	private final Vector4 oldDimension;
	private final Vector4 newDimension;
	private final WorldObject target;

	public ScaleCommand(String name, String label, Vector4 oldDimension, Vector4 newDimension, WorldObject target) {
		this.name = name;
		this.label = label;
		this.oldDimension = oldDimension.cpy();
		this.newDimension = newDimension.cpy();
		this.target = target;
	}

	private void apply(Vector4 dimension) {
		target.getRealWorldDimension().set(dimension);
		EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_CHANGED, target);
	}

	@Override
	public void undo() {
		apply(oldDimension);
	}

	@Override
	public void redo() {
		apply(newDimension);
	}
}
