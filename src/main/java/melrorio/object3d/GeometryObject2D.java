/*
 * Draws a geometry object in the top view as its filled outline plus a white hole. Both are
 * rebuilt from the object's geometry on every draw. Hit tests and the contains check use the
 * outline's current stage vertices instead of the actor's bounds.
 */
package melrorio.object3d;

import java.util.ArrayList;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import geometry.Polygon;
import geometry.Shape;
import melrorio.assets.DrawingHelper;
import melrorio.screens.room.RoomController;

/**
 * The top view of a geometry object (a worktop): its outline, and the hole cut in it.
 */
public class GeometryObject2D extends Object2D {
	private ArrayList<Vector2> outline = new ArrayList<>();
	private ArrayList<Vector2> hole = new ArrayList<>();

	public GeometryObject2D(GeometryObject geometryObject) {
		super(geometryObject);
	}

	public GeometryObject getGeometryObject() {
		return (GeometryObject) getWorldObject();
	}

	/**
	 * true when every corner of the other actor lies inside the outline.
	 */
	public boolean contains(Object2D other) {
		Polygon polygon = new Polygon();
		polygon.setVertices(getGeometryObject().getStageVertices());
		// An outline with fewer than three vertices contains nothing.
		if (polygon.getVertices().size() < 3)
			return false;
		for (Vector2 corner : other.getRotatedVertices())
			if (!polygon.contains(corner))
				return false;
		return true;
	}

	/**
	 * Recomputes the outline and the hole to draw.
	 */
	public void calculateVerticesData() {
		outline = getGeometryObject().getStageVertices();
		// Joins the vertices of every polygon in the extrusion into a single hole list;
		// getExtrusion creates an empty extrusion when none exists.
		hole = new ArrayList<>();
		for (Shape node : getGeometryObject().getGeometry().getExtrusion().getNodes())
			if (node instanceof Polygon)
				hole.addAll(((Polygon) node).getVertices());
	}

	/**
	 * Only the outline is hit, not its bounds.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor hit = super.hit(x, y, touchable);
		Polygon polygon = new Polygon();
		polygon.setVertices(getGeometryObject().getStageVertices());
		// Keeps the bounds result when nothing is hit or there is no real outline.
		if (hit == null || polygon.getVertices().size() < 3)
			return hit;
		return polygon.contains(localToParentCoordinates(new Vector2(x, y))) ? hit : null;
	}

	public void geometryChanged() {
		// Updates the actor through the controller before recomputing the drawing data.
		RoomController.getInstance().updateObject2D(this);
		calculateVerticesData();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (getWorldObject().isHidden())
			return;
		calculateVerticesData();
		// Without a real outline, falls back to the default drawing.
		if (outline.size() < 3) {
			super.draw(batch, parentAlpha);
			return;
		}
		DrawingHelper.fillPolygon(batch, outline, getWorldObject().getColor());
		// The edge turns orange while the object is selected.
		Color line = getWorldObject().isSelected() ? Color.ORANGE : Color.DARK_GRAY;
		for (int i = 0; i < outline.size(); i++)
			DrawingHelper.drawLine(batch, outline.get(i), outline.get((i + 1) % outline.size()), 2 * DrawingHelper.getPixelSize(this), line);
		// The hole is drawn only when it has at least three points.
		if (hole.size() > 2) {
			DrawingHelper.fillPolygon(batch, hole, Color.WHITE);
			for (int i = 0; i < hole.size(); i++)
				DrawingHelper.drawLine(batch, hole.get(i), hole.get((i + 1) % hole.size()), 2 * DrawingHelper.getPixelSize(this), Color.BLACK);
		}
		batch.setColor(Color.WHITE);
	}
}
