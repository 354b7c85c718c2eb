package melrorio.object3d;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;

import dressing.mathutils.Edge;
import dressing.mathutils.Vector4;
import melrorio.Commun.AbstractScreen;
import melrorio.assets.DrawingHelper;
import melrorio.quotation.Quotation;
import melrorio.scenes.Scene;

/**
 * The 2D actor of a WorldObject: its top view in the room view, its front view in a wall view.
 * Moving the actor writes its place back to the object through the current screen's controller.
 */
public class Object2D extends Actor {
	private final WorldObject worldObject;
	private boolean topView = true;
	private Texture topTexture;
	private Texture frontTexture;
	/** offset from the wall face in the wall view, metres */
	private float z;
	private ArrayList<Vector2> rotatedVertices = new ArrayList<>();
	private ArrayList<Edge> edges;
	private float oldRotation;
	private Vector3 oldPosition;
	private Vector4 oldDimention;
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public Object2D(WorldObject worldObject) {
		this.worldObject = worldObject;
		// Each actor gets its own event processor once, at construction.
		addListener(new Object2DEventProcessor(this));
	}

	public WorldObject getWorldObject() {
		return worldObject;
	}

	public void setTopView(boolean topView) {
		this.topView = topView;
	}

	/**
	 * Loads the images of both views; throws when an image cannot be loaded.
	 */
	public void adjustTextureAndColors() {
		topTexture = worldObject.getTopImage() == null ? null : DrawingHelper.getTexture(worldObject.getTopImage());
		// Without a front image the wall view falls back to the top texture, which may itself be
		// null.
		frontTexture = worldObject.getFrontImage() == null ? topTexture : DrawingHelper.getTexture(worldObject.getFrontImage());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (worldObject.isHidden())
			return;
		Color color = worldObject.getColor();
		// The colour, faded by the parent's alpha, fills the shape first. The image then goes over
		// it at 60% opacity.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(DrawingHelper.getWhiteRegion(), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), 1, 1, getRotation());
		Texture texture = topView ? topTexture : frontTexture;
		if (texture != null) {
			batch.setColor(1, 1, 1, 0.6f * parentAlpha);
			batch.draw(texture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), 1, 1, getRotation(), 0, 0,
					texture.getWidth(), texture.getHeight(), false, false);
		}
		// The outline is 3 pixels wide when selected and 1 otherwise, scaled by one pixel's size.
		float pixel = DrawingHelper.getPixelSize(this);
		drawOutline(batch, worldObject.isSelected() ? Color.ORANGE : Color.DARK_GRAY, (worldObject.isSelected() ? 3 : 1) * pixel);
		// Reset the tint so later draws in the batch are not coloured.
		batch.setColor(Color.WHITE);
	}

	protected void drawOutline(Batch batch, Color color, float width) {
		ArrayList<Vector2> vertices = getLocalStageVertices();
		for (int i = 0; i < vertices.size(); i++)
			DrawingHelper.drawLine(batch, vertices.get(i), vertices.get((i + 1) % vertices.size()), width, color);
	}

	/**
	 * The corners as drawn now, in the coordinates of the actor's parent.
	 */
	private ArrayList<Vector2> getLocalStageVertices() {
		ArrayList<Vector2> vertices = new ArrayList<>();
		// The local corners, counter clockwise in a Y-up stage.
		float[][] corners = { { 0, 0 }, { getWidth(), 0 }, { getWidth(), getHeight() }, { 0, getHeight() } };
		for (float[] corner : corners)
			vertices.add(new Vector2(corner[0] - getOriginX(), corner[1] - getOriginY()).rotate(getRotation())
					.add(getX() + getOriginX(), getY() + getOriginY()));
		return vertices;
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Hidden objects are not hit either, so clicks reach what lies beneath them.
		if (worldObject.isHidden())
			return null;
		return super.hit(x, y, touchable);
	}

	/**
	 * Writes the new place back through the current screen's controller.
	 */
	@Override
	public void positionChanged() {
		// Any move drops the cached sides; getEdges rebuilds them when next asked.
		edges = null;
		// Outside a running screen that has a controller, the place stays on the actor only.
		if (Scene.game != null && Scene.game.getScreen() instanceof AbstractScreen
				&& ((AbstractScreen) Scene.game.getScreen()).getController() != null)
			((AbstractScreen) Scene.game.getScreen()).getController().updateWorldObject(this);
	}

	@Override
	protected void rotationChanged() {
		edges = null;
	}

	@Override
	protected void sizeChanged() {
		edges = null;
	}

	public void setPosition(float x, float y, float z) {
		// z is stored first so that the write-back fired by setPosition sees it. libGDX fires no
		// positionChanged when x and y are unchanged.
		this.z = z;
		setPosition(x, y);
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}

	/**
	 * Squares the rotation to the nearest quarter turn.
	 */
	public void adjustRotation() {
		// Rounds to a multiple of 90. Example: 134° gives 90°, 315° gives 0°. Java's % keeps the
		// sign, so -100° gives -90°.
		float rotation = Math.round(getRotation() / 90f) * 90f % 360;
		setRotation(rotation);
		worldObject.setRotation(rotation);
		// Changing the rotation does not fire positionChanged, so it is called here to write the
		// new rotation back.
		positionChanged();
	}

	/**
	 * Puts the actor on the 1 cm grid.
	 */
	public void adjustPosition() {
		// Ten stage units are 1 cm. Example: 1236 becomes 1240.
		setPosition(Math.round(getX() / 10f) * 10f, Math.round(getY() / 10f) * 10f);
		// This writes back even when the actor was already on the grid and setPosition fired
		// nothing.
		positionChanged();
	}

	public void calculateRotatedVertices() {
		rotatedVertices = getLocalStageVertices();
	}

	/**
	 * The corners where the actor stands now, counter clockwise.
	 */
	public ArrayList<Vector2> getRotatedVertices() {
		// The corners are recomputed on every call, so they follow the current place.
		calculateRotatedVertices();
		return rotatedVertices;
	}

	/**
	 * The sides, counter clockwise: each normal points out of the object.
	 */
	public ArrayList<Edge> calculateEdges() {
		// The sides are built fresh each call, unlike the cache behind getEdges.
		ArrayList<Edge> result = new ArrayList<>();
		ArrayList<Vector2> vertices = getRotatedVertices();
		for (int i = 0; i < vertices.size(); i++)
			result.add(new Edge(vertices.get(i), vertices.get((i + 1) % vertices.size())));
		return result;
	}

	public void calculateSurroundingEdges() {
		edges = calculateEdges();
	}

	public ArrayList<Edge> getEdges() {
		// Position, rotation and size changes clear this cache.
		if (edges == null)
			calculateSurroundingEdges();
		return edges;
	}

	/**
	 * The corners and the middles of the sides.
	 */
	public ArrayList<Vector2> calculateAttachmentPosition() {
		// The four corners come first, then the four side middles in the same order.
		ArrayList<Vector2> points = new ArrayList<>(getRotatedVertices());
		for (Edge edge : calculateEdges())
			points.add(edge.getMiddle());
		return points;
	}

	/**
	 * The rotation centre in stage units.
	 */
	public Vector2 getAbsoluteOrigin() {
		return localToStageCoordinates(new Vector2(getOriginX(), getOriginY()));
	}

	/**
	 * The width then the depth, each along its side, offset out of the object.
	 */
	public ArrayList<Quotation> getQuotations() {
		ArrayList<Quotation> quotations = new ArrayList<>();
		ArrayList<Edge> sides = calculateEdges();
		// Side 0 runs along the width from the first corner, side 1 along the height.
		quotations.add(new Quotation(sides.get(0)));
		quotations.add(new Quotation(sides.get(1)));
		return quotations;
	}

	public float getOldRotation() {
		return oldRotation;
	}

	public void setOldRotation(float oldRotation) {
		this.oldRotation = oldRotation;
	}

	public Vector3 getOldPosition() {
		return oldPosition;
	}

	public void setOldPosition(Vector3 oldPosition) {
		// The snapshot is copied so later edits to the caller's vector leave the stored one
		// unchanged.
		this.oldPosition = oldPosition == null ? null : oldPosition.cpy();
	}

	public Vector4 getOldDimention() {
		return oldDimention;
	}

	public void setOldDimention(Vector4 oldDimention) {
		this.oldDimention = oldDimention == null ? null : oldDimention.cpy();
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	public void dispose() {
		clearActions();
	}

	public void delete() {
		// The actor leaves the stage before its actions are cleared.
		remove();
		dispose();
	}
}
