package melrorio.screens.wall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import dressing.events.EventDriver;
import dressing.model.ProjectManager;
import editor.EditorFixture;
import harness.GdxHarness;
import melrorio.Commun.GroupSelection;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object2D;
import melrorio.object3d.WorldObject;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.screens.room.RoomScreen;
import melrorio.shapes.LineSegment;
import melrorio.ui.Note;
import melrorio.ui.ObjectMenuList;

/**
 * The wall view opened on the example project: what it shows and does, then the fit and push rules.
 */
class WallViewTest {
	/**
	 * Set by open() at the start of every test; it is read both on the test thread and inside
	 * onRender blocks.
	 */
	private SurfaceController wall;

	/**
	 * Opens the view of the wall side at that room stage point as a user does (the selector, a
	 * click), and frames it: zoom 6 centred on (2000, 1250) of its stage.
	 */
	private void open(float roomX, float roomY) {
		// The wall is reached the way a user reaches it, so the tests also cover the wall selector
		// and the click path.
		wall = EditorFixture.openWall(roomX, roomY);
		// The camera is a scene object, so it is changed on the render thread. The frames(1) that
		// follows lets one render take up the new framing before any screen() conversion uses it.
		GdxHarness.onRender(() -> {
			OrthographicCamera camera = (OrthographicCamera) wall.getStage().getCamera();
			// At zoom 6, one screen pixel spans 6 stage units (mm). Every pixel-to-millimetre
			// figure in these tests rests on this.
			camera.zoom = 6;
			camera.position.set(2000, 1250, 0);
		});
		GdxHarness.frames(1);
	}

	private Object2D actor(String name) {
		return EditorFixture.actor(EditorFixture.object(name));
	}

	private static int[] at(Object2D actor) {
		// Pressing at the actor's centre keeps the hit inside the actor, whatever its size.
		return EditorFixture.screen(actor.getX() + actor.getWidth() / 2, actor.getY() + actor.getHeight() / 2);
	}

	private static void press(Object2D actor, int button) {
		int[] p = at(actor);
		// A down and an up at the same pixel make a click with no drag.
		GdxHarness.touchDown(p[0], p[1], button);
		GdxHarness.touchUp(p[0], p[1], button);
	}

	/** Drags the actor by dx pixels (6 mm each) to the right. */
	private static void drag(Object2D actor, int dx) {
		int[] p = at(actor);
		// Four steps cover dx pixels. For example, 95 px is 570 mm and 40 px is 240 mm.
		GdxHarness.drag(Buttons.LEFT, p[0], p[1], p[0] + dx, p[1], 4);
	}

	private static Vector3 world(String name) {
		return EditorFixture.object(name).getRealWorldPosition();
	}

	private static String param(String name, String param) {
		// Parameter values are strings, so the checks compare text such as "800", not numbers.
		return ((KitchenElement) EditorFixture.object(name)).getMechanicDesign().getPublicParam(param).getDefaultvalue();
	}

	private Object2D box(float x, float y, float width, float height) {
		// The box is built on the render thread. It is only handed to the wall's geometry methods
		// inside an array, never added to the wall here.
		return EditorFixture.onRender(() -> {
			Object2D box = new Object2D(new WorldObject("boîte"));
			box.setBounds(x, y, width, height);
			return box;
		});
	}

	@SafeVarargs
	private static <T> Array<T> array(T... items) {
		return new Array<>(items);
	}

