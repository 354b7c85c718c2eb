/*
 * Loads a JSON project into a fresh Scene, then makes that scene, the file and the file's
 * catalogue array current together. Objects come from the file and from catalogue entries by the
 * same path: readObject builds the kind-specific object and read fills the members they share.
 * Wall and worktop plan points in metres become stage millimetres with their second coordinate
 * negated. Annotation points and world positions are taken as stored.
 */
package dressing.model;

import java.io.File;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import dressing.mathutils.Surface;
import melrorio.Commun.Fleche;
import melrorio.Commun.Measure;
import melrorio.assets.Material;
import melrorio.object3d.GeometryObject;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.PlinthObject;
import melrorio.object3d.Wall;
import melrorio.object3d.WorldObject;
import melrorio.scenes.Scene;
import melrorio.screens.wall.WallFragment;
import melrorio.ui.Note;
import param.MechanicPublicParam;

/**
 * Holds the open project (its file), its scene and its catalogue. The project file is JSON: world points in
 * metres as [x, y, z] (plan points as [x, z]), annotation points in stage units of their view,
 * images relative to the file.
 */
public class ProjectManager {
	/**
	 * getManager and getInstance both return this same object.
	 */
	public static ProjectManager instance = new ProjectManager();
	private File currentProject;
	private Scene currentScene;
	/**
	 * The file's catalogue array, or null when the file has none.
	 */
	private JsonValue catalogue;

	public static ProjectManager getManager() {
		return instance;
	}

	public static ProjectManager getInstance() {
		return instance;
	}

	public File getCurrentProject() {
		return currentProject;
	}

	public Scene getCurrentScene() {
		return currentScene;
	}

	public void setCurrentScene(Scene currentScene) {
		this.currentScene = currentScene;
	}

	public void open(File file) {
		// Parsing comes first, so a malformed file throws before the old scene is touched.
		JsonValue root = new JsonReader().parse(new com.badlogic.gdx.files.FileHandle(file));
		// Relative paths for the wall material and images resolve against this folder.
		File folder = file.getAbsoluteFile().getParentFile();
		if (currentScene != null)
			dressing.events.EventDriver.getDriver().unsubscribe(currentScene);
		Scene scene = new Scene();
		if (root.has("wallMaterial"))
			scene.getPreferences().setWallMtl(new Material(new File(folder, root.getString("wallMaterial")).getPath()));
		// walls, objects, notes, measures and arrows are read with no presence check, so each must
		// be in the file, even if empty.
		for (JsonValue json : root.get("walls")) {
			Wall wall = new Wall(json.getString("name"));
			float[] start = json.get("start").asFloatArray(), end = json.get("end").asFloatArray();
			// Height falls back to the shared default and sagitta to 0, but thickness has no
			// default and must be present.
			float height = json.getFloat("height", melrorio.Commun.Preferences.WALL_HEIGHT);
			// Start [1.2, 0.5] becomes stage (1200, -500), thickness 0.1 becomes 100 and sagitta
			// also scales by 1000, while height is passed as read.
			wall.setLine(new Vector2(start[0], -start[1]).scl(1000), new Vector2(end[0], -end[1]).scl(1000),
					json.getFloat("thickness") * 1000, height, json.getFloat("sagitta", 0) * 1000);
			read(wall, json, folder);
			scene.addActor(wall, false);
			if (json.has("fragmentHeight"))
				scene.getFragments().add(new WallFragment(wall, json.getFloat("fragmentHeight")));
		}
		for (JsonValue json : root.get("objects"))
			scene.addActor(readObject(json, folder), false);
		for (JsonValue json : root.get("notes"))
			scene.getNotes().add(new Note(json.getString("text"), point(json.get("position")), surface(json.get("context"))));
		for (JsonValue json : root.get("measures"))
			scene.getMeasures().add(new Measure(point(json.get("from")), point(json.get("to")), surface(json.get("context"))));
		for (JsonValue json : root.get("arrows"))
			scene.getFleches().add(new Fleche(point(json.get("from")), point(json.get("to")), surface(json.get("context"))));
		// Assigned last with the scene and file, so the getters only see the new project once
		// loading has finished.
		catalogue = root.get("catalogue");
		currentScene = scene;
		currentProject = file;
	}

	/**
	 * The names of the project's catalogue entries, in their order.
	 */
	public java.util.List<String> getCatalogueNames() {
		// Empty when the project has no catalogue; every entry must have a name.
		java.util.List<String> names = new java.util.ArrayList<>();
		if (catalogue != null)
			for (JsonValue json : catalogue)
				names.add(json.getString("name"));
		return names;
	}

