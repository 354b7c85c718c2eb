/*
 * Undoable resize of one object's four-part dimension.
 */
package dressing.ui;

import dressing.mathutils.Vector4;
import melrorio.object3d.WorldObject;

public class ScaleCommand extends ObjectCommand<Vector4> {

	public ScaleCommand(String name, String label, Vector4 oldDimension, Vector4 newDimension, WorldObject target) {
		super(name, label, target, oldDimension.cpy(), newDimension.cpy());
	}

	@Override
	protected void set(WorldObject target, Vector4 dimension) {
		// Writes into the object's existing dimension, so other references to that Vector4 see the
		// change.
		target.getRealWorldDimension().set(dimension);
	}
}
