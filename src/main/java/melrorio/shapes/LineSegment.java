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
		this.from = from.cpy();
		this.to = to.cpy();
	}

	public float getLength() {
		return from.dst(to);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		float pixel = DrawingHelper.getPixelSize(this);
		Vector2 tick = to.cpy().sub(from).nor().rotate90(1).scl(8 * pixel);
		DrawingHelper.drawLine(batch, from, to, 2 * pixel, Color.FOREST);
		DrawingHelper.drawLine(batch, from.cpy().sub(tick), from.cpy().add(tick), 2 * pixel, Color.FOREST);
		DrawingHelper.drawLine(batch, to.cpy().sub(tick), to.cpy().add(tick), 2 * pixel, Color.FOREST);
		Vector2 middle = from.cpy().add(to).scl(0.5f);
		DrawingHelper.getFont().setColor(Color.FOREST);
		DrawingHelper.getFont().getData().setScale(pixel);
		DrawingHelper.getFont().draw(batch, Math.round(getLength()) + " mm", middle.x, middle.y + 20 * pixel);
		DrawingHelper.getFont().getData().setScale(1);
		batch.setColor(Color.WHITE);
	}
}
