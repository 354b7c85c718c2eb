package melrorio.Commun;

import com.badlogic.gdx.math.Vector2;

import dressing.mathutils.Surface;
import melrorio.shapes.LineSegment;

/**
 * A measure between two points of a view: null context for the room view, else a wall side.
 */
public class Measure {
	private final LineSegment lineSegment;
	/**
	 * A null context means the room view. getContext hands it back as Object.
	 */
	private final Surface context;

	public Measure(Vector2 from, Vector2 to, Surface context) {
		lineSegment = new LineSegment(from, to);
		this.context = context;
	}

	public LineSegment getLineSegment() {
		return lineSegment;
	}

	public Object getContext() {
		return context;
	}
}
