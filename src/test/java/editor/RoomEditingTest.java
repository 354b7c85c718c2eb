/*
 * Exercises the room view through simulated input: press, drag and screen turn stage millimetres
 * into window pixels for GdxHarness, and one recorder collects EventDriver events on the topics
 * each test subscribes to. Each test opens the example project, makes a gesture, then checks the
 * scene model, the actors, the stage focus, the group selection and the caught events. Input and
 * event state must not leak between tests, so stopListening unsubscribes the recorder and releases
 * Shift, Ctrl and W after each test. The context-menu test also restores its system properties and
 * the outer-quotation flag in finally.
 */
package editor;

import static editor.EditorFixture.actor;
import static editor.EditorFixture.drag;
import static editor.EditorFixture.object;
import static editor.EditorFixture.onRender;
import static editor.EditorFixture.pause;
import static editor.EditorFixture.room;
import static editor.EditorFixture.scene;
import static editor.EditorFixture.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;

import dressing.controller.tools.ToolController;
import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.events.EventHandler;
import dressing.mathutils.Edge;
import dressing.mathutils.Vector4;
import dressing.ui.parts.GdxPart;
import dressing.ui.util.MesureWidow;
import geometry.PolygonDrawer;
import harness.GdxHarness;
import melrorio.Commun.ActionProcessor;
import melrorio.Commun.GroupSelection;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object2D;
import melrorio.object3d.WorldObject;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.screens.room.SurfaceSelector;
import melrorio.ui.ActionItem;
import melrorio.ui.ObjectMenuList;

/**
 * Editing in the room view, as a user does it: select, drag and snap, wheel, keys, undo, the
 * measures window, the context menu and the view's events.
 */
class RoomEditingTest {
	/**
	 * JUnit makes a new instance for each test, so this list starts empty each time and keeps
	 * events in the order they arrived.
	 */
	private final List<Event> events = new ArrayList<>();
	/**
	 * A single handler for every topic, so stopListening needs only one unsubscribe call.
	 */
	private final EventHandler recorder = events::add;

	@AfterEach
	void stopListening() {
		EventDriver.getDriver().unsubscribe(recorder);
		// The keys are released here as well, so a test that fails while holding one does not
		// leave it down for the next test.
		GdxHarness.input().release(Keys.SHIFT_LEFT, Keys.CONTROL_LEFT, Keys.W);
	}

	/**
	 * Subscribes by topic name; caught filters by that same name.
	 */
	private void listen(SceneEvent... topics) {
		for (SceneEvent topic : topics)
			EventDriver.getDriver().subscribe(topic.name(), recorder);
	}

	private List<Event> caught(SceneEvent topic) {
		return events.stream().filter(e -> e.getTopic().equals(topic.name())).collect(Collectors.toList());
	}

	private static Stage stage() {
		return room().getStage();
	}

	/**
	 * A press is a touchDown and a touchUp at the same pixel with no drag between them, giving a
	 * click with the chosen button.
	 */
	private static void press(float x, float y, int button) {
		int[] p = screen(x, y);
		GdxHarness.touchDown(p[0], p[1], button);
		GdxHarness.touchUp(p[0], p[1], button);
	}

	/** The example project, its actors older than a double click. */
	private static void open() {
		EditorFixture.open();
		pause();
	}

	/**
	 * Delivered inside onRender, where the view's own code runs.
	 */
	private static void deliver(SceneEvent topic, Object data) {
		GdxHarness.onRender(() -> EventDriver.getDriver().deliverEvent(topic, data));
	}

	private static List<String> labels() {
		return ObjectMenuList.getInstance(null).getActionItems().stream().map(ActionItem::getLabel).collect(Collectors.toList());
	}

	/** Clicks the row of the open context menu that bears the label. */
	private static void choose(String label) {
		ObjectMenuList menu = ObjectMenuList.getInstance(null);
		// Rows are 24 units high from the menu's top, so row i is centred at top - (i + 0.5) * 24;
		// with the top at 500, the third label is at 440. A missing label gives index -1 and a
		// point above the menu.
		float y = onRender(() -> menu.getY() + menu.getHeight() - (labels().indexOf(label) + 0.5f) * 24);
		// The UI stage's y grows upward while click takes a window y from the top, so y is turned
		// with 600 - y; x sits 20 units inside the menu's left edge.
		GdxHarness.click(Math.round(menu.getX() + 20), Math.round(600 - y));
	}