	@Test
	void theWallSideOpensInElevationAndEscapeGoesBack() {
		open(2000, 100);
		// The scene's second note has this wall side as its context, which shows which surface was
		// opened.
		assertTrue(EditorFixture.onRender(() -> wall.getSurface().equals(ProjectManager.getManager().getCurrentScene().getNotes().get(1).getContext())));
		Set<String> names = new TreeSet<>();
		wall.getAttachedActors().forEach(a -> names.add(a.getWorldObject().getName()));
		assertEquals(new TreeSet<>(Set.of("Bas angle", "Bas 60", "Bas évier 80", "Haut 60", "Haut 80", "Évier", "Réfrigérateur")), names);
		Object2D fridge = actor("Réfrigérateur");
		// The fridge starts at 200 mm along the wall and stands on the floor.
		assertEquals(200, fridge.getX(), 0.01f);
		assertEquals(0, fridge.getY(), 0.01f);
		assertEquals(1800, fridge.getHeight(), 0.01f);
		// the corner unit stands 450 mm out of the wall: half its L depth (global.largeur)
		assertEquals(0.45f, actor("Bas angle").getZ(), 1e-4f);
		// the wall's own note and measure, not the room's; the wall picture fills the wall side
		String shown = EditorFixture.onRender(() -> {
			String texts = "";
			// Each Note adds its text and each LineSegment adds "|", so "Crédence|" means exactly
			// one note and one measure.
			for (Actor a : wall.getStage().getActors())
				texts += a instanceof Note ? ((Note) a).getText() : a instanceof LineSegment ? "|" : "";
			return texts;
		});
		assertEquals("Crédence|", shown);
		Image background = GdxHarness.field(wall, "backGroundImg");
		assertSame(EditorFixture.onRender(() -> ProjectManager.getManager().getCurrentScene().getPreferences().getWallMtl().getAlbedoMap()),
				((TextureRegionDrawable) background.getDrawable()).getRegion().getTexture());
		// The picture is 4000 × 2500, so open()'s centre (2000, 1250) is the middle of this wall
		// side.
		assertEquals(4000, background.getWidth(), 0.5f);
		assertEquals(2500, background.getHeight(), 0.5f);
		GdxHarness.key(Keys.ESCAPE);
		assertSame(RoomScreen.getInstance(), EditorFixture.onRender(() -> Scene.game.getScreen()));
		// Back in the room, Bas 60's origin reads in mm: 1300 here and 1.3 m in world x.
		assertEquals(1300, EditorFixture.actor(EditorFixture.object("Bas 60")).getAbsoluteOrigin().x, 0.5f);
	}

	@Test
	void cameraPansZoomsAndCarriesTheOverlayAlong() {
		open(2000, 100);
		OrthographicCamera camera = (OrthographicCamera) wall.getStage().getCamera();
		// right drag over the bare wall: 3 px at zoom 6 is 18 mm, snapped to 20
		int[] bare = EditorFixture.screen(1200, 400);
		GdxHarness.drag(Buttons.RIGHT, bare[0], bare[1], bare[0] - 3, bare[1], 1);
		assertEquals(2020, camera.position.x, 1e-3f);
		assertEquals(1250, camera.position.y, 1e-3f);
		// One wheel notch multiplies the zoom by 1.1.
		GdxHarness.scrolled(400, 300, 1);
		assertEquals(6 * 1.1f, camera.zoom, 1e-4f);
		GdxHarness.input().hold(Keys.Z);
		GdxHarness.frames(3);
		GdxHarness.input().release(Keys.Z);
		// Holding Z for three frames moves the camera up.
		assertTrue(camera.position.y > 1250);
		// One more frame lets the UI stage camera take up the moved camera's position and zoom
		// before they are compared.
		GdxHarness.frames(1);
		OrthographicCamera ui = (OrthographicCamera) wall.getUIStage().getCamera();
		assertTrue(EditorFixture.onRender(() -> ui.position.epsilonEquals(camera.position, 1e-3f) && ui.zoom == camera.zoom));
	}

