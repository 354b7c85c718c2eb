package melrorio.Commun;

import com.badlogic.gdx.scenes.scene2d.Stage;

import dressing.events.EventHandler;
import dressing.ui.ChangeCommandController;
import melrorio.object3d.WorldObject;

/**
 * The controller of a view: its stages, its actors of type T and the undo of its changes.
 */
public interface ScreenController<T> extends EventHandler {

	ChangeCommandController getChangeCommandController();

	Stage getStage();

	Stage getUIStage();

	/**
	 * Null when the object has no actor in this view.
	 */
	T getObject(WorldObject worldObject);

	float[] getScales();

	void addActor(Object actor);

	void clear();

	/**
	 * x and y are in stage units: world x times 1000, and world z negated and times 1000.
	 */
	void dropActor(Object actor, float x, float y);

	void rectifyPosition(T actor);

	void reloadActor(WorldObject... worldObject);

	void reloadActors();

	void removeActor(Object actor);

	void updateObject(WorldObject object);

	void updateWorldObject(T actor);
}