	@Test
	void pressSelectsCtrlPressTogglesAndVoidPressClears() {
		open();
		listen(SceneEvent.OBJECT_SELECTED, SceneEvent.VOID_CLICK);
		KitchenElement bas = (KitchenElement) object("Bas 40");
		WorldObject table = object("Table");
		Object2D basActor = actor(bas), tableActor = actor(table);
		press(2200, 1800, Buttons.LEFT);
		// A plain press selects Bas 40: the event's source, the scene's selected object, the
		// actor's selected flag and both stage focuses all point to it.
		assertSame(bas, ((Map<?, ?>) caught(SceneEvent.OBJECT_SELECTED).get(0).getData()).get("source"));
		assertSame(bas, scene().getSelectedobject());
		assertTrue(bas.isSelected());
		assertSame(basActor, onRender(() -> room().getSelectedActor()));
		assertSame(basActor, stage().getKeyboardFocus());
		assertSame(basActor, stage().getScrollFocus());
		// The part's selected element and text are read only after two more frames.
		GdxHarness.frames(2);
		assertSame(bas.getDesignObject(), GdxPart.getSelectedElement());
		assertTrue(onRender(GdxPart::getShownText).startsWith("Bas 40\nBAS\n400 x 860 x 600"));
		GdxHarness.input().hold(Keys.CONTROL_LEFT);
		// With Ctrl held, a press adds the table to the group, and pressing it again removes it.
		press(1200, 2000, Buttons.LEFT);
		assertEquals(List.of(basActor, tableActor), GroupSelection.getInstance().getSelection());
		press(1200, 2000, Buttons.LEFT);
		assertEquals(List.of(basActor), GroupSelection.getInstance().getSelection());
		GdxHarness.input().release(Keys.CONTROL_LEFT);
		pause();
		// Without Ctrl, a press replaces the whole group with the table and deselects Bas 40.
		press(1200, 2000, Buttons.LEFT);
		assertEquals(List.of(tableActor), GroupSelection.getInstance().getSelection());
		assertFalse(bas.isSelected());
		// A press on an empty place sends one VOID_CLICK and clears the group, the focuses and the
		// scene's selection.
		press(3000, 1200, Buttons.LEFT);
		assertEquals(1, caught(SceneEvent.VOID_CLICK).size());
		assertTrue(GroupSelection.getInstance().getSelection().isEmpty());
		assertNull(stage().getKeyboardFocus());
		assertNull(stage().getScrollFocus());
		assertNull(scene().getSelectedobject());
	}

	@Test
	void dragMovesAndSnapsAgainstTheWallThenTheNeighbour() {
		open();
		WorldObject bas = object("Bas 40");
		Object2D actor = actor(bas);
		// released 2 cm off wall A's inner side and 5 cm off the right side of "Bas évier 80"
		drag(2200, 1800, 2650, 420);
		// A centre of (2600, 400) puts the 400 x 600 cabinet's left side at 2400, against its
		// neighbour, and its back at 100, on wall A's side. It was released with its left side at
		// 2450 and its back at 120.
		assertTrue(actor.getAbsoluteOrigin().epsilonEquals(2600, 400, 0.5f));
		// World x is the stage x / 1000 and world z is -(stage y) / 1000, while the height of 0.53
		// m is kept.
		assertTrue(bas.getRealWorldPosition().epsilonEquals(2.6f, 0.53f, -0.4f, 1e-3f));
		assertEquals(0, bas.getRotation() % 360, 1e-3f);
		// Shift: dropped as it is
		GdxHarness.input().hold(Keys.SHIFT_LEFT);
		WorldObject table = object("Table");
		drag(1200, 2000, 1200, 2760);
		GdxHarness.input().release(Keys.SHIFT_LEFT);
		// With Shift held, the table stays where it was let go: stage y 2760 gives z -2.76,
		// unturned.
		assertEquals(-2.76f, table.getRealWorldPosition().z, 0.01f);
		assertEquals(0, table.getRotation(), 0);
	}

