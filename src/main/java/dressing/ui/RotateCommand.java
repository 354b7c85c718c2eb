/*
 * Undoable rotation of one object; the two angles are boxed as Float and set back through
 * setRotation.
 */
package dressing.ui;

import melrorio.object3d.WorldObject;

public class RotateCommand extends ObjectCommand<Float> {

	public RotateCommand(String name, String label, WorldObject target, float oldRotation, float newRotation) {
		super(name, label, target, oldRotation, newRotation);
	}

	@Override
	protected void set(WorldObject target, Float rotation) {
		target.setRotation(rotation);
	}
}
