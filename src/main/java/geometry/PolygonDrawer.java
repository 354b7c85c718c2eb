/*
 * A single shared actor that draws or edits outlines on the room view. Its input listener either
 * collects grid-snapped points or drags the handles of an edited object's outline. finish turns
 * the points into a GeometryObject, into walls, or into a new outline for the edited object
 * through RoomController. begin or edit must come first, and stop clears the state and removes the
 * actor from its stage.
 */
package geometry;

import java.util.ArrayList;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import dressing.events.EventDriver;
import dressing.model.ProjectManager;
import melrorio.Commun.Preferences;
import melrorio.assets.DrawingHelper;
import melrorio.object3d.GeometryObject;
import melrorio.object3d.Object2D;
import melrorio.object3d.Wall;
import melrorio.object3d.WorldObject;
import melrorio.scenes.SceneEvent;
import melrorio.screens.room.RoomController;

/**
 * Draws an outline on the room view, point by point on the 1 cm grid (Backspace takes the last
 * back, Enter finishes, Escape cancels), or edits an object's outline by dragging its points.
 */
public class PolygonDrawer extends Actor {
	/**
	 * Snap step in stage units, used by snap.
	 */
	private static final float GRID = 10f;
	private static final float WALL_THICKNESS = 200f;
	private static PolygonDrawer instance;
	private final ArrayList<Vector2> points = new ArrayList<>();
	/**
	 * Last snapped pointer position, used only for the grey preview lines.
	 */
	private final Vector2 hover = new Vector2();
	private Matrix4 transform = new Matrix4();
	private boolean closed;
	private GeometryObject edited;
	/**
	 * Index of the point being dragged, or -1 when none is.
	 */
	private int dragged = -1;