	@Test
	void dragIsStoppedWhenUnmoveableUnlessWAndUnlinksADoor() {
		open();
		WorldObject plinth = object("Plinthe"), wall = object("Mur D"), door = object("Porte");
		Vector3 at = plinth.getRealWorldPosition().cpy();
		// The plinth does not move on a plain drag.
		drag(2000, 710, 2000, 1010);
		assertEquals(at, plinth.getRealWorldPosition());
		pause();
		GdxHarness.input().hold(Keys.W);
		// With W held, the same drag moves it: stage y 1010 gives z -1.01.
		drag(2000, 710, 2000, 1010);
		GdxHarness.input().release(Keys.W);
		assertEquals(-1.01f, plinth.getRealWorldPosition().z, 0.01f);
		// A wall made unmoveable stays at x 0 through a drag that moved it in PartControlsTest.
		wall.setMoveable(false);
		drag(0, 1500, 300, 1500);
		assertEquals(0, wall.getRealWorldPosition().x, 1e-4f);
		// a door is unlinked while dragged, anchored on its wall side when let go
		onRender(() -> {
			// Linking the door at x 4, z -1.8 puts its centre at stage (4000, 1800), where the
			// press below starts.
			scene().addDoor(door, new Vector3(4, 1.05f, -1.8f));
			return null;
		});
		int[] a = screen(4000, 1800), b = screen(3960, 1500);
		GdxHarness.touchDown(a[0], a[1], Buttons.LEFT);
		GdxHarness.touchDragged(a[0], a[1] + 1); // the turned door is drawn unturned from here on
		GdxHarness.touchDragged(b[0], b[1]);
		// While the drag is under way the door is out of the doors map, and after the release it
		// is in it again.
		assertFalse(scene().getDoors().containsKey(door));
		GdxHarness.touchUp(b[0], b[1], Buttons.LEFT);
		assertNotNull(scene().getDoors().get(door));
	}

	@Test
	void wheelTurnsTheObjectFifteenDegreesAStepButNotWithCtrlWhenFrozenOrAnOutline() {
		open();
		WorldObject bas = object("Bas 40"), worktop = object("Plan de travail");
		Object2D actor = actor(bas);
		press(2200, 1800, Buttons.LEFT);
		int[] p = screen(2200, 1800);
		// One wheel step up turns both the model and the actor by 15 degrees; two steps down then
		// give -15.
		GdxHarness.scrolled(p[0], p[1], 1);
		assertEquals(15, bas.getRotation(), 1e-4f);
		assertEquals(15, actor.getRotation(), 1e-4f);
		GdxHarness.scrolled(p[0], p[1], -1);
		GdxHarness.scrolled(p[0], p[1], -1);
		assertEquals(-15, bas.getRotation(), 1e-4f);
		GdxHarness.input().hold(Keys.CONTROL_LEFT);
		// Neither Ctrl nor the frozen-move mode lets a wheel step turn it, so -15 holds.
		GdxHarness.scrolled(p[0], p[1], 1);
		GdxHarness.input().release(Keys.CONTROL_LEFT);
		ToolController.getInstance().setFREEZE_MOVE(true);
		GdxHarness.scrolled(p[0], p[1], 1);
		ToolController.getInstance().setFREEZE_MOVE(false);
		assertEquals(-15, bas.getRotation(), 1e-4f);
		// This press selects the worktop; a wheel step then leaves it at 0.
		press(2800, 300, Buttons.LEFT);
		GdxHarness.scrolled(p[0], p[1], 1);
		assertEquals(0, worktop.getRotation(), 0);
	}

	@Test
	void arrowsNudgeShiftRSquaresShiftPGridsAndDeleteRemoves() {
		open();
		listen(SceneEvent.DELETE_OBJECT);
		WorldObject bas = object("Bas 40");
		Object2D actor = actor(bas);
		press(2200, 1800, Buttons.LEFT);
		float x = actor.getX(), y = actor.getY();
		GdxHarness.key(Keys.RIGHT);
		GdxHarness.key(Keys.DOWN);
		// One Right and one Down step move the actor by +1 and -1 from the integer part of where
		// it was.
		assertEquals((int) x + 1, actor.getX(), 0);
		assertEquals((int) y - 1, actor.getY(), 0);
		// The actor's x is its left side, so the world centre is (x + 200) / 1000 for the 400-wide
		// cabinet.
		assertEquals((actor.getX() + 200) / 1000, bas.getRealWorldPosition().x, 1e-5f);
		GdxHarness.onRender(() -> actor.moveBy(3.4f, -6.2f));
		int[] p = screen(2200, 1800);
		// Four steps of 15 degrees give 60; Shift-R then squares that to 90, and Shift-P puts x
		// and y on multiples of 10 after the off-grid moveBy.
		for (int i = 0; i < 4; i++)
			GdxHarness.scrolled(p[0], p[1], 1);
		GdxHarness.input().hold(Keys.SHIFT_LEFT);
		GdxHarness.key(Keys.R);
		GdxHarness.key(Keys.P);
		GdxHarness.input().release(Keys.SHIFT_LEFT);
		assertEquals(90, bas.getRotation(), 0);
		assertEquals(90, actor.getRotation(), 0);
		assertEquals(0, actor.getX() % 10, 0);
		assertEquals(0, actor.getY() % 10, 0);
		// The y side is the back, so the world z is -(y + 300) / 1000 for the 600-deep cabinet.
		assertEquals((actor.getY() + 300) / -1000, bas.getRealWorldPosition().z, 1e-5f);
		// Forward Delete sends DELETE_OBJECT with the object as its data, removes it from the
		// scene and takes its actor off the stage.
		GdxHarness.key(Keys.FORWARD_DEL);
		assertSame(bas, caught(SceneEvent.DELETE_OBJECT).get(0).getData());
		assertFalse(scene().getSceneObjects().contains(bas));
		assertNull(actor.getStage());
	}

