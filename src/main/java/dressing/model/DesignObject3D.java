package dressing.model;

import melrorio.object3d.KitchenElement;

/**
 * The design of a kitchen element: its caisson type, e.g. "BAS", "BAS_COINS_L".
 */
public class DesignObject3D {
	private final KitchenElement element;
	/**
	 * Kept as given; project entries without a caisson type get "BAS".
	 */
	private final String designCaissonType;

	public DesignObject3D(KitchenElement element, String designCaissonType) {
		this.element = element;
		this.designCaissonType = designCaissonType;
	}

	public KitchenElement getElement() {
		return element;
	}

	public String getDesignCaissonType() {
		return designCaissonType;
	}
}
