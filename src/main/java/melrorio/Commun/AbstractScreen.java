package melrorio.Commun;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.math.Vector3;

/**
 * A view of the editor, run by a screen controller.
 */
public abstract class AbstractScreen extends ScreenAdapter {

	/**
	 * A raw ScreenController, so getObject results come back as plain Object.
	 */
	public abstract ScreenController getController();

	/**
	 * A stage point of this view in world coordinates (metres).
	 */
	public abstract Vector3 toWorldCoordiantes(Vector3 stagePoint);
}