	@Test
	void eachDragWithItsSnapAndEachWheelStepIsOneCommandUndoneAndRedone() {
		open();
		WorldObject bas = object("Bas 40");
		Object2D actor = actor(bas);
		// The controller's private undo stack is read by reflection to count the commands.
		java.util.Deque<?> done = GdxHarness.field(room().getChangeCommandController(), "undoStack");
		Vector4 size = bas.getRealWorldDimension().cpy();
		drag(2200, 1800, 2650, 420);
		// The drag and its snap make a single command.
		assertEquals(1, done.size());
		GdxHarness.input().hold(Keys.CONTROL_LEFT);
		GdxHarness.key(Keys.Z);
		// Ctrl-Z brings back the start (2.2, 0.53, -1.8) and its stage centre (2200, 1800) without
		// changing the size; Ctrl-Y returns to the snapped place.
		assertTrue(bas.getRealWorldPosition().epsilonEquals(2.2f, 0.53f, -1.8f, 1e-4f));
		assertTrue(actor.getAbsoluteOrigin().epsilonEquals(2200, 1800, 0.1f));
		assertTrue(bas.getRealWorldDimension().epsilonEquals(size, 1e-6f));
		GdxHarness.key(Keys.Y);
		assertTrue(bas.getRealWorldPosition().epsilonEquals(2.6f, 0.53f, -0.4f, 1e-3f));
		assertTrue(actor.getAbsoluteOrigin().epsilonEquals(2600, 400, 0.5f));
		assertTrue(bas.getRealWorldDimension().epsilonEquals(size, 1e-6f));
		GdxHarness.input().release(Keys.CONTROL_LEFT);
		float rotation = bas.getRotation();
		// One wheel step over the still-selected cabinet makes a second command, which Ctrl-Z then
		// takes back on both the model and the actor.
		GdxHarness.scrolled(400, 300, 1);
		assertEquals(2, done.size());
		GdxHarness.input().hold(Keys.CONTROL_LEFT);
		GdxHarness.key(Keys.Z);
		assertEquals(rotation, bas.getRotation(), 0);
		assertEquals(rotation, actor.getRotation(), 0);
	}

	@Test
	void doubleClickOpensTheMeasuresWindowWhoseValuesResizeTheElement() {
		open();
		listen(SceneEvent.MODIFY_OBJECT, SceneEvent.OBJECT_CHANGED);
		KitchenElement corner = (KitchenElement) object("Bas angle");
		Object2D actor = actor(corner);
		int[] p = screen(550, 850);
		// Two quick clicks on "Bas angle" send MODIFY_OBJECT and fill the measures window with its
		// 900, 860 and 600.
		GdxHarness.click(p[0], p[1]);
		GdxHarness.click(p[0], p[1]);
		assertSame(corner, caught(SceneEvent.MODIFY_OBJECT).get(0).getData());
		Text[] fields = MesureWidow.getInstance().getFields();
		assertEquals(List.of("900", "860", "600"), onRender(() -> List.of(fields[0].getText(), fields[1].getText(), fields[2].getText())));
		String shown = onRender(GdxPart::getShownText);
		assertTrue(shown.startsWith("Bas angle") && shown.endsWith("900 x 860 x 600 mm"), shown);
		onRender(() -> {
			// An empty width is refused: the window stays open, global.l stays at 900, and no
			// OBJECT_CHANGED is sent.
			fields[0].setText("");
			MesureWidow.getInstance().apply();
			return null;
		});
		assertFalse(onRender(() -> fields[0].isDisposed()));
		assertEquals("900", corner.getMechanicDesign().getPublicParam("global.l").getDefaultvalue());
		assertTrue(caught(SceneEvent.OBJECT_CHANGED).isEmpty());
		onRender(() -> {
			// Valid values set global.l and the world size, send OBJECT_CHANGED, resize the actor,
			// close the window and update the part's text.
			fields[0].setText("1000");
			fields[2].setText("650");
			MesureWidow.getInstance().apply();
			return null;
		});
		assertEquals("1000", corner.getMechanicDesign().getPublicParam("global.l").getDefaultvalue());
		assertTrue(corner.getRealWorldDimension().epsilonEquals(new Vector4(1f, 0.86f, 0.65f, 0.9f), 1e-6f));
		assertSame(corner, caught(SceneEvent.OBJECT_CHANGED).get(0).getData());
		assertEquals(1000, actor.getWidth(), 1e-3f);
		assertEquals(900, actor.getHeight(), 1e-3f);
		assertTrue(onRender(() -> fields[0].isDisposed()));
		assertTrue(onRender(GdxPart::getShownText).endsWith("1000 x 860 x 650 mm"));
	}