	/**
	 * A new object made from the catalogue entry at that index, as the project's objects are.
	 */
	public WorldObject createCatalogueObject(int index) {
		// The index follows the getCatalogueNames order, so a list position maps to its entry;
		// each call builds a new object whose image paths resolve against the current project's
		// folder.
		return readObject(catalogue.get(index), currentProject.getAbsoluteFile().getParentFile());
	}

	private static WorldObject readObject(JsonValue json, File folder) {
		// Any kind other than element, worktop or plinth, including a missing one, gives a plain
		// WorldObject.
		String kind = json.getString("kind", "object");
		WorldObject object;
		if (kind.equals("element")) {
			KitchenElement element = new KitchenElement(json.getString("name"));
			if (json.has("params"))
				for (JsonValue param : json.get("params"))
					element.getMechanicDesign().addPublicParam(new MechanicPublicParam(param.name, param.asString()));
			String caisson = json.getString("caisson", "BAS");
			// Having params makes the design a parametric Space3DFree, and having none makes it a
			// fixed Space3D; the caisson type defaults to BAS.
			element.setDesignObject(json.has("params") ? new Space3DFree(element, caisson) : new Space3D(element, caisson));
			object = element;
		} else if (kind.equals("worktop")) {
			GeometryObject worktop = new GeometryObject(json.getString("name"));
			java.util.ArrayList<Vector2> points = new java.util.ArrayList<>();
			for (JsonValue point : json.get("points"))
				points.add(new Vector2(point.getFloat(0), -point.getFloat(1)).scl(1000));
			// bottom and thickness are required and passed as read, without the millimetre
			// scaling.
			worktop.setOutline(points, json.getFloat("bottom"), json.getFloat("thickness"));
			object = worktop;
		} else if (kind.equals("plinth")) {
			object = new PlinthObject(json.getString("name"));
		} else {
			object = new WorldObject(json.getString("name"));
		}
		read(object, json, folder);
		// update runs after read, so global.* parameters override the dimension from the file: a
		// global.l of 600 replaces a width of 0.5 with 0.6.
		if (object instanceof KitchenElement && ((KitchenElement) object).getDesignObject() instanceof Space3DFree)
			((Space3DFree) ((KitchenElement) object).getDesignObject()).update();
		return object;
	}

	/**
	 * The members every kind of object may give.
	 */
	private static void read(WorldObject object, JsonValue json, File folder) {
		if (json.has("position"))
			object.setRealWorldPosition(new Vector3(json.get("position").asFloatArray()));
		if (json.has("dimension")) {
			float[] d = json.get("dimension").asFloatArray();
			// A three-number dimension leaves the alternate depth at 0: [0.6, 0.72, 0.56] gives
			// (0.6, 0.72, 0.56, 0).
			object.getRealWorldDimension().set(d[0], d[1], d[2], d.length > 3 ? d[3] : 0);
		}
		// When their keys are absent, rotation and movability keep the object's current values,
		// while constraint and outer quotation fall back to false.
		object.setRotation(json.getFloat("rotation", object.getRotation()));
		if (json.has("type"))
			object.setType(WorldObject.ObjectType.valueOf(json.getString("type")));
		if (json.has("image"))
			object.setTopImage(new File(folder, json.getString("image")).getPath());
		if (json.has("front"))
			object.setFrontImage(new File(folder, json.getString("front")).getPath());
		if (json.has("color"))
			object.setColor(Color.valueOf(json.getString("color")));
		if (json.has("role"))
			object.getModel().getInfo().getProperties().setProperty("role", json.getString("role"));
		object.setConstraint(json.getBoolean("constraint", false));
		object.setMoveable(json.getBoolean("moveable", object.isMoveable()));
		object.setDrawOuterQuotation(json.getBoolean("outerQuotation", false));
		if (json.has("properties"))
			for (JsonValue property : json.get("properties"))
				object.getProperties().put(property.name, property.isBoolean() ? (Object) property.asBoolean() : property.asString());
	}

	private static Vector2 point(JsonValue json) {
		// The first two numbers are taken as they are, without scaling or negation.
		return new Vector2(json.getFloat(0), json.getFloat(1));
	}

	/**
	 * A wall side given as [start x, y, z, end x, y, z], or null for the room view.
	 */
	private static Surface surface(JsonValue json) {
		// A missing key and an explicit JSON null both give null.
		if (json == null || json.isNull())
			return null;
		float[] v = json.asFloatArray();
		return new Surface(new Vector3(v[0], v[1], v[2]), new Vector3(v[3], v[4], v[5]));
	}
}
