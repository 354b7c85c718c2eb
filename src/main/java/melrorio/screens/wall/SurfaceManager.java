/*
 * Keeps the actors of one surface in a list with no duplicates, compared by identity. Each add
 * asks the controller to push the actor to a free place among its attached actors. update swaps in
 * another controller and rebuilds the list from that controller's attached actors.
 */
package melrorio.screens.wall;

import com.badlogic.gdx.utils.Array;

import melrorio.object3d.Object2D;

/**
 * The actors placed on the current surface; a dropped actor is moved to a free place.
 */
public class SurfaceManager {
	private SurfaceController controller;
	private final Array<Object2D> actors = new Array<>();

	public SurfaceManager(SurfaceController controller) {
		this.controller = controller;
	}

	public void addActor(Object2D object2D) {
		if (!actors.contains(object2D, true))
			actors.add(object2D);
		// This runs even when the actor was already listed, so adding an actor again also places
		// it again.
		controller.findPlaceByPushSelfX(object2D, controller.getAttachedActors());
	}

	public void removeActor(Object2D object2D) {
		actors.removeValue(object2D, true);
	}

	public void update(SurfaceController controller) {
		this.controller = controller;
		actors.clear();
		actors.addAll(controller.getAttachedActors());
	}

	public Array<Object2D> getActors() {
		return actors;
	}
}