	@Test
	void dragMovesTheObjectOnTheWallAndInTheRoom() {
		open(2000, 100);
		// 570 mm to the right, then joined to the nearest corner: Bas angle's, at 3000
		drag(actor("Haut 60"), 95);
		// The drag is 95 px × 6 = 570 mm, and the snap lands on the corner.
		assertEquals(3000, actor("Haut 60").getX(), 0.01f);
		// World x runs the other way from wall x, measured at the centre: 4 − (3000 + 600 / 2) /
		// 1000 = 0.7.
		assertTrue(world("Haut 60").epsilonEquals(0.7f, 1.85f, -0.275f, 1e-3f), world("Haut 60").toString());
		Object2D corner = actor("Bas angle");
		int[] p = at(corner);
		// The press stays down across two moves of 25 px (150 mm each), so the positioner can be
		// read mid-drag.
		GdxHarness.touchDown(p[0], p[1], Buttons.LEFT);
		GdxHarness.touchDragged(p[0] - 25, p[1]);
		GdxHarness.touchDragged(p[0] - 50, p[1]);
		// while dragging, the overlay gives the distances to the wall's start and the floor
		OnSurfacePositioner positioner = OnSurfacePositioner.getPositioner();
		assertSame(corner, positioner.getTarget());
		// The unit moves from 3000 to 2700, 300 mm left.
		assertEquals(2700, positioner.getDistanceToStart());
		assertEquals(100, positioner.getDistanceToFloor());
		GdxHarness.touchUp(p[0] - 50, p[1], Buttons.LEFT);
		// no corner near enough: it stays; the world centre follows, still 450 mm out of the wall
		assertEquals(2700, corner.getX(), 0.01f);
		// World x is 4 − (2.7 + 0.9 / 2) = 0.85.
		assertTrue(world("Bas angle").epsilonEquals(0.85f, 0.53f, -0.55f, 1e-3f), world("Bas angle").toString());
		GdxHarness.key(Keys.ESCAPE);
		assertEquals(850, actor("Bas angle").getAbsoluteOrigin().x, 0.5f);
		assertEquals(700, actor("Haut 60").getAbsoluteOrigin().x, 0.5f);
	}

	@Test
	void aConstrainedDoorIsAnchoredOnItsWall() {
		// This room point selects wall B.
		open(3900, 1500);
		// the fridge, turned a quarter to wall B, shows its depth along it
		assertEquals(650, actor("Réfrigérateur").getWidth(), 0.01f);
		Object2D door = actor("Porte");
		// The drag is 50 px, which is 300 mm.
		drag(door, 50);
		Vector3 anchor = EditorFixture.onRender(() -> ProjectManager.getManager().getCurrentScene().getDoors().get(door.getWorldObject()));
		// its lower left corner on the face of wall B, whose side starts at z = -3: 1.2 - 0.45 + 0.3 m along
		assertTrue(anchor.epsilonEquals(3.9f, 0, -1.95f, 1e-3f), anchor.toString());
	}

	@Test
	void fitAndPushKeysResizeThroughParametersAndUseTheReference() {
		open(2000, 100);
		Object2D bas60 = actor("Bas 60"), haut60 = actor("Haut 60"), haut80 = actor("Haut 80");
		// Bas 60 is placed inside the gap before the press, so B finds that gap as its place.
		GdxHarness.onRender(() -> bas60.setX(1000));
		press(bas60, Buttons.LEFT);
		// B: between the fridge and Bas évier 80, through global.l
		GdxHarness.key(Keys.B);
		// The gap runs from the fridge's right side at 800 to Bas évier 80 at 1600, so x is 800
		// and the width is 800.
		assertEquals(800, bas60.getX(), 0.01f);
		assertEquals(800, bas60.getWidth(), 0.01f);
		assertEquals("800", param("Bas 60", "global.l"));
		// The world dimension follows the parameter: 800 mm becomes 0.8 m.
		assertEquals(0.8f, EditorFixture.object("Bas 60").getRealWorldDimension().x, 1e-6f);
		// World x is 4 − (0.8 + 0.8 / 2) = 2.8.
		assertEquals(2.8f, world("Bas 60").x, 1e-4f);
		// a right press makes Bas 60 the reference; C puts Haut 60 over it
		press(bas60, Buttons.RIGHT);
		assertSame(bas60, wall.getReference());
		press(haut60, Buttons.LEFT);
		GdxHarness.key(Keys.C);
		assertEquals(800, haut60.getX(), 0.01f);
		assertEquals("800", param("Haut 60", "global.l"));
		// L: Haut 80 keeps its left side on Haut 60 and reaches the reference, now Bas angle
		press(actor("Bas angle"), Buttons.RIGHT);
		press(haut80, Buttons.LEFT);
		GdxHarness.key(Keys.L);
		// Haut 60's right side is 800 + 800 = 1600. From there to Bas angle at 3000 gives a width
		// of 1400.
		assertEquals(1600, haut80.getX(), 0.01f);
		assertEquals("1400", param("Haut 80", "global.l"));
		// World x is 4 − (1.6 + 1.4 / 2) = 1.7.
		assertEquals(4 - 2.3f, world("Haut 80").x, 1e-4f);
		// B on Bas angle: the 1.6 m gap up to the wall's end is too wide, the width stays
		press(actor("Bas angle"), Buttons.LEFT);
		GdxHarness.key(Keys.B);
		assertEquals("900", param("Bas angle", "global.l"));
		assertEquals(3000, actor("Bas angle").getX(), 0.01f);
		// V: Haut 60 moved onto Haut 80 pushes it along
		press(haut60, Buttons.LEFT);
		// Haut 60 moves on the render thread after it is selected. With width 800 it then ends at
		// 2000, which is where Haut 80 is pushed.
		GdxHarness.onRender(() -> haut60.setX(1200));
		GdxHarness.key(Keys.V);
		assertEquals(2000, haut80.getX(), 0.01f);
	}

