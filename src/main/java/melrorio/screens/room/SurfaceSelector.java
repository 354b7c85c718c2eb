/*
 * Lets the user pick a wall side, as a singleton actor. Its listener tracks the pointer, and draw
 * highlights the straight side nearest to it. A left click calls select, which has RoomController
 * find the surface, attaches the nearest wall, removes this actor and opens a SurfaceScreen for
 * that surface.
 */
package melrorio.screens.room;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import dressing.mathutils.Edge;
import geometry.Shape;
import melrorio.assets.DrawingHelper;
import melrorio.object3d.Wall;
import melrorio.scenes.Scene;
import melrorio.screens.wall.SurfaceScreen;
import melrorio.screens.wall.Wall2D;

/**
 * Picks a wall side in the room view: the side under the pointer is shown, a click opens its wall
 * view, Escape gives up.
 */
public class SurfaceSelector extends Actor {
	private static SurfaceSelector instance;
	private final Vector2 pointer = new Vector2();

	private SurfaceSelector() {
		addListener(new InputListener() {
			@Override
			public boolean mouseMoved(InputEvent event, float x, float y) {
				// Returning false lets other listeners see the move too.
				pointer.set(event.getStageX(), event.getStageY());
				return false;
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointerIndex, int button) {
				if (button != Input.Buttons.LEFT)
					return false;
				pointer.set(event.getStageX(), event.getStageY());
				select(pointer);
				return true;
			}

			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode != Input.Keys.ESCAPE)
					return false;
				remove();
				return true;
			}
		});
	}

	public static SurfaceSelector getInstance() {
		if (instance == null)
			instance = new SurfaceSelector();
		return instance;
	}

	/**
	 * Selects the side nearest the point and opens its wall view.
	 */
	public void select(Vector2 point) {
		RoomController controller = RoomController.getInstance();
		// Cleared first, so a surface from an earlier pick cannot pass the null check when
		// selectSurface finds none.
		controller.setSelectedSurface(null);
		controller.selectSurface(point);
		if (controller.getSelectedSurface() == null)
			return;
		Wall2D wall = null;
		float distance = Float.MAX_VALUE;
		// Searches every side, arcs included, unlike the hover highlight. With sides at 12 and 40
		// units, the wall owning the side at 12 wins.
		for (Wall2D wallX : controller.getWalls())
			for (Shape side : wallX.getSides())
				if (side.distanceTo(point) < distance) {
					distance = side.distanceTo(point);
					wall = wallX;
				}
		controller.getSelectedSurface().setWall((Wall) wall.getWorldObject());
		// Leaves the stage before the screen changes.
		remove();
		Scene.game.setScreen(new SurfaceScreen(controller.getSelectedSurface()));
	}

	/**
	 * The straight side under the pointer, within 5 cm, or null.
	 */
	private Edge getHoveredSide() {
		Edge hovered = null;
		for (Wall2D wall : RoomController.getInstance().getWalls())
			for (Shape side : wall.getSides())
				if (side instanceof Edge && side.distanceTo(pointer) < 50f
						&& (hovered == null || side.distanceTo(pointer) < hovered.distanceTo(pointer)))
					hovered = (Edge) side;
		return hovered;
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Claims any point while on a stage, so its listener gets presses anywhere, not only
		// inside its bounds.
		return getStage() != null ? this : null;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Edge side = getHoveredSide();
		if (side != null)
			DrawingHelper.drawLine(batch, side.getV0(), side.getV1(), 30, Color.ORANGE);
		// Resets the batch tint for whatever is drawn after this actor.
		batch.setColor(Color.WHITE);
	}
}
