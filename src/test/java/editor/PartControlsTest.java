/*
 * Drives the editor's part as a user does, through EditorFixture's control, drag and menu helpers,
 * then reads the scene model and its actors to check each result. The first test turns the tool
 * toggles on and off in turn and checks each drag against the table's or wall D's position. The
 * second hides objects by context menu and brings them all back with one button, first in the wall
 * view and then in the room view. The third adds catalogue entries through add and checks where
 * each new object lands.
 */
package editor;

import static editor.EditorFixture.actor;
import static editor.EditorFixture.control;
import static editor.EditorFixture.drag;
import static editor.EditorFixture.menu;
import static editor.EditorFixture.object;
import static editor.EditorFixture.onRender;
import static editor.EditorFixture.pause;
import static editor.EditorFixture.scene;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;

import harness.GdxHarness;
import melrorio.object3d.Object2D;
import melrorio.object3d.WorldObject;
import melrorio.screens.wall.SurfaceController;

/**
 * The controls of the editor's part, used as a user does: the tool modes, showing the hidden
 * objects again and adding an object from the project's catalogue.
 */
class PartControlsTest {

	/** Chooses the catalogue entry in the part's list and presses "Ajouter": the object added. */
	private static WorldObject add(String entry) {
		// The catalogue list is found and set inside onRender, where the view's own code runs.
		GdxHarness.onRender(() -> {
			// The part's first List child is taken as the catalogue; orElseThrow fails the test at
			// once if the part has none.
			org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) Arrays.stream(EditorFixture.part().getChildren())
					.filter(c -> c instanceof org.eclipse.swt.widgets.List).findFirst().orElseThrow();
			list.setSelection(list.indexOf(entry));
		});
		control("Ajouter", false);
		List<WorldObject> objects = scene().getSceneObjects();
		// This takes the newest object to be the last one in getSceneObjects.
		return objects.get(objects.size() - 1);
	}

	@Test
	void theModesFreezeDragsDropWithoutSnapLetWallsMoveAndStopSelection() {
		EditorFixture.open();
		WorldObject table = object("Table"), wall = object("Mur D");
		try {
			// Stage units are millimetres, so 1200 is the table's 1.2 m; while frozen, the drag to
			// 1800 leaves it there.
			control("Déplacement figé", true);
			drag(1200, 2000, 1800, 2000);
			pause();
			assertEquals(1.2f, table.getRealWorldPosition().x, 1e-4f);
			control("Déplacement figé", false);
			// released 6 cm off wall D's inner side, where the snap would join it
			control("Déplacement libre (sans aimant)", true);
			drag(1200, 2000, 560, 2000);
			// Released at 560 it stays at 0.56 m, within 6 mm, because the snap is off.
			assertEquals(0.56f, table.getRealWorldPosition().x, 0.006f);
			control("Déplacement libre (sans aimant)", false);
			control("Murs déplaçables", true);
			// Wall D starts at x 0; with walls movable, the drag from 0 to 300 moves it to 0.3 m.
			drag(0, 1500, 300, 1500);
			pause();
			assertEquals(0.3f, wall.getRealWorldPosition().x, 0.01f);
			control("Murs déplaçables", false);
			// With the toggle off again, the same kind of drag must leave the wall at 0.3 m.
			drag(300, 1500, 600, 1500);
			assertEquals(0.3f, wall.getRealWorldPosition().x, 0.01f);
			// A press on an empty place clears the selection before selection is switched off.
			drag(3000, 1200, 3000, 1200);
			control("Sélection des objets", false);
			// With selection off, dragging the table neither selects it nor moves it from 0.56 m.
			drag(560, 2000, 1200, 2000);
			assertNull(scene().getSelectedobject());
			assertEquals(0.56f, table.getRealWorldPosition().x, 0.006f);
		} finally {
			// Selection is switched back on in finally so that later tests start with it on.
			control("Sélection des objets", true);
		}
	}

	@Test
	void masquerHidesInBothViewsAndTheShowButtonBringsEveryHiddenObjectBack() {
		SurfaceController wall = EditorFixture.openWall(2000, 100);
		WorldObject fridge = object("Réfrigérateur"), sink = object("Évier");
		menu(fridge, "Masquer");
		menu(sink, "Masquer");
		assertTrue(fridge.isHidden() && sink.isHidden());
		// The fridge's actor is kept while hidden so the test can check that this same actor is
		// attached to the wall again and has a parent.
		Object2D fridgeActor = actor(fridge);
		control("Afficher les objets masqués", false);
		assertFalse(fridge.isHidden() || sink.isHidden());
		assertTrue(wall.getAttachedActors().contains(fridgeActor, true) && fridgeActor.hasParent());
		GdxHarness.key(Keys.ESCAPE);
		WorldObject table = object("Table");
		menu(table, "Masquer");
		// The hidden table's centre (1200, 2000) hits no actor; after the show button, its actor
		// is hit there again.
		assertNull(onRender(() -> EditorFixture.room().getStage().hit(1200, 2000, true)));
		control("Afficher les objets masqués", false);
		assertSame(actor(table), onRender(() -> EditorFixture.room().getStage().hit(1200, 2000, true)));
	}

	@Test
	void ajouterDropsANewObjectOfTheChosenEntryIntoTheViewShowing() {
		EditorFixture.open();
		WorldObject stool = add("Tabouret");
		assertEquals("Tabouret", stool.getName());
		// no location: the room view's fallback, screen (600, 600)
		Vector2 fallback = onRender(() -> EditorFixture.room().getStage().screenToStageCoordinates(new Vector2(600, 600)));
		assertTrue(actor(stool).getAbsoluteOrigin().epsilonEquals(fallback.x, fallback.y, 0.5f));
		// A second add of the same entry gives a new object, not the first one again.
		assertNotSame(stool, add("Tabouret"));
		SurfaceController wall = EditorFixture.openWall(2000, 100);
		WorldObject element = add("Bas 50");
		// "Bas 50" is 0.5 m wide, and in the wall view its actor is attached to the wall.
		assertEquals(0.5f, element.getRealWorldDimension().x, 1e-6f);
		Object2D actor = actor(element);
		assertTrue(wall.getAttachedActors().contains(actor, true));
		// pushed from the fallback point, below the fridge, to the free place beside it, on the floor
		assertEquals(800, actor.getX(), 0.5f);
		assertEquals(0, actor.getY(), 0.5f);
	}
}
