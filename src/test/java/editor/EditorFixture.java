package editor;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

import dressing.controller.tools.ToolController;
import dressing.model.ProjectManager;
import dressing.ui.ChangeCommandController;
import dressing.ui.parts.GdxPart;
import harness.GdxHarness;
import melrorio.Commun.ActionProcessor;
import melrorio.Commun.GroupSelection;
import melrorio.object3d.Object2D;
import melrorio.object3d.WorldObject;
import melrorio.scenes.Scene;
import melrorio.screens.room.RoomController;
import melrorio.screens.room.RoomScreen;
import melrorio.screens.wall.SurfaceController;
import melrorio.screens.wall.SurfaceScreen;
import melrorio.ui.ActionItem;

/**
 * Runs the editor as GdxPart joins it, inside the tests' shared application: the editor's own
 * Game, the example project opened fresh, the room view shown with the whole room in sight
 * (zoom 6, centred on (2000, 1500) in an 800x600 window).
 */
public final class EditorFixture {
	public static final File EXAMPLE = new File("example/cuisine.json");
	private static GdxPart.EditorGame game;

	private EditorFixture() {
	}

	/**
	 * Opens the project (the example when null) in the room view, with the tools and the
	 * selection as a new start gives them.
	 */
	public static void open(File project) {
		// A new game is built when there is none, when another game is current, or when the
		// harness runs another listener, as after a demo test. Otherwise the running one is reused
		// and reset below.
		if (game == null || Scene.game != game || installed() != game) {
			game = new GdxPart.EditorGame();
			Scene.game = game;
			ProjectManager.getManager().open(project == null ? EXAMPLE : project);
			GdxHarness.install(game);
		}
		// Keys left pressed by an earlier test would change what follows. Ctrl, for one, sends
		// wall view keys to the room view's actions.
		GdxHarness.input().release(Keys.SHIFT_LEFT, Keys.SHIFT_RIGHT, Keys.CONTROL_LEFT, Keys.CONTROL_RIGHT, Keys.W);
		onRender(() -> {
			// Reopened on every call, so edits from an earlier test are dropped.
			ProjectManager.getManager().open(project == null ? EXAMPLE : project);
			ToolController tools = ToolController.getInstance();
			tools.setSELECT_Objects(true);
			tools.setFREE_MOVE(false);
			tools.setFREEZE_MOVE(false);
			tools.setALLOW_WALL_MOVE(false);
			ActionProcessor.setShowOuterQuotations(false);
			GroupSelection.getInstance().clearSelection();
			RoomController room = RoomController.getInstance();
			// Emptied before buildStage so leftovers from an earlier test do not remain.
			room.getUIStage().clear();
			room.buildStage();
			room.changeCommandController = new ChangeCommandController();
			OrthographicCamera camera = (OrthographicCamera) room.getStage().getCamera();
			// At zoom 6 an 800x600 window shows 4800x3600 stage units: x from -400 to 4400 and y
			// from -300 to 3300 round (2000, 1500).
			camera.zoom = 6;
			camera.position.set(2000, 1500, 0);
			camera.update();
			game.setScreen(RoomScreen.getInstance());
			return null;
		});
		// Lets the new screen show and draw before the test goes on.
		GdxHarness.frames(2);
	}

	/**
	 * The listener the harness runs now (a demo's after a demo test).
	 */
	private static Object installed() {
		try {
			// Reads the harness's private static field "current"; renaming it makes every open
			// throw IllegalStateException.
			java.lang.reflect.Field current = GdxHarness.class.getDeclaredField("current");
			current.setAccessible(true);
			return current.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void open() {
		open(null);
	}

	/**
	 * Opens the example project, then the view of the wall side at that room stage point as a user
	 * does (the selector, a click).
	 */
	public static SurfaceController openWall(float roomX, float roomY) {
		open();
		// Added on the render thread. The mouse moves before the click so the selector sees the
		// hover first.
		GdxHarness.onRender(() -> room().addSurfaceSelector());
		int[] p = screen(roomX, roomY);
		GdxHarness.mouseMoved(p[0], p[1]);
		GdxHarness.click(p[0], p[1]);
		// Throws ClassCastException when the click did not open a wall view.
		return onRender(() -> (SurfaceController) ((SurfaceScreen) Scene.game.getScreen()).getController());
	}

	public static <T> T onRender(Callable<T> task) {
		return GdxHarness.onRender(task);
	}

	public static RoomController room() {
		return RoomController.getInstance();
	}

	public static Scene scene() {
		return onRender(() -> ProjectManager.getManager().getCurrentScene());
	}

	/** A left drag between two stage points; presses on one actor must be 250 ms apart. */
	public static void drag(float x0, float y0, float x1, float y1) {
		int[] a = screen(x0, y0), b = screen(x1, y1);
		// Four move steps between press and release.
		GdxHarness.drag(Buttons.LEFT, a[0], a[1], b[0], b[1], 4);
	}

	/** Waits long enough that the next press on the same actor is no double click. */
	public static void pause() {
		try {
			// 300 ms is past the 250 ms double click limit.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the object's context menu action of that label, as a click on it does. */
	public static void menu(WorldObject object, String label) {
		// The label must match exactly; with no match nothing runs and nothing fails.
		GdxHarness.onRender(() -> ActionProcessor.getInstance().getActions(object).stream()
				.filter(a -> a.getLabel().equals(label)).findFirst().ifPresent(ActionItem::run));
		// Two frames so the action's effects show before the test goes on.
		GdxHarness.frames(2);
	}

	/**
	 * Uses the part's control that bears the text as a click does: a check box is left checked or
	 * not as given, then its listeners run.
	 */
	public static void control(String text, boolean selected) {
		GdxHarness.onRender(() -> {
			Button button = (Button) Arrays.stream(part().getChildren())
					.filter(c -> c instanceof Button && ((Button) c).getText().equals(text)).findFirst().orElseThrow();
			// SWT's setSelection sends no event, so the listeners are notified by hand.
			button.setSelection(selected);
			button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		});
		GdxHarness.frames(1);
	}

	/**
	 * The part's shell, on the render thread.
	 */
	static Shell part() {
		// The title must match exactly; throws when that shell is not open.
		return Arrays.stream(Display.getDefault().getShells()).filter(s -> s.getText().equals("Élément sélectionné")).findFirst()
				.orElseThrow();
	}

	/**
	 * The scene object of that name.
	 */
	public static WorldObject object(String name) {
		// The first object with that name; throws when there is none.
		return onRender(() -> ProjectManager.getManager().getCurrentScene().getSceneObjects().stream()
				.filter(o -> o.getName().equals(name)).findFirst().orElseThrow());
	}

	/**
	 * The actor of that object in the current view.
	 */
	public static Object2D actor(WorldObject object) {
		return onRender(() -> (Object2D) ((melrorio.Commun.AbstractScreen) Scene.game.getScreen()).getController().getObject(object));
	}

	/**
	 * The screen pixel (y down) where a point of the current view's stage is seen.
	 */
	public static int[] screen(float stageX, float stageY) {
		return onRender(() -> {
			Vector3 point = ((melrorio.Commun.AbstractScreen) Scene.game.getScreen()).getController().getStage().getCamera()
					.project(new Vector3(stageX, stageY, 0));
			// project gives y up from the bottom, and pixels count down. In a 600-high window, a
			// projected y of 100 is pixel row 500.
			return new int[] { Math.round(point.x), Math.round(Gdx.graphics.getHeight() - point.y) };
		});
	}
}
