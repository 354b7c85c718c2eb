package editor;

import static editor.EditorFixture.actor;
import static editor.EditorFixture.object;
import static editor.EditorFixture.onRender;
import static editor.EditorFixture.room;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import dressing.mathutils.Edge;
import dressing.mathutils.Surface;
import dressing.model.ProjectManager;
import dressing.ui.ChangeCommandController;
import dressing.ui.CommandStack;
import dressing.ui.MoveCommand;
import geometry.Arc;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object2D;
import melrorio.object3d.Object2DEventProcessor;
import melrorio.object3d.Wall;
import melrorio.object3d.WorldObject;
import melrorio.screens.room.RoomController;

/**
 * The rules the room view's editing rests on: the neighbour searches, the snap to a wall side,
 * the edge picked near a point, and a command stack taken back.
 */
class RoomEditingRulesTest {

	/** A 0.6 x 0.8 x 0.6 m cabinet standing at (x, y, z). */
	private static WorldObject box(float x, float y, float z, float rotation) {
		// The fourth size component is left at 0.
		WorldObject box = new KitchenElement("box");
		box.getRealWorldDimension().set(0.6f, 0.8f, 0.6f, 0);
		box.setRealWorldPosition(new Vector3(x, y, z));
		box.setRotation(rotation);
		return box;
	}

	@Test
	void closestNeighbourNeedsHeightOverlapFacingFacesAndTheReach() {
		// Gaps between faces: near's left face at 0.35 is 5 cm off target's right face at 0.3, and
		// far's is 0.9 m off. Above spans 0.8..1.6 m high against target's 0..0.8, so the two only
		// touch.
		WorldObject target = box(0, 0.4f, 0, 0), near = box(0.65f, 0.4f, 0, 0), far = box(1.5f, 0.4f, 0, 0), above = box(0.3f, 1.2f, 0, 0);
		// Near wins though listed last. Above is the nearest along x but shares no height.
		assertSame(near, RoomController.getClosest(target, Array.with(far, new Wall("mur"), above, near)));
		assertNull(RoomController.getClosest(target, Array.with(above)));
		ArrayList<Surface> faces = RoomController.getClosestbrotherSurface(target, new ArrayList<>(List.of(far, above, near)));
		// Index 0 holds the neighbour's face, index 1 the target's.
		assertEquals(near.getContainerBox().getLeft(), faces.get(0));
		assertEquals(target.getContainerBox().getRight(), faces.get(1));
		assertNull(RoomController.getClosestbrotherSurface(target, new ArrayList<>(List.of(above))));
		near.setRotation(45);
		// Turned 45°, its faces no longer face the target's, and it is refused.
		assertNull(RoomController.getClosestbrotherSurface(target, new ArrayList<>(List.of(near))));
		near.setRotation(0);
		near.getRealWorldPosition().x = 0.75f; // its face 0.15 m off the target's side
		// So the reach lies between 0.05 and 0.15 m.
		assertNull(RoomController.getClosestbrotherSurface(target, new ArrayList<>(List.of(near))));
	}

	/** Stands the actor centred at (x, y), turned, then places it on the edge; its centre after. */
	private static Vector2 place(Edge edge, Object2D actor, float x, float y, float rotation) {
		return onRender(() -> {
			// Actor and world object are both turned, so they agree before the placing.
			actor.setRotation(rotation);
			actor.getWorldObject().setRotation(rotation);
			actor.setPosition(x - actor.getWidth() / 2, y - actor.getHeight() / 2);
			room().placeActorOnEdge(edge, actor);
			return actor.getAbsoluteOrigin();
		});
	}