	@Test
	void undoAndRedoADrag() {
		open(2000, 100);
		Object2D bas60 = actor("Bas 60");
		drag(bas60, 40);
		// The drag is 40 px × 6 = 240 mm, so 2400 becomes 2640.
		assertEquals(2640, bas60.getX(), 0.01f);
		// Ctrl stays held across both Z and Y, so both count as ctrl shortcuts.
		GdxHarness.input().hold(Keys.CONTROL_LEFT);
		GdxHarness.key(Keys.Z);
		assertEquals(2400, bas60.getX(), 0.01f);
		// World x is 4 − (2.4 + 0.3) = 1.3. After redo it is 4 − (2.64 + 0.3) = 1.06.
		assertEquals(1.3f, world("Bas 60").x, 1e-4f);
		GdxHarness.key(Keys.Y);
		GdxHarness.input().release(Keys.CONTROL_LEFT);
		assertEquals(2640, bas60.getX(), 0.01f);
		assertEquals(1.06f, world("Bas 60").x, 1e-4f);
	}

	@Test
	void eventsDropMenuShowChangeAndDelete() {
		open(2000, 100);
		EventDriver driver = EventDriver.getDriver();
		// a dropped object lands on this wall, pushed from Bas évier 80 to the free place
		WorldObject column = new WorldObject("Colonne");
		column.getRealWorldDimension().set(0.45f, 0.86f, 0.6f, 0);
		// The drop point is the stage point (2000, 100), over Bas évier 80.
		int[] drop = EditorFixture.screen(2000, 100);
		GdxHarness.onRender(() -> {
			HashMap<String, Object> data = new HashMap<>();
			data.put("object", column);
			data.put("location", new com.badlogic.gdx.math.Vector2(drop[0], drop[1]));
			driver.deliverEvent(SceneEvent.OBJECT_DROP, data);
		});
		Object2D dropped = actor("Colonne");
		assertEquals(1150, dropped.getX(), 0.01f);
		// The column is 450 wide at 1150, so its world x is 4 − (1.15 + 0.225) = 2.625.
		assertTrue(column.getRealWorldPosition().epsilonEquals(4 - 1.375f, 0.53f, -0.4f, 6e-3f), column.getRealWorldPosition().toString());
		// a right press opens the menu at the pressed point; a selection closes it
		Object2D fridge = actor("Réfrigérateur");
		int[] p = EditorFixture.screen(500, 1000);
		GdxHarness.touchDown(p[0], p[1], Buttons.RIGHT);
		GdxHarness.touchUp(p[0], p[1], Buttons.RIGHT);
		ObjectMenuList menu = ObjectMenuList.getInstance(null);
		assertSame(wall.getStage(), menu.getStage());
		assertEquals(500, menu.getX(), 3f);
		// The menu hangs from the pressed point: its left edge is at x 500 and its top at y 1000.
		assertEquals(1000, menu.getY() + menu.getHeight(), 3f);
		GdxHarness.onRender(() -> driver.deliverEvent(SceneEvent.OBJECT_SELECTED, new HashMap<>()));
		assertNull(menu.getStage());
		// The press has no release. The VOID_CLICK event alone closes the menu and clears the
		// selection.
		GdxHarness.touchDown(p[0], p[1], Buttons.RIGHT);
		GdxHarness.onRender(() -> driver.deliverEvent(SceneEvent.VOID_CLICK, null));
		assertNull(menu.getStage());
		assertTrue(GroupSelection.getInstance().getSelection().isEmpty());
		GdxHarness.onRender(() -> {
			// The fridge is removed first, so SHOW_OBJECT has to add it back. It comes back at the
			// new 0.7 m width, which is 700 mm.
			fridge.remove();
			fridge.getWorldObject().getRealWorldDimension().x = 0.7f;
			driver.deliverEvent(SceneEvent.SHOW_OBJECT, fridge.getWorldObject());
		});
		assertTrue(fridge.hasParent());
		assertEquals(700, fridge.getWidth(), 0.01f);
		GdxHarness.onRender(() -> {
			fridge.getWorldObject().getRealWorldPosition().x = 3.0f;
			driver.deliverEvent(SceneEvent.OBJECT_CHANGED, fridge.getWorldObject());
		});
		// Wall x is (4 − 3.0 − 0.35) × 1000 = 650.
		assertEquals(650, fridge.getX(), 0.01f);
		GdxHarness.onRender(() -> driver.deliverEvent(SceneEvent.DELETE_OBJECT, fridge.getWorldObject()));
		assertFalse(fridge.hasParent());
		assertFalse(wall.getAttachedActors().contains(fridge, true));
	}

