/*
 * Draws, for one target actor, two red lines from the target's middle: one across to x = 0 and one
 * down to y = 0, each labelled with the rounded distance. One shared instance is created lazily
 * and made untouchable, so it never takes input meant for actors under it. Callers set the target,
 * and draw does nothing while the target is null or on no stage.
 */
package melrorio.screens.wall;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import melrorio.assets.DrawingHelper;
import melrorio.object3d.Object2D;

/**
 * The wall view's overlay: the dragged actor's distances (mm) to the wall's start and to the
 * floor. The UI camera follows the scene's, so it draws in stage units.
 */
public class OnSurfacePositioner extends Actor {
	/**
	 * Shared instance returned by every call to getPositioner.
	 */
	private static OnSurfacePositioner positioner;
	private Object2D target;

	private OnSurfacePositioner() {
		setTouchable(Touchable.disabled);
	}

	public static OnSurfacePositioner getPositioner() {
		if (positioner == null)
			positioner = new OnSurfacePositioner();
		return positioner;
	}

	public void setTarget(Object2D target) {
		this.target = target;
	}

	public Object2D getTarget() {
		return target;
	}

	public int getDistanceToStart() {
		// The distance to the start is the target's left edge, rounded to a whole unit: x = 1249.6
		// gives 1250. A null target makes this throw NullPointerException.
		return Math.round(target.getX());
	}

	public int getDistanceToFloor() {
		return Math.round(target.getY());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (target == null || target.getStage() == null)
			return;
		// The 2-unit line width, the text offsets and the font scale are all multiplied by this
		// factor from DrawingHelper.
		float zoom = DrawingHelper.getPixelSize(this);
		float middleY = target.getY() + target.getHeight() / 2f;
		float middleX = target.getX() + target.getWidth() / 2f;
		DrawingHelper.drawLine(batch, new Vector2(0, middleY), new Vector2(target.getX(), middleY), 2 * zoom, Color.RED);
		DrawingHelper.drawLine(batch, new Vector2(middleX, 0), new Vector2(middleX, target.getY()), 2 * zoom, Color.RED);
		DrawingHelper.getFont().setColor(Color.RED);
		// The font is shared, so its scale is set only for these two labels and put back to 1
		// afterwards.
		DrawingHelper.getFont().getData().setScale(zoom);
		// Each label sits halfway along its line. The start label is at x/2, 20 scaled units above
		// the horizontal line. The floor label is at y/2, 5 scaled units right of the vertical
		// line.
		DrawingHelper.getFont().draw(batch, getDistanceToStart() + " mm", target.getX() / 2f, middleY + 20 * zoom);
		DrawingHelper.getFont().draw(batch, getDistanceToFloor() + " mm", middleX + 5 * zoom, target.getY() / 2f);
		DrawingHelper.getFont().getData().setScale(1);
		// Resets the batch tint to white for whatever draws next.
		batch.setColor(Color.WHITE);
	}
}
