package melrorio.shapes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import melrorio.assets.DrawingHelper;

/**
 * The actor of a measure: a line between two points with its length in mm.
 */
public class LineSegment extends Actor {
	protected final Vector2 from;
	protected final Vector2 to;

	public LineSegment(Vector2 from, Vector2 to) {
		// Copied, so the measure keeps its points if the caller reuses its vectors.
		this.from = from.cpy();
		this.to = to.cpy();
	}

	public float getLength() {
		return from.dst(to);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The label is the length rounded to whole mm: 999.5 shows "1000 mm".
		DrawingHelper.drawDimension(batch, from, to, DrawingHelper.getPixelSize(this), Color.FOREST, Math.round(getLength()) + " mm");
	}
}
