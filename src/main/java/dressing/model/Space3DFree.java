package dressing.model;

import dressing.mathutils.Vector4;
import melrorio.object3d.KitchenElement;
import param.MechanicPublicParam;

/**
 * A parametric space: its element's dimension follows the global.* parameters (mm).
 */
public class Space3DFree extends Space3D {

	public Space3DFree(KitchenElement element, String designCaissonType) {
		super(element, designCaissonType);
	}

	/**
	 * Recomputes the element's dimension: global.l the width, global.h the height, global.p the
	 * depth, global.largeur the alternate depth.
	 */
	public void update() {
		// Changes the element's dimension vector in place.
		Vector4 dimension = getElement().getRealWorldDimension();
		dimension.x = read("global.l", dimension.x);
		dimension.y = read("global.h", dimension.y);
		dimension.z = read("global.p", dimension.z);
		dimension.w = read("global.largeur", dimension.w);
	}

	private float read(String name, float value) {
		MechanicPublicParam param = getElement().getMechanicDesign().getPublicParam(name);
		// Parameters hold mm as text: "600" gives 0.6. A missing parameter keeps the current
		// value; text that is not a number throws NumberFormatException.
		return param == null ? value : Float.parseFloat(param.getDefaultvalue()) / 1000f;
	}
}
