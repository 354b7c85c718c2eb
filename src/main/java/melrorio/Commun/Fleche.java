package melrorio.Commun;

import com.badlogic.gdx.math.Vector2;

import dressing.mathutils.Surface;
import melrorio.shapes.FlecheSegment;

/**
 * An arrow of a view: null context for the room view, else a wall side.
 */
public class Fleche {
	private final FlecheSegment flecheSegment;
	/**
	 * A null context means the room view. getContext hands it back as Object.
	 */
	private final Surface context;

	public Fleche(Vector2 from, Vector2 to, Surface context) {
		flecheSegment = new FlecheSegment(from, to);
		this.context = context;
	}

	public FlecheSegment getFlecheSegment() {
		return flecheSegment;
	}

	public Object getContext() {
		return context;
	}
}
