package melrorio.quotation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

import dressing.mathutils.Edge;
import melrorio.assets.DrawingHelper;

/**
 * A dimension line along a side, drawn beside it (out of the object) with its length in mm.
 */
public class Quotation {
	/**
	 * The line sits 150 stage units (15 cm) out from the side.
	 */
	private static final float OFFSET = 150f;
	private final Vector2 start;
	private final Vector2 end;

	public Quotation(Edge side) {
		Vector2 shift = side.getNormal().scl(OFFSET);
		start = side.getV0().cpy().add(shift);
		end = side.getV1().cpy().add(shift);
	}

	public Vector2 getStart() {
		return start;
	}

	public Vector2 getEnd() {
		return end;
	}

	public float getLength() {
		return start.dst(end);
	}

	/**
	 * Draws in the batch's projection: lines, ticks and text keep their size in pixels at any zoom.
	 */
	public void draw(Batch batch) {
		// An orthographic M00 is 2 over the view width, so this gives stage units per pixel.
		// Example: 4000 units on 800 pixels gives 5.
		float pixel = 2f / (batch.getProjectionMatrix().val[Matrix4.M00] * Gdx.graphics.getWidth());
		// The label is the length in whole stage units (mm).
		DrawingHelper.drawDimension(batch, start, end, pixel, Color.BLUE, String.valueOf(Math.round(getLength())));
	}
}
