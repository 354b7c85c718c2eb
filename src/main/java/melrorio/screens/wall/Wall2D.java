/*
 * Draws a wall seen from above, with its shape taken from the wall's sides. When the sides hold
 * exactly two arcs, the wall is treated as curved: it is drawn as a band between 16-point versions
 * of both arcs and hit-tested by distance to them. Otherwise the start vertex of each edge forms a
 * polygon, which is filled, outlined and used for hits. Only straight sides produce quotations.
 */
package melrorio.screens.wall;

import java.util.ArrayList;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import dressing.mathutils.Edge;
import geometry.Arc;
import geometry.CompoundShape;
import geometry.Polygon;
import geometry.Shape;
import melrorio.assets.DrawingHelper;
import melrorio.object3d.Object2D;
import melrorio.object3d.Wall;
import melrorio.quotation.Quotation;
import melrorio.screens.room.RoomController;

/**
 * The top view of a wall: its outline filled, its sides (edges and arcs) for snapping.
 */
public class Wall2D extends Object2D {

	public Wall2D(Wall wall) {
		super(wall);
	}

	public ArrayList<Shape> getSides() {
		return ((Wall) getWorldObject()).getSides();
	}

	public CompoundShape getGeometry() {
		return ((Wall) getWorldObject()).getGeometry();
	}

	/**
	 * Only the wall itself is hit, not its bounds.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// The bounds test runs first; the finer shape test runs only for points already inside the
		// actor's box.
		Actor hit = super.hit(x, y, touchable);
		if (hit == null)
			return null;
		// The point is moved into parent coordinates, the space the sides are compared in.
		Vector2 point = localToParentCoordinates(new Vector2(x, y));
		ArrayList<Arc> arcs = new ArrayList<>();
		Polygon outline = new Polygon();
		for (Shape side : getSides()) {
			// Every side that is not an Arc is cast to Edge, so the sides must be only Arcs and
			// Edges.
			if (side instanceof Arc)
				arcs.add((Arc) side);
			else
				outline.getVertices().add(((Edge) side).getV0());
		}
		if (arcs.size() == 2)
			return arcs.get(0).distanceTo(point) + arcs.get(1).distanceTo(point) <= Math.abs(arcs.get(0).getRadius() - arcs.get(1).getRadius()) + 1f ? hit : null;
		return outline.contains(point) ? hit : null;
	}

	public void geometryChanged() {
		RoomController.getInstance().updateObject2D(this);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (getWorldObject().isHidden())
			return;
		Color color = getWorldObject().isSelected() ? Color.ORANGE : getWorldObject().getColor();
		ArrayList<Arc> arcs = new ArrayList<>();
		ArrayList<Vector2> outline = new ArrayList<>();
		for (Shape side : getSides()) {
			if (side instanceof Arc)
				arcs.add((Arc) side);
			else
				outline.add(((Edge) side).getV0());
		}
		if (arcs.size() == 2) {
			// Each arc is sampled as 16 points.
			Vector2[] outer = arcs.get(0).getPoints(16), inner = arcs.get(1).getPoints(16);
			outline.clear();
			for (Vector2 point : outer)
				outline.add(point);
			// The inner points are added in reverse, so the outline runs out along the outer arc
			// and back along the inner one as one closed loop.
			for (int i = inner.length - 1; i >= 0; i--)
				outline.add(inner[i]);
			DrawingHelper.fillBand(batch, outer, inner, color);
		} else {
			DrawingHelper.fillPolygon(batch, outline, color);
		}
		// The modulo closes the outline: the last point is joined back to the first.
		for (int i = 0; i < outline.size(); i++)
			DrawingHelper.drawLine(batch, outline.get(i), outline.get((i + 1) % outline.size()), 2 * DrawingHelper.getPixelSize(this), Color.BLACK);
		batch.setColor(Color.WHITE);
	}

	/**
	 * One quotation a straight side.
	 */
	@Override
	public ArrayList<Quotation> getQuotations() {
		ArrayList<Quotation> quotations = new ArrayList<>();
		// Arcs are skipped, so a curved wall's two arcs produce no quotation.
		for (Shape side : getSides())
			if (side instanceof Edge)
				quotations.add(new Quotation((Edge) side));
		return quotations;
	}
}
