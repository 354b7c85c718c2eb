/*
 * A world object with only a name, adding no behaviour.
 */
package melrorio.fabs3d;

import melrorio.object3d.WorldObject;

/**
 * A wood covering.
 */
public class WoodCovering extends WorldObject {

	public WoodCovering(String name) {
		super(name);
	}
}
