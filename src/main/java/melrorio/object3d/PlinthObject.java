package melrorio.object3d;

/**
 * A plinth (kick-board) under the base cabinets.
 */
public class PlinthObject extends WorldObject {

	public PlinthObject(String name) {
		super(name);
	}

	@Override
	public Object2D create2DObject() {
		// Plinths draw through their own actor type in the 2D views.
		return new Plinth(this);
	}
}
