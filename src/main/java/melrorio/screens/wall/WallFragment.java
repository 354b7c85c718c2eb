package melrorio.screens.wall;

import com.badlogic.gdx.math.Vector2;

import dressing.mathutils.Edge;
import geometry.Shape;
import melrorio.object3d.Wall;

/**
 * A part of a wall with a height of its own (metres).
 */
public class WallFragment {
	private final Wall wall;
	private final float height;

	public WallFragment(Wall wall, float height) {
		this.wall = wall;
		this.height = height;
	}

	public Wall getWall() {
		return wall;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * true when the edge is one of the wall's sides.
	 */
	public boolean holds(Edge edge) {
		// Only the middle is tested: the edge counts when its middle is within 1 of any side.
		Vector2 middle = edge.getMiddle();
		for (Shape side : wall.getSides())
			if (side.distanceTo(middle) < 1f)
				return true;
		return false;
	}
}