	@Test
	void contextMenuListsTheActionsAtThePointerAndRunsTheOneChosen(@TempDir File reports) throws Exception {
		open();
		listen(SceneEvent.DISPLAY_ACTIONS_MENU, SceneEvent.EDIT_OBJECT);
		// Reports go to the temporary directory and are not opened; both properties are cleared in
		// finally.
		System.setProperty("reports.dir", reports.getPath());
		System.setProperty("reports.open", "false");
		try {
			ObjectMenuList menu = ObjectMenuList.getInstance(null);
			int[] p = screen(2200, 1800);
			press(2200, 1800, Buttons.RIGHT);
			Map<?, ?> shown = (Map<?, ?>) caught(SceneEvent.DISPLAY_ACTIONS_MENU).get(0).getData();
			// The right press sends DISPLAY_ACTIONS_MENU with the world point under it, at floor
			// height 0.
			assertTrue(((Vector3) shown.get("location")).epsilonEquals(2.2f, 0, -1.8f, 0.01f));
			assertSame(room().getUIStage(), menu.getStage());
			assertEquals(List.of("Masquer", "Supprimer", "Rapport", "Afficher les cotes"), labels());
			// The menu opens on the UI stage at the pointer, its y turned up from the window's as
			// 600 - y.
			assertEquals(p[0], menu.getX(), 1);
			assertEquals(600 - p[1], menu.getY(), 1);
			choose("Rapport");
			assertNull(menu.getStage());
			// "Rapport" closes the menu and writes Bas_40.html with the name, the size and the
			// position in millimetres.
			String html = new String(Files.readAllBytes(new File(reports, "Bas_40.html").toPath()), "UTF-8");
			assertTrue(html.contains("<h1>Bas 40</h1>") && html.contains("400 x 860 x 600") && html.contains("2200, 530, -1800"), html);
			WorldObject table = object("Table"), wall = object("Mur D");
			press(1200, 2000, Buttons.RIGHT);
			choose("Masquer");
			assertTrue(table.isHidden());
			assertNull(onRender(() -> stage().hit(1200, 2000, true)));
			press(0, 1500, Buttons.RIGHT);
			// A wall's menu offers "Modifier" and "Vue du mur" and has no "Rapport".
			assertEquals(List.of("Masquer", "Supprimer", "Modifier", "Vue du mur", "Afficher les cotes"), labels());
			choose("Afficher les cotes");
			assertTrue(ActionProcessor.isShowOuterQuotations());
			press(0, 1500, Buttons.RIGHT);
			choose("Vue du mur");
			// "Vue du mur" puts the surface selector on the room stage; it is removed so the next
			// menu opens on a clear view.
			assertSame(stage(), SurfaceSelector.getInstance().getStage());
			onRender(() -> SurfaceSelector.getInstance().remove());
			press(0, 1500, Buttons.RIGHT);
			choose("Modifier");
			GdxHarness.frames(2);
			// "Modifier" sends EDIT_OBJECT with the wall's actor, puts the polygon drawer on the
			// stage and hides that actor until the drawer is cancelled.
			assertSame(actor(wall), caught(SceneEvent.EDIT_OBJECT).get(0).getData());
			assertSame(stage(), PolygonDrawer.getInstance().getStage());
			assertFalse(actor(wall).isVisible());
			GdxHarness.onRender(() -> PolygonDrawer.getInstance().cancel());
			press(0, 1500, Buttons.RIGHT);
			// A left press on an empty place or on another object closes an open menu.
			press(3000, 1200, Buttons.LEFT);
			assertNull(menu.getStage());
			press(0, 1500, Buttons.RIGHT);
			press(2200, 1800, Buttons.LEFT);
			assertNull(menu.getStage());
			Object2D wallActor = actor(wall);
			press(0, 1500, Buttons.RIGHT);
			choose("Supprimer");
			assertFalse(scene().getSceneObjects().contains(wall));
			assertNull(wallActor.getStage());
		} finally {
			System.clearProperty("reports.dir");
			System.clearProperty("reports.open");
			ActionProcessor.setShowOuterQuotations(false);
		}
	}