	@Test
	void neighboursBrothersOverlapInHeightCousinsDoNot() {
		open(2000, 100);
		// Self spans 1000–1600 along the wall and 0–800 in height. Stacked and above share its
		// centre line at x 1300.
		Object2D self = box(1000, 0, 600, 800);
		Object2D left = box(200, 0, 600, 800), farLeft = box(-600, 0, 600, 800), right = box(1900, 100, 600, 800);
		Object2D stacked = box(1100, 200, 400, 400), above = box(1000, 900, 600, 600), touching = box(2000, 800, 600, 600);
		Array<Object2D> all = array(self, left, farLeft, right, stacked, above, touching);
		EditorFixture.onRender(() -> {
			// sides: brothers only, and a brother centred on the same vertical is on neither side
			assertSame(left, wall.getClosestBySides(self, all, true));
			assertSame(right, wall.getClosestBySides(self, all, false));
			assertNull(wall.getClosestBySides(self, array(self, stacked, above), true));
			// cousins by sides: touching at a point counts, the same vertical counts on both sides
			assertSame(above, wall.getClosestCousinBySides(self, all, true));
			assertSame(above, wall.getClosestCousinBySides(self, all, false));
			assertSame(touching, wall.getClosestCousinBySides(self, array(self, left, touching), false));
			assertNull(wall.getClosestCousinBySides(self, array(self, left, touching), true));
			assertSame(above, wall.getClosestCousin(self, all));
			assertNull(wall.getClosestCousin(self, array(self, left)));
			// closest brother: the nearest by centre or by gap, but any overlap along the wall wins
			assertSame(left, wall.getClosest(self, array(self, right, left, above)));
			Object2D overlap = box(1550, 0, 400, 100);
			// Overlap shares 1550–1600 with self, which beats every gap.
			assertSame(overlap, wall.getClosest(self, array(self, left, farLeft, overlap, right)));
			// Neither box shares any height with self, so neither is a brother.
			assertNull(wall.getClosest(self, array(self, above, touching)));
			return null;
		});
	}

