package dressing.ui;

import com.badlogic.gdx.math.Vector3;

import dressing.events.EventDriver;
import melrorio.object3d.WorldObject;
import melrorio.scenes.SceneEvent;

public class MoveCommand implements Command {
	private final String name;
	private final String label;
	private final Vector3 oldPosition;
	private final Vector3 newPosition;
	private final WorldObject target;

	public MoveCommand(String name, String label, Vector3 oldPosition, Vector3 newPosition, WorldObject target) {
		this.name = name;
		this.label = label;
		this.oldPosition = oldPosition.cpy();
		this.newPosition = newPosition.cpy();
		this.target = target;
	}

	private void apply(Vector3 position) {
		target.setRealWorldPosition(position.cpy());
		EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_CHANGED, target);
	}

	@Override
	public void undo() {
		apply(oldPosition);
	}

	@Override
	public void redo() {
		apply(newPosition);
	}
}
