/*
 * Acts on four event topics in handle. A selection event moves the selected flag from the old
 * object to the new one, a removal request deletes the object and announces it, and a show request
 * unhides it. The object list, the constraint and door maps keyed by object, and selectedobject
 * are shared state: removeWorldObject clears an object from all of them.
 */
package melrorio.scenes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.math.Vector3;

import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.events.EventHandler;
import dressing.mathutils.Edge;
import melrorio.Commun.Fleche;
import melrorio.Commun.Measure;
import melrorio.Commun.Preferences;
import melrorio.object3d.WorldObject;
import melrorio.screens.wall.WallFragment;
import melrorio.ui.Note;

/**
 * The scene of the open project: its objects, annotations and preferences; it keeps the selected
 * object (none after a click in the void), removes the objects whose removal is requested and shows
 * again the hidden ones asked for.
 */
public class Scene implements EventHandler {
	/** the running libGDX game */
	public static Game game;

	private final ArrayList<WorldObject> sceneObjects = new ArrayList<>();
	private final ArrayList<Note> notes = new ArrayList<>();
	private final ArrayList<Measure> measures = new ArrayList<>();
	private final ArrayList<Fleche> fleches = new ArrayList<>();
	private final ArrayList<WallFragment> fragments = new ArrayList<>();
	/**
	 * Each anchor is stored as a copy, so later changes to the caller's vector do not move it.
	 */
	private final Map<WorldObject, Vector3> constraints = new HashMap<>();
	private final Map<WorldObject, Vector3> doors = new HashMap<>();
	private Preferences preferences = new Preferences();
	private WorldObject selectedobject;

	public Scene() {
		subscribe(SceneEvent.OBJECT_SELECTED.name(), SceneEvent.VOID_CLICK.name(), SceneEvent.REMOVE_OBJECT_REQUEST.name(),
				SceneEvent.SHOW_OBJECT.name());
	}

	@Override
	public void handle(Event event) {
		// valueOf throws IllegalArgumentException for a topic that is not a SceneEvent name.
		switch (SceneEvent.valueOf(event.getTopic())) {
		case OBJECT_SELECTED:
		case VOID_CLICK:
			// Only Map data carries a source. VOID_CLICK arrives with null data, which gives a
			// null source and leaves nothing selected.
			Object source = event.getData() instanceof Map ? ((Map<?, ?>) event.getData()).get("source") : null;
			if (selectedobject != null)
				selectedobject.setSelected(false);
			// An object outside sceneObjects is never selected; the old object was unflagged
			// first.
			selectedobject = source instanceof WorldObject && sceneObjects.contains(source) ? (WorldObject) source : null;
			if (selectedobject != null)
				selectedobject.setSelected(true);
			break;
		case REMOVE_OBJECT_REQUEST:
			WorldObject object = (WorldObject) event.getData();
			// An object that is absent, for example from a repeated request, is skipped, so
			// DELETE_OBJECT is delivered at most once per removal.
			if (sceneObjects.contains(object)) {
				removeWorldObject(object);
				EventDriver.getDriver().deliverEvent(SceneEvent.DELETE_OBJECT, object);
			}
			break;
		case SHOW_OBJECT:
			if (event.getData() instanceof WorldObject)
				((WorldObject) event.getData()).setHidden(false);
			break;
		default:
			break;
		}
	}

	public ArrayList<WorldObject> getSceneObjects() {
		return sceneObjects;
	}

	public ArrayList<Note> getNotes() {
		return notes;
	}

	public ArrayList<Measure> getMeasures() {
		return measures;
	}

	public ArrayList<Fleche> getFleches() {
		return fleches;
	}

	public ArrayList<WallFragment> getFragments() {
		return fragments;
	}

	public Preferences getPreferences() {
		return preferences;
	}

	public void setPreferences(Preferences preferences) {
		this.preferences = preferences;
	}

	public WorldObject getSelectedobject() {
		return selectedobject;
	}

	/**
	 * Adding an object twice keeps one entry. select only replaces the reference; the selected
	 * flags of the objects stay as they are.
	 */
	public void addActor(WorldObject object, boolean select) {
		if (!sceneObjects.contains(object))
			sceneObjects.add(object);
		if (select)
			selectedobject = object;
	}

	/**
	 * Also drops the object's wall and door anchors, and clears the selection when the object was
	 * the selected one.
	 */
	public void removeWorldObject(WorldObject object) {
		sceneObjects.remove(object);
		removeConstraint(object);
		if (selectedobject == object)
			selectedobject = null;
	}

	public void hide(WorldObject object) {
		object.setHidden(true);
	}

	/**
	 * Links an object to the wall at the given world point.
	 */
	public void addConstraint(WorldObject object, Vector3 anchor) {
		constraints.put(object, anchor.cpy());
	}

	public void addDoor(WorldObject object, Vector3 anchor) {
		doors.put(object, anchor.cpy());
	}

	/**
	 * Clears the object from both maps, so one call undoes addConstraint and addDoor alike.
	 */
	public void removeConstraint(WorldObject object) {
		constraints.remove(object);
		doors.remove(object);
	}

	public Map<WorldObject, Vector3> getConstraints() {
		return constraints;
	}

	public Map<WorldObject, Vector3> getDoors() {
		return doors;
	}

	/**
	 * Returns the first fragment, in list order, whose holds accepts the edge, or empty when none
	 * does.
	 */
	public Optional<WallFragment> findFragment(Edge edge) {
		return fragments.stream().filter(fragment -> fragment.holds(edge)).findFirst();
	}
}