	@Test
	void roomViewEventsDropShowChangeAndDelete() {
		open();
		Scene scene = scene();
		WorldObject stool = new WorldObject("Tabouret");
		stool.getRealWorldDimension().set(0.4f, 0.45f, 0.4f, 0);
		// OBJECT_DROP takes its location in window pixels, so the stage point is turned into
		// pixels first.
		int[] p = screen(3000, 1200);
		Map<String, Object> drop = new HashMap<>();
		drop.put("object", stool);
		drop.put("location", new Vector2(p[0], p[1]));
		deliver(SceneEvent.OBJECT_DROP, drop);
		assertTrue(scene.getSceneObjects().contains(stool));
		assertTrue(actor(stool).getAbsoluteOrigin().epsilonEquals(3000, 1200, 6));
		// The dropped stool's centre is 0.45 / 2 = 0.225 m up, and stage (3000, 1200) gives world
		// x 3 and z -1.2.
		assertTrue(stool.getRealWorldPosition().epsilonEquals(3, 0.225f, -1.2f, 0.006f));
		WorldObject table = object("Table");
		deliver(SceneEvent.HIDE_OBJECT, table);
		deliver(SceneEvent.SHOW_OBJECT, table);
		assertSame(actor(table), onRender(() -> stage().hit(1200, 2000, true)));
		WorldObject bas = object("Bas 40"), wall = object("Mur D"), worktop = object("Plan de travail"), plinth = object("Plinthe");
		// Each model is changed directly, and only the OBJECT_CHANGED events below bring the
		// actors and the wall surfaces into line with it.
		bas.getRealWorldDimension().x = 0.5f;
		wall.getRealWorldPosition().x = 0.2f;
		worktop.getRealWorldPosition().z -= 0.1f;
		plinth.getRealWorldDimension().x = 2f;
		float worktopY = actor(worktop).getY();
		for (WorldObject changed : List.of(bas, wall, worktop, plinth))
			deliver(SceneEvent.OBJECT_CHANGED, changed);
		assertEquals(500, actor(bas).getWidth(), 1e-3f);
		assertEquals(200, actor(wall).getAbsoluteOrigin().x, 0.01f);
		assertTrue(onRender(() -> room().getWallsSurfaces().stream()
				.anyMatch(s -> s instanceof Edge && Math.abs(((Edge) s).getV0().x - 300) < 0.01f && ((Edge) s).getLength() > 2000)));
		// Moving the worktop 0.1 m further into negative z raises its actor by 100 stage units.
		assertEquals(worktopY + 100, actor(worktop).getY(), 0.01f);
		assertEquals(2000, actor(plinth).getWidth(), 1e-3f);
		// no object: the error dialog, and nothing changes
		String[] dialog = new String[1];
		float basX = actor(bas).getX();
		onRender(() -> {
			// The timer is armed before the null event is delivered, so it can find the "Erreur"
			// shell that the event opens and close it; dialog records that it was seen.
			Display.getDefault().timerExec(200, () -> {
				for (Shell shell : Display.getDefault().getShells())
					if (shell.getText().equals("Erreur")) {
						dialog[0] = shell.getText();
						shell.close();
					}
			});
			EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_CHANGED, null);
			return null;
		});
		assertEquals("Erreur", dialog[0]);
		// The failed change leaves the actors where they were.
		assertEquals(basX, actor(bas).getX(), 0);
		Object2D tableActor = actor(table);
		// DELETE_OBJECT takes the table's actor off the stage.
		deliver(SceneEvent.DELETE_OBJECT, table);
		assertNull(tableActor.getStage());
	}
}
