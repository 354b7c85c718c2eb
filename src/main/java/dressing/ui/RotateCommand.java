package dressing.ui;

import dressing.events.EventDriver;
import melrorio.object3d.WorldObject;
import melrorio.scenes.SceneEvent;

public class RotateCommand implements Command {
	private final String name;
	private final String label;
	private final WorldObject target;
	private final float oldRotation;
	private final float newRotation;

	public RotateCommand(String name, String label, WorldObject target, float oldRotation, float newRotation) {
		this.name = name;
		this.label = label;
		this.target = target;
		this.oldRotation = oldRotation;
		this.newRotation = newRotation;
	}

	private void apply(float rotation) {
		target.setRotation(rotation);
		EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_CHANGED, target);
	}

	@Override
	public void undo() {
		apply(oldRotation);
	}

	@Override
	public void redo() {
		apply(newRotation);
	}
}
