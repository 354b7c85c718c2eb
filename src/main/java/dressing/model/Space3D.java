package dressing.model;

import melrorio.object3d.KitchenElement;

/**
 * The space of a kitchen element.
 */
public class Space3D extends DesignObject3D {

	/**
	 * Fixed size: its dimension is whatever the file or the measures window sets.
	 */
	public Space3D(KitchenElement element, String designCaissonType) {
		super(element, designCaissonType);
	}
}
