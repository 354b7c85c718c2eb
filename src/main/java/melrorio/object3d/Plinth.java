/*
 * Wraps a PlinthObject as its 2D actor; geometryChanged asks the room controller to refresh this
 * actor.
 */
package melrorio.object3d;

import melrorio.screens.room.RoomController;

/**
 * The top view of a plinth.
 */
public class Plinth extends Object2D {

	public Plinth(PlinthObject plinth) {
		super(plinth);
	}

	public PlinthObject getPlinthObject() {
		return (PlinthObject) getWorldObject();
	}

	public void geometryChanged() {
		RoomController.getInstance().updateObject2D(this);
	}
}
