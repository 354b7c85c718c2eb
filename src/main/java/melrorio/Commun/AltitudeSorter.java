package melrorio.Commun;

import java.util.Comparator;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import melrorio.object3d.Object2D;
import melrorio.screens.wall.Wall2D;

/**
 * Orders the actors of a view by altitude: the background first, then the walls, then the objects
 * by the height of their top, then the rest (annotations, tools) above them.
 */
public class AltitudeSorter implements Comparator<Actor> {
	private static final AltitudeSorter sorter = new AltitudeSorter();

	public static AltitudeSorter getSorter() {
		return sorter;
	}

	private static float altitude(Actor actor) {
		if (actor instanceof WidgetGroup)
			return -Float.MAX_VALUE;
		if (actor instanceof Wall2D)
			return -Float.MAX_VALUE / 2f;
		if (actor instanceof Object2D) {
			Object2D object2D = (Object2D) actor;
			if (object2D.getWorldObject().getRealWorldPosition() == null)
				return object2D.getWorldObject().getRealWorldDimension().y;
			// Top = centre + half height: centre 0.9 and height 0.8 give 1.3.
			return object2D.getWorldObject().getRealWorldPosition().y + object2D.getWorldObject().getRealWorldDimension().y / 2f;
		}
		// Everything else goes on top.
		return Float.MAX_VALUE;
	}

	@Override
	public int compare(Actor a, Actor b) {
		return Float.compare(altitude(a), altitude(b));
	}
}
