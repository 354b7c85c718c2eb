/*
 * Undoable move of one object.
 */
package dressing.ui;

import com.badlogic.gdx.math.Vector3;

import melrorio.object3d.WorldObject;

public class MoveCommand extends ObjectCommand<Vector3> {

	public MoveCommand(String name, String label, Vector3 oldPosition, Vector3 newPosition, WorldObject target) {
		// Positions are copied here and again when applied, so neither the caller nor the object
		// shares the stored vectors.
		super(name, label, target, oldPosition.cpy(), newPosition.cpy());
	}

	@Override
	protected void set(WorldObject target, Vector3 position) {
		target.setRealWorldPosition(position.cpy());
	}
}
