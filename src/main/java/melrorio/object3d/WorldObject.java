package melrorio.object3d;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

import dressing.mathutils.Vector4;

/**
 * An object of the scene in world space (metres, Y up); its position is its centre, its rotation
 * about Y is in degrees.
 */
public class WorldObject {

	public enum ObjectType {
		/** parametric element */
		DEFINED,
		/** object made from a model */
		MODELED,
		/** object made from an outline */
		POLY
	}

	private String name;
	/**
	 * Subclasses change the default type; KitchenElement sets DEFINED.
	 */
	private ObjectType type = ObjectType.MODELED;
	private Vector3 realWorldPosition;
	/**
	 * The field is final and handed out live: edits through getRealWorldDimension change the
	 * object.
	 */
	private final Vector4 realWorldDimension = new Vector4();
	private float rotation;
	private boolean hidden;
	private boolean moveable = true;
	private boolean constraint;
	private boolean drawOuterQuotation;
	private boolean selected;
	private boolean requireRefrech;
	/** true when the depth, not the width, is laid along the current wall */
	public boolean activeWidth;
	private final Map<String, Object> properties = new HashMap<>();
	private final Model model = new Model();
	/**
	 * The box receives this object while it is still being constructed.
	 */
	private final ContainerBox containerBox = new ContainerBox(this);
	/** images of the top and front views; none: the colour alone */
	private String topImage;
	private String frontImage;
	/**
	 * This is an own copy of LIGHT_GRAY, so editing it leaves the shared constant unchanged.
	 */
	private Color color = new Color(Color.LIGHT_GRAY);
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public WorldObject(String name) {
		this.name = name;
	}

	public Object2D create2DObject() {
		return new Object2D(this);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ObjectType getType() {
		return type;
	}

	public void setType(ObjectType type) {
		this.type = type;
	}

	/**
	 * The live position: callers may write into it. null until the object is placed.
	 */
	public Vector3 getRealWorldPosition() {
		return realWorldPosition;
	}

	public void setRealWorldPosition(Vector3 realWorldPosition) {
		// The vector is stored as given, so the caller's vector becomes the live position.
		this.realWorldPosition = realWorldPosition;
	}

	/**
	 * The live dimension: x width, y height, z depth, w alternate depth.
	 */
	public Vector4 getRealWorldDimension() {
		return realWorldDimension;
	}

	/**
	 * A copy of the dimension, for undo snapshots.
	 */
	public Vector4 getObjectDimention() {
		return realWorldDimension.cpy();
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	/**
	 * The extent laid along the current wall.
	 */
	public float getActiveWidth() {
		// Example: width 600, depth 560; turned, the object spans 560 along the wall.
		return activeWidth ? realWorldDimension.z : realWorldDimension.x;
	}

	public void setActiveWidth(boolean activeWidth) {
		this.activeWidth = activeWidth;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isMoveable() {
		return moveable;
	}

	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}

	public boolean isConstraint() {
		return constraint;
	}

	public void setConstraint(boolean constraint) {
		this.constraint = constraint;
	}

	public boolean isDrawOuterQuotation() {
		return drawOuterQuotation;
	}

	public void setDrawOuterQuotation(boolean drawOuterQuotation) {
		this.drawOuterQuotation = drawOuterQuotation;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setRequireRefrech(boolean requireRefrech) {
		this.requireRefrech = requireRefrech;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public Model getModel() {
		return model;
	}

	public ContainerBox getContainerBox() {
		return containerBox;
	}

	public String getTopImage() {
		return topImage;
	}

	public void setTopImage(String topImage) {
		this.topImage = topImage;
	}

	public String getFrontImage() {
		return frontImage;
	}

	public void setFrontImage(String frontImage) {
		this.frontImage = frontImage;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		// The colour is stored as given, not copied, unlike the default.
		this.color = color;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// Listeners get no event when old and new are equal and non-null.
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	@Override
	public String toString() {
		// Shows the name, which may be null.
		return name;
	}
}
