/*
 * Draws a red arrow: a shaft from tail to head, then two barbs leaving the head. Both points are
 * copied in the constructor, so later changes to the caller's vectors do not move the arrow.
 */
package melrorio.shapes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import melrorio.assets.DrawingHelper;

/**
 * The actor of an arrow, from its tail to its head.
 */
public class FlecheSegment extends Actor {
	private final Vector2 from;
	private final Vector2 to;

	public FlecheSegment(Vector2 from, Vector2 to) {
		this.from = from.cpy();
		this.to = to.cpy();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		float pixel = DrawingHelper.getPixelSize(this);
		// back points from the head toward the tail and is 15 scaled units long. Turned by +25 and
		// then by -25 degrees and added to the head, it gives the tips of the two barbs.
		Vector2 back = from.cpy().sub(to).nor().scl(15 * pixel);
		DrawingHelper.drawLine(batch, from, to, 2 * pixel, Color.RED);
		DrawingHelper.drawLine(batch, to, to.cpy().add(back.cpy().rotate(25)), 2 * pixel, Color.RED);
		DrawingHelper.drawLine(batch, to, to.cpy().add(back.cpy().rotate(-25)), 2 * pixel, Color.RED);
		batch.setColor(Color.WHITE);
	}
}
