package melrorio.object3d;

import dressing.model.DesignObject3D;
import param.MechanicDesign;

/**
 * A parametric kitchen cabinet.
 */
public class KitchenElement extends WorldObject {
	private DesignObject3D designObject;
	private final MechanicDesign mechanicDesign = new MechanicDesign();

	public KitchenElement(String name) {
		super(name);
		// Parametric elements are typed DEFINED; every other WorldObject starts as MODELED.
		setType(ObjectType.DEFINED);
	}

	public DesignObject3D getDesignObject() {
		return designObject;
	}

	public void setDesignObject(DesignObject3D designObject) {
		this.designObject = designObject;
	}

	public MechanicDesign getMechanicDesign() {
		return mechanicDesign;
	}

	/**
	 * The extent along the current wall: a corner unit's depth is its alternate depth (w) when set.
	 */
	@Override
	public float getActiveWidth() {
		// An alternate depth of 0.001 or less counts as unset, so the inherited choice (the depth
		// when turned) applies.
		return activeWidth && getRealWorldDimension().w > 0.001f ? getRealWorldDimension().w : super.getActiveWidth();
	}

	/**
	 * The extent across the current wall.
	 */
	public float getActiveDepth() {
		// Turned, the width runs across the wall; otherwise the alternate depth is used when set,
		// else the depth.
		return activeWidth ? getRealWorldDimension().x
				: getRealWorldDimension().w > 0.001f ? getRealWorldDimension().w : getRealWorldDimension().z;
	}
}