	private PolygonDrawer() {
		addListener(new InputListener() {
			@Override
			public boolean mouseMoved(InputEvent event, float x, float y) {
				hover.set(snap(event.getStageX()), snap(event.getStageY()));
				return false;
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Returning true on a left press makes this actor receive the following drag and
				// release events.
				if (button != Input.Buttons.LEFT)
					return false;
				Vector2 point = new Vector2(snap(event.getStageX()), snap(event.getStageY()));
				// Handles are searched at the raw, unsnapped pointer position.
				if (edited != null)
					dragged = getHandle(new Vector2(event.getStageX(), event.getStageY()));
				else
					points.add(point);
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if (dragged >= 0)
					points.get(dragged).set(snap(event.getStageX()), snap(event.getStageY()));
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				dragged = -1;
			}

			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (getStage() == null)
					return false;
				// Backspace only undoes points while drawing, never while editing; any other
				// unhandled key returns false so it keeps propagating.
				if (keycode == Input.Keys.BACKSPACE && edited == null && !points.isEmpty())
					points.remove(points.size() - 1);
				else if (keycode == Input.Keys.ENTER)
					finish();
				else if (keycode == Input.Keys.ESCAPE)
					cancel();
				else
					return false;
				return true;
			}
		});
	}

	public static PolygonDrawer getInstance() {
		if (instance == null)
			instance = new PolygonDrawer();
		return instance;
	}

	public void setTransform(Matrix4 transform) {
		this.transform = transform;
	}

	public ArrayList<Vector2> getPoints() {
		return points;
	}

	/**
	 * Starts a new drawing: closed, an outline; open, a line of walls.
	 */
	public void begin(boolean closed) {
		this.closed = closed;
		edited = null;
		points.clear();
	}

	/**
	 * Shows the object's outline points as handles to drag; an object without outline points is
	 * refused and the drawer is put away.
	 */
	public void edit(GeometryObject geometryObject) {
		// The points are fresh copies made by toStage, so dragging them leaves the object
		// untouched until finish.
		ArrayList<Vector2> vertices = geometryObject.getStageVertices();
		if (vertices.isEmpty()) {
			stop();
			throw new IllegalArgumentException("no outline points to edit");
		}
		edited = geometryObject;
		closed = true;
		points.clear();
		points.addAll(vertices);
		// Takes keyboard focus so that Enter and Escape reach the listener.
		if (getStage() != null)
			getStage().setKeyboardFocus(this);
	}

	private static float snap(float value) {
		// Rounds to the nearest multiple of GRID; for example, 1234 gives 1230 and 1235 gives
		// 1240.
		return Math.round(value / GRID) * GRID;
	}

	private float zoom() {
		return DrawingHelper.getPixelSize(this);
	}

	private int getHandle(Vector2 point) {
		for (int i = 0; i < points.size(); i++)
			if (points.get(i).dst(point) < 10 * zoom())
				return i;
		return -1;
	}

	/**
	 * Enter: applies the edited outline, or adds the drawn outline or walls to the scene.
	 */
	public void finish() {
		RoomController controller = RoomController.getInstance();
		if (edited != null) {
			GeometryObject object = edited;
			// Keeps the object's bottom: position y 0.9 and height 0.04 give a bottom of 0.88.
			// Fewer than three points leave the outline as it was.
			float height = object.getRealWorldDimension().y;
			if (points.size() > 2)
				object.setOutline(points, object.getRealWorldPosition().y - height / 2f, height);
			stop();
			Object2D actor = controller.getObject(object);
			if (actor != null)
				actor.setVisible(true);
			EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_CHANGED, object);
			return;
		}
		// A closed drawing with two points or fewer adds nothing and only stops.
		if (closed && points.size() > 2) {
			GeometryObject shape = new GeometryObject("Forme");
			shape.setOutline(points, 0f, 0.02f);
			add(controller, shape);
		} else if (!closed) {
			// Makes one wall for each consecutive pair of points, so four points give three walls.
			for (int i = 0; i + 1 < points.size(); i++) {
				Wall wall = new Wall("Mur");
				wall.setLine(points.get(i), points.get(i + 1), WALL_THICKNESS, Preferences.WALL_HEIGHT, 0);
				add(controller, wall);
			}
			controller.calculateWallSurfaces();
		}
		stop();
	}

	/**
	 * The drop point is the centre: the actor, still without a size, writes it back as its place.
	 */
	private static void add(RoomController controller, WorldObject object) {
		Vector3 position = object.getRealWorldPosition();
		// Converts metres to stage units and maps world z to stage -y; for example, (1.2, y, -0.5)
		// drops at (1200, 500).
		controller.dropActor(object, position.x * 1000f, -position.z * 1000f);
	}

	/**
	 * Escape: gives up; an edited object keeps its outline and shows again.
	 */
	public void cancel() {
		// Reads edited before stop clears it.
		GeometryObject object = edited;
		stop();
		if (object != null && RoomController.getInstance().getObject(object) != null)
			RoomController.getInstance().getObject(object).setVisible(true);
	}

	private void stop() {
		edited = null;
		points.clear();
		dragged = -1;
		remove();
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// While on a stage, every point hits this actor, so clicks never reach the objects below
		// it.
		return getStage() != null ? this : null;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		float zoom = zoom();
		for (int i = 0; i + 1 < points.size(); i++)
			DrawingHelper.drawLine(batch, points.get(i), points.get(i + 1), 3 * zoom, Color.BLUE);
		if (!points.isEmpty()) {
			Vector2 last = points.get(points.size() - 1);
			// In drawing mode the grey line runs from the last point to the pointer; when closed,
			// it also runs from the pointer back to the first point. In edit mode it runs from the
			// last point to the first.
			if (edited == null)
				DrawingHelper.drawLine(batch, last, hover, zoom, Color.GRAY);
			if (closed)
				DrawingHelper.drawLine(batch, edited == null ? hover : last, points.get(0), zoom, Color.GRAY);
		}
		batch.setColor(Color.BLUE);
		for (Vector2 point : points)
			batch.draw(DrawingHelper.getWhiteRegion(), point.x - 5 * zoom, point.y - 5 * zoom, 10 * zoom, 10 * zoom);
		// Resets the batch tint set for the handles.
		batch.setColor(Color.WHITE);
	}
}