	@Test
	void placeOnWallSideMeetsCornersBacksOntoItLinesUpEndsOffsetsDoorsAndFollowsArcs() {
		EditorFixture.open();
		Edge wallA = new Edge(new Vector2(4000, 100), new Vector2(0, 100)), wallB = new Edge(new Vector2(3900, 2900), new Vector2(3900, 100));
		Object2D bas = actor(object("Bas 40")); // 400 x 600
		// a corner 14 units from the end: that corner on the end, a quarter turn kept, another squared
		assertTrue(place(wallA, bas, 310, 310, 90).epsilonEquals(300, 300, 1e-2f));
		assertEquals(90, bas.getWorldObject().getRotation(), 0);
		// Turned 30 near the same end, the turn is squared to 0.
		Vector2 squared = place(wallA, bas, 33, 470, 30);
		assertEquals(0, bas.getRotation(), 0);
		assertTrue(bas.getRotatedVertices().stream().anyMatch(v -> v.epsilonEquals(0, 100, 1e-2f)), squared.toString());
		// else its back onto the side, turned to face out of it; within 5 cm of an end, lined up
		assertTrue(place(wallA, bas, 2000, 500, 0).epsilonEquals(2000, 400, 1e-2f));
		assertEquals(360, bas.getRotation(), 1e-3f);
		// The left end at 30 is within 50 units of the wall's end 0, so it is lined up on it:
		// centre 200.
		assertTrue(place(wallA, bas, 230, 500, 0).epsilonEquals(200, 400, 1e-2f));
		// a door sits a quarter of its depth into the wall, another constrained item on the wall's line
		WorldObject door = object("Porte");
		Object2D porte = actor(door); // 900 x 200
		// A quarter of the 200 depth, 50, past the side at x = 3900 puts the centre at 3950.
		assertTrue(place(wallB, porte, 3800, 1800, 90).epsilonEquals(3950, 1800, 1e-2f));
		// The door is recorded in metres: x is the wall line, z is minus the stage y.
		assertTrue(ProjectManager.getManager().getCurrentScene().getDoors().get(door).epsilonEquals(3.9f, 1.05f, -1.8f, 1e-4f));
		door.getModel().getInfo().getProperties().setProperty("role", "");
		// Without the door role, its face lies on x = 3900: centre 100 beyond, and it is kept as a
		// constraint.
		assertTrue(place(wallB, porte, 3800, 1800, 90).epsilonEquals(4000, 1800, 1e-2f));
		assertTrue(ProjectManager.getManager().getCurrentScene().getConstraints().containsKey(door));
		// on the arc wall: moved along the radius to half its width off the inner side, facing the centre
		Arc inner = onRender(() -> (Arc) room().getWallsSurfaces().stream().filter(s -> s instanceof Arc)
				.min((p, q) -> Float.compare(((Arc) p).getRadius(), ((Arc) q).getRadius())).get());
		Object2D table = actor(object("Table")); // 800 x 800
		Vector2 on = onRender(() -> {
			table.setPosition(2200, 2350);
			room().placeActorOnArc(inner, table);
			return table.getAbsoluteOrigin();
		});
		// 400 is half the table's 800 width.
		assertEquals(400, inner.distanceTo(on), 0.01f);
		// The centre moves along its radius: same angle as the first centre (2600, 2750) seen from
		// the arc's centre.
		assertEquals(new Vector2(2600, 2750).sub(inner.getCenter()).angle(), on.cpy().sub(inner.getCenter()).angle(), 1e-3f);
		// Turned half a turn from its radius, so it faces the centre.
		assertEquals(on.cpy().sub(inner.getCenter()).angle() + 180, table.getRotation(), 1e-3f);
	}

	@Test
	void detectEdgeSelectionPicksTheNearestEdgeWithinReach() {
		EditorFixture.open();
		Object2D bas = actor(object("Bas 40")); // 2000..2400 x 1500..2100
		Object2DEventProcessor processor = (Object2DEventProcessor) bas.getListeners().get(0);
		// The press is 60 units below the bottom edge at y = 1500.
		Edge bottom = onRender(() -> processor.detectEdgeSelection(new Vector3(2150, 1440, 0)));
		assertTrue(bottom.getMiddle().epsilonEquals(2200, 1500, 1e-2f) && bottom.isSelected());
		// The press is 50 units right of the right edge at x = 2400.
		Edge right = onRender(() -> processor.detectEdgeSelection(new Vector3(2450, 1600, 0)));
		assertTrue(right.getMiddle().epsilonEquals(2400, 1800, 1e-2f));
		// At 150 units off, no edge is picked, so the reach lies between 60 and 150.
		assertNull(onRender(() -> processor.detectEdgeSelection(new Vector3(2200, 1350, 0))));
	}

	@Test
	void commandStackIsTakenBackInReverseOrderAndMadeAgainInOrder() {
		EditorFixture.open();
		WorldObject table = object("Table");
		Object2D actor = actor(table);
		Vector3 a = table.getRealWorldPosition().cpy(), b = new Vector3(2, 0.375f, -2), c = new Vector3(2, 0.375f, -1);
		CommandStack stack = new CommandStack("déplacer", "déplacer", new ArrayList<>());
		stack.addCommand(new MoveCommand("1", "1", a, b, table));
		stack.addCommand(new MoveCommand("2", "2", b, c, table));
		// Adding the commands moves nothing, so the table is set by hand to where the two moves
		// ended.
		table.setRealWorldPosition(c.cpy());
		ChangeCommandController commands = new ChangeCommandController();
		commands.addCommand(stack);
		// One undo takes back the whole stack, both moves, back to a.
		assertTrue(onRender(commands::undo));
		assertEquals(a, table.getRealWorldPosition());
		// a lies at stage (1200, 2000), and c at (2000, 1000).
		assertTrue(actor.getAbsoluteOrigin().epsilonEquals(1200, 2000, 1e-2f));
		// Nothing is left to undo.
		assertFalse(onRender(commands::undo));
		assertTrue(onRender(commands::redo));
		assertEquals(c, table.getRealWorldPosition());
		assertTrue(actor.getAbsoluteOrigin().epsilonEquals(2000, 1000, 1e-2f));
	}
}