	@Test
	void updateworldObjectPicksTheParameterByOrientationAndCaissonType() {
		open(2000, 100);
		Object2D bas60 = actor("Bas 60"), corner = actor("Bas angle"), fridge = actor("Réfrigérateur");
		EditorFixture.onRender(() -> {
			// A 4 mm width is refused: the call returns false and global.l stays at 600.
			assertFalse(wall.updateworldObject(bas60, 0.004f));
			assertEquals("600", param("Bas 60", "global.l"));
			assertTrue(wall.updateworldObject(bas60, 0.4559f));
			// 0.4559 m gives "455". The millimetres are cut, not rounded.
			assertEquals("455", param("Bas 60", "global.l"));
			assertEquals(0.455f, bas60.getWorldObject().getRealWorldDimension().x, 1e-6f);
			bas60.getWorldObject().setActiveWidth(true);
			// With the active width on, the value goes to global.p and global.l is kept.
			assertTrue(wall.updateworldObject(bas60, 0.5f));
			assertEquals("500", param("Bas 60", "global.p"));
			assertEquals("455", param("Bas 60", "global.l"));
			// a corner unit turned to the wall: its L side (global.largeur) is what the wall shows
			corner.getWorldObject().setActiveWidth(true);
			assertTrue(wall.updateworldObject(corner, 0.7f));
			assertEquals("700", param("Bas angle", "global.largeur"));
			assertEquals("600", param("Bas angle", "global.p"));
			assertEquals(0.7f, corner.getWorldObject().getActiveWidth(), 1e-6f);
			// not parametric: the dimension itself
			assertTrue(wall.updateworldObject(fridge, 0.55f));
			assertEquals(0.55f, fridge.getWorldObject().getRealWorldDimension().x, 1e-6f);
			// a resized actor's size back to metres (no caller in the program)
			fridge.setSize(700, 1900);
			// The size in mm goes back to metres: 700 × 1900 becomes 0.7 × 1.9.
			wall.updateWorldObjectDimention(fridge);
			assertEquals(0.7f, fridge.getWorldObject().getRealWorldDimension().x, 1e-6f);
			assertEquals(1.9f, fridge.getWorldObject().getRealWorldDimension().y, 1e-6f);
			return null;
		});
	}

	@Test
	void pushWithNoRoomStopsAtTheStartAndFitTrimsAtTheWallEnds() {
		open(2000, 100);
		Object2D first = box(0, 0, 2000, 800), second = box(2000, 0, 2000, 800), pushed = box(1500, 0, 600, 800);
		EditorFixture.onRender(() -> {
			// First and second fill the whole 4000 mm, so there is no free place and the push ends
			// at the start.
			wall.findPlaceByPushSelfX(pushed, array(first, second, pushed));
			assertEquals(0, pushed.getX(), 0.01f);
			return null;
		});
		Object2D beyondEnd = box(3700, 1000, 600, 300), beforeStart = box(-200, 1000, 600, 300);
		EditorFixture.onRender(() -> {
			wall.fitToPlace(beyondEnd, array(beyondEnd));
			// 3700 + 600 runs past 4000, so the width is cut to 300.
			assertEquals(3700, beyondEnd.getX(), 0.01f);
			assertEquals(300, beyondEnd.getWidth(), 0.01f);
			assertEquals(0.3f, beyondEnd.getWorldObject().getRealWorldDimension().x, 1e-6f);
			wall.fitToPlace(beforeStart, array(beforeStart));
			// The part before 0 is cut: the box starts at 0 and 600 − 200 leaves 400.
			assertEquals(0, beforeStart.getX(), 0.01f);
			assertEquals(400, beforeStart.getWidth(), 0.01f);
			// an overlap with a brother is cut off the width, the start moved past it
			Object2D over = box(1700, 1000, 600, 300);
			wall.fitToPlace(over, array(over, box(1500, 1100, 400, 400)));
			// The brother ends at 1900, so the box starts there and still ends at 2300.
			assertEquals(1900, over.getX(), 0.01f);
			assertEquals(400, over.getWidth(), 0.01f);
			return null;
		});
	}
}
