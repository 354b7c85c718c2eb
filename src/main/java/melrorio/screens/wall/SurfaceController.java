/*
 * Shows one wall surface as a 2D front view in libGDX and keeps its actors in step with the 3D
 * scene objects. setSurface, or the surface constructor, builds the stages on the first call;
 * later calls only swap the background and clear the actors. reloadActors then projects each scene
 * object that lies on the surface into stage units, 1000 per world unit, and updateWorldObject
 * maps a moved actor's centre back to world coordinates. The layout helpers (fit, push and
 * closest-neighbour searches) move and resize actors on the stage and write widths back through
 * updateworldObject. Scene events reach handle only while handleEvent is true, and pan, zoom and
 * grid drawing share one orthographic camera.
 */
package melrorio.screens.wall;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import dressing.events.Event;
import dressing.events.EventHandler;
import dressing.mathutils.Surface;
import dressing.model.Intervale;
import dressing.model.ProjectManager;
import dressing.model.Space3DFree;
import dressing.ui.ChangeCommandController;

import melrorio.Commun.Fleche;
import melrorio.Commun.GroupSelection;
import melrorio.Commun.Measure;
import melrorio.Commun.ScreenController;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object2D;
import melrorio.object3d.Wall;
import melrorio.object3d.WorldObject;
import melrorio.scenes.SceneEvent;
import melrorio.screens.room.RoomController;
import melrorio.ui.ActionItem;
import melrorio.ui.Note;
import melrorio.ui.ObjectMenuList;

import java.awt.Canvas;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import param.MechanicPublicParam;

public class SurfaceController implements ScreenController<Object2D>, EventHandler {

	private Surface surface;
	/**
	 * Actors currently shown on this surface. They are kept in step with the children of
	 * actorsLayer and with wallSpaceManager, and getObject and updateObject search them by
	 * world-object identity.
	 */
	private Array<Object2D> attachedActors = new Array<Object2D>();
	private Stack stack;
	private Table background;
	private Table actorsLayer;
	private Stage stage;
	private Stage uiStage;
	private InputMultiplexer inputMultiplexer;
	private WallActionController wallActionController;
	private SurfaceManager wallSpaceManager;
	/**
	 * Stage units per world unit on each axis. calculateStageScales sets both to 1000, and
	 * getScales hands out the inverse.
	 */
	private float scaleX;
	private float scaleY;
	/**
	 * Actor that the cousin-based fit methods use as their fixed neighbour. While it is null, or
	 * when the moving actor is the reference itself, they search for the nearest cousin instead.
	 */
	private Object2D reference = null;
	/**
	 * Gate for handle. It starts false, so no subscribed event has any effect until
	 * setHandleEvent(true) is called.
	 */
	private boolean handleEvent;

	private ChangeCommandController changeCommandController = new ChangeCommandController();

	private Image backGroundImg;

	private Skin skin;

	static Canvas lastcanvass = null;
	static int lastwidth, lasthight;
	/**
	 * These are static, so the last zoom and camera position are shared by every
	 * SurfaceController; zommInOut and the pan handler write them.
	 */
	static float lastzoom = 1f;
	static Vector3 lastcameraposition = new Vector3();

	private ShapeRenderer shapeRenderer;
	private OrthographicCamera camera;
	/**
	 * Scratch vector reused by zommInOut, drawMapInfos and drawGridMapInfos for project and
	 * unproject, so per-frame drawing does not allocate a new vector each time.
	 */
	private final Vector3 tmp = new Vector3();
	private final Vector3 tmp2 = new Vector3();

	private float circle1X = 0, circle1Y = 0, radius1 = 10;
	private float dragOffsetX = 0, dragOffsetY = 0;
	/**
	 * Right-button drag state. panning is set on right press and cleared on right release, and
	 * lastPanX/lastPanY hold the previous screen point so that each drag event moves only by the
	 * delta since the last one.
	 */
	private boolean panning = false;
	private int lastPanX, lastPanY;
	private float gridSize1m = 1000; // 1 mètre
	private float gridSize = 100; // 10 cm
	private float gridSize1cm = 10; // 1 cm
	/**
	 * When true, snap rounds values to the nearest multiple of gridSize1cm.
	 */
	private boolean snapEnabled = true;
	private SpriteBatch custombatch;
	private BitmapFont font;
	private SpriteBatch batch2;

	/**
	 * Viewport shared by stage and tempstage, built once around camera in createStage.
	 */
	ScreenViewport screenviewport;
	Stage tempstage;

	/**
	 * Subscribes to the eight scene topics that handle reacts to, then creates the action
	 * controller, an empty input multiplexer and the surface manager. No stage exists until a
	 * surface is set.
	 */
	public SurfaceController() {
		
		subscribe(SceneEvent.DELETE_OBJECT.name(), SceneEvent.OBJECT_SELECTED.name(), SceneEvent.OBJECT_CHANGED.name(),
				SceneEvent.DISPLAY_ACTIONS_MENU.name(), SceneEvent.OBJECT_DROP.name(), SceneEvent.SHOW_OBJECT.name(),
				SceneEvent.HIDE_OBJECT.name(), SceneEvent.VOID_CLICK.name());

		wallActionController = new WallActionController(this); // ajout des actions de la scene en mode 2d
		inputMultiplexer = new InputMultiplexer();
		wallSpaceManager = new SurfaceManager(this);
	}

	/**
	 * Package-private shortcut that runs the default setup and then setSurface, so the stages are
	 * built straight away.
	 */
	SurfaceController(Surface surface) {
		this();
		setSurface(surface);

	}

	/**
	 * Stores the surface first, because prepareStage reads it to load the wall texture, and then
	 * lets wallSpaceManager refresh against this controller.
	 */
	public void setSurface(Surface surface) {
		this.surface = surface;
		prepareStage();
		
		wallSpaceManager.update(this);
	}

	/**
	 * Builds the rendering objects and stage layers and registers input. The camera, viewport and
	 * the three stages are created only when they are still null, while the shape renderer,
	 * batches and font are created anew on every call. surface must already be set, because
	 * buildLayers reads its wall material.
	 */
	public void createStage() {

		shapeRenderer = new ShapeRenderer();

		if (camera == null) {
			camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			camera.setToOrtho(false);
			camera.update();

			// le viewport ne recentre pas la caméra lors du redimensionnement
			screenviewport = new ScreenViewport(camera) {
				@Override
				public void update(int screenWidth, int screenHeight, boolean centerCamera) {
					// Only the screen rectangle is set here, so the base viewport's own resize
					// logic, including recentring the camera, does not run when the window changes
					// size.
					setScreenBounds(0, 0, screenWidth, screenHeight);
				}
			};

			// Applies the initial window size once, so the screen rectangle is set before any
			// stage uses the viewport.
			screenviewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		}

		// stage and tempstage draw through the same viewport and camera, so both follow pan and
		// zoom. uiStage gets its own ScreenViewport and is unaffected by pan and zoom unless
		// syncCamera copies the camera state across.
		if (stage == null) {
			stage = new Stage(screenviewport);
			tempstage = new Stage(screenviewport);
			uiStage = new Stage(new ScreenViewport());
		}
		custombatch = new SpriteBatch();
		font = new BitmapFont();
		batch2 = new SpriteBatch();

		// Order matters: scales come first, then the layers that fill stage, then the positioner
		// from OnSurfacePositioner on uiStage, and finally the input processors that feed all of
		// them.
		calculateStageScales();

		buildLayers();

		uiStage.addActor(OnSurfacePositioner.getPositioner());

		createInputMultiplexer();


	}

	/**
	 * The first call builds everything through createStage. Later calls reuse the stages, swap the
	 * background image for the new surface, drop every actor from the layer and from
	 * attachedActors, and resize the positioner to uiStage. reloadActors must run afterwards to
	 * show objects again.
	 */
	void prepareStage() {
		if (stage == null) {
			createStage();
		} else {
			rebuildBackgroundLayer();
			actorsLayer.clear();
			attachedActors.clear();
			calculateStageScales();
			wallSpaceManager.update(this);
			OnSurfacePositioner.getPositioner().setSize(uiStage.getWidth(), uiStage.getHeight());
		}

	}

	/**
	 * InputMultiplexer offers each event to its processors in order and stops at the first one
	 * that returns true. uiStage therefore has priority, then stage, then wallActionController.
	 * The final adapter handles zoom and right-drag panning only for events none of them consumed,
	 * and it never consumes any itself.
	 */
	void createInputMultiplexer() {
		inputMultiplexer.addProcessor(uiStage);
		inputMultiplexer.addProcessor(stage);
		inputMultiplexer.addProcessor(wallActionController);

		inputMultiplexer.addProcessor(new InputAdapter() {
			@Override
			public boolean keyDown(int keycode) {
				// The pressed-key state is tested rather than keycode. This gives one zoom step
				// per key-down event while MINUS or PLUS is held.
				if (Gdx.input.isKeyPressed(Input.Keys.MINUS)) { // -: zoom avant

					zommInOut(-1);

				} else if (Gdx.input.isKeyPressed(Input.Keys.PLUS)) { // +: zoom arrière

					zommInOut(1);

				}

				return false;
			}

			@Override
			public boolean touchDown(int screenX, int screenY, int pointer, int button) {
				// The right button starts a pan; other buttons fall through untouched.
				if (button == Input.Buttons.RIGHT) {
					panning = true;
					lastPanX = screenX;
					lastPanY = screenY;

					return false;
				}
				return false;
			}

			@Override
			public boolean touchDragged(int screenX, int screenY, int pointer) {
				if (panning) {
					int dx = screenX - lastPanX;
					int dy = screenY - lastPanY;

					// Screen deltas are scaled by zoom to become world units. x is subtracted so
					// the view follows the pointer, and y is added because screen y grows downward
					// while world y grows upward. Example: dragging 10 px right and 5 px down at
					// zoom 2 moves the camera by -20 in x and +10 in y before snapping.
					float newX = camera.position.x - dx * camera.zoom;
					float newY = camera.position.y + dy * camera.zoom;

					camera.position.set(snap(newX), snap(newY), 0);
					camera.update();
					// A copy is stored so the static field does not alias the live camera vector.
					lastcameraposition = camera.position.cpy();

					lastPanX = screenX;
					lastPanY = screenY;
					return false;
				}
				return false;
			}

			@Override
			public boolean touchUp(int screenX, int screenY, int pointer, int button) {
				if (button == Input.Buttons.RIGHT)
					panning = false;
				return false;
			}

			@Override
			public boolean scrolled(int amount) {

				// Positive scroll amounts zoom out by one step and negative ones zoom in; only the
				// sign of the amount is used.
				zommInOut(amount);

				return false;
			}

		});
	}

	/**
	 * Rounds to the nearest multiple of gridSize1cm (10 units). Example: 1234.6 / 10 = 123.46,
	 * which rounds to 123 and gives 1230. A value of 1235 gives 1240, because Math.round rounds
	 * halves up.
	 */
	private float snap(float value) {
		if (!snapEnabled)
			return value;
		return Math.round(value / gridSize1cm) * gridSize1cm;
	}

	/**
	 * Draws grid lines in the positive quadrant only, from the origin up to the right and top
	 * edges of the visible area. It uses whatever projection shapeRenderer currently holds;
	 * ajustcamera is where this class sets that to camera.combined. Nothing is drawn left of or
	 * below the origin.
	 */
	public void drawGrid() {
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

		// Visible world rectangle: half the viewport size, scaled by zoom, on each side of the
		// camera position.
		float left = camera.position.x - camera.viewportWidth * camera.zoom / 2;
		float right = camera.position.x + camera.viewportWidth * camera.zoom / 2;
		float bottom = camera.position.y - camera.viewportHeight * camera.zoom / 2;
		float top = camera.position.y + camera.viewportHeight * camera.zoom / 2;

		// The number of whole metre steps (1000 units) up to the right edge decides whether the
		// fine grid is drawn. Example: right = 2500 gives 2, so lines every 10 units (1 cm) are
		// drawn. right = 3200 gives 3, and the 1 cm grid is skipped; at that range it would be
		// over 300 lines per axis.
		int xcount = (int) (right / gridSize1m);

		// sous/grille 1 cm

		if (xcount <= 2) {

			shapeRenderer.setColor(0.3f, 0.3f, 0.3f, 1);

			// Each pass runs from 0 up to the view edge in gridSize1cm steps, so the line count
			// grows with the distance of that edge from the origin.
			for (float x = 0; x <= right; x += gridSize1cm) {
				shapeRenderer.line(x, 0, x, top);

			}
			for (float y = 0; y <= top; y += gridSize1cm) {
				shapeRenderer.line(0, y, right, y);

			}
		}

		// grille 10cm

		shapeRenderer.setColor(0.3f, 0.2f, 0.8f, 1);

		// The 10 cm lines, every 100 units, are drawn at every zoom level.
		for (float x = 0; x <= right; x += gridSize) {
			shapeRenderer.line(x, 0, x, top);

		}
		for (float y = 0; y <= top; y += gridSize) {
			shapeRenderer.line(0, y, right, y);

		}

		// grille 1M
		shapeRenderer.setColor(0.9f, 0.1f, 0.1f, 1);

		// Metre lines are drawn last, so they lie on top of the finer grids.
		for (float x = 0; x <= right; x += gridSize1m) {
			shapeRenderer.line(x, 0, x, top);
			xcount++;

		}
		for (float y = 0; y <= top; y += gridSize1m) {
			shapeRenderer.line(0, y, right, y);

		}

		shapeRenderer.end();
	}

	/**
	 * Moves the camera while Z/S (up/down) or Q/D (left/right) is held. Z and S exclude each
	 * other, as do Q and D, but one key from each pair can combine into a diagonal move.
	 */
	public void handleCameraInput() {

		// The speed is 2000 world units per second, scaled by zoom so the on-screen speed stays
		// the same at any zoom. Example: at 60 fps (delta about 0.0167 s) and zoom 2, each frame
		// moves about 33.3 * 2 = 66.7 units.
		float speed = 2000 * Gdx.graphics.getDeltaTime();
		float move = speed * camera.zoom;

		if (Gdx.input.isKeyPressed(Input.Keys.Z)) {// Déplacer caméra en haut
			camera.position.y += move;
		} else if (Gdx.input.isKeyPressed(Input.Keys.S)) {// Déplacer caméra en bas
			camera.position.y -= move;

		}

		if (Gdx.input.isKeyPressed(Input.Keys.Q)) {// Déplacer caméra à gauche
			camera.position.x -= move;
		} else if (Gdx.input.isKeyPressed(Input.Keys.D)) {// Déplacer caméra à droite
			camera.position.x += move;
		}

		camera.update();
	}

	/**
	 * Per-frame keyboard zoom for held MINUS/PLUS keys. zommInOut looks only at the sign, so the
	 * delta-scaled amount does not change the step size: each frame still changes zoom by a factor
	 * of 1.1.
	 */
	public void handleZoom() {

		float amount = 10 * Gdx.graphics.getDeltaTime();

		if (Gdx.input.isKeyPressed(Input.Keys.MINUS)) { // -: zoom avant

			zommInOut(-1 * amount);

		} else if (Gdx.input.isKeyPressed(Input.Keys.PLUS)) { // +: zoom arrière

			zommInOut(amount);

		}

	}

	/**
	 * Zooms in for negative amounts and out for positive ones by a fixed factor of 1.1, then
	 * clamps the result and records it in the static lastzoom. Example: zoom 1 with amount 3
	 * becomes 1.1, and with amount -3 it becomes about 0.909. An amount of zero leaves zoom
	 * unchanged but still updates the camera.
	 */
	public void zommInOut(float amount) {

		float zoomFactor = 1.1f;

		int mx = Gdx.input.getX();
		int my = Gdx.input.getY();

		tmp.set(mx, my, 0);
		camera.unproject(tmp);
		float beforeX = tmp.x;
		float beforeY = tmp.y;

		if (amount > 0)
			camera.zoom *= zoomFactor;
		else if (amount < 0)
			camera.zoom /= zoomFactor;

		// Keeps zoom between 0.005 and 200; at zoom 200, one screen pixel covers 200 world units.
		camera.zoom = MathUtils.clamp(camera.zoom, 0.005f, 200.f);

		camera.update();

		lastzoom = camera.zoom;

	}

	/**
	 * Refreshes the camera matrices and points shapeRenderer at them, so later ShapeRenderer
	 * drawing such as drawGrid works in world units. It then marks the point (circle1X, circle1Y)
	 * with a red filled circle of radius1 world units.
	 */
	public void ajustcamera() {

		camera.update();

		shapeRenderer.setProjectionMatrix(camera.combined);

		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(1, 0, 0, 1);
		shapeRenderer.circle(circle1X, circle1Y, radius1);

		shapeRenderer.end();
	}

	/**
	 * Draws the overlays in screen space: axis labels, the snapped world position under the mouse
	 * with the window size, the raw mouse position, and memory use, followed by the tempstage
	 * contents. custombatch and batch2 keep SpriteBatch's default projection, so their text
	 * positions are pixels from the lower-left corner of the window.
	 */
	public void drawMapInfos() {

		drawGridMapInfos();

		custombatch.begin();

		int mx = Gdx.input.getX();
		int my = Gdx.input.getY();

		int modmy = Gdx.graphics.getHeight() - my;
		tmp.set(mx, my, 0);
		// Converts screen to world coordinates; unproject also flips y, since mouse y is counted
		// from the top of the window.
		camera.unproject(tmp);

		// Afficher les coordonnées au coin inférieur gauche
		font.setColor(Color.BLACK);
		float wx = tmp.x;
		float wy = tmp.y;

		// The displayed value is snapped to 10 units, the same rounding that panning applies to
		// the camera.
		wx = snap(wx);
		wy = snap(wy);

		String coords = String.format("X: %.2f  Y: %.2f w:%d h:%d", wx, wy, Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight());
		font.draw(custombatch, coords, 50, 50); // en bas à gauche (ajuste au besoin)

		String rawcoords = String.format("X: %d  Y: %d ", mx, my);
		font.draw(custombatch, rawcoords, 40, 80); // en bas à gauche (ajuste au besoin)

		custombatch.end();

		// AFFICHAGE MEMOIRE DE LA JVM

		batch2.begin();

		// Placed 200 px left of the right edge and 20 px up, in screen pixels.
		font.draw(batch2, getMemoryUsageString(), Gdx.graphics.getWidth() - 200, 20); // en bas à droite

		batch2.end();

		// tempstage shares the main viewport, so its actors are drawn in world coordinates, after
		// the text.
		tempstage.draw();

	}

	private static final Runtime runtime = Runtime.getRuntime();

	/**
	 * Used memory is the allocated heap minus its free part, and both results are divided by
	 * 1024*1024. Example: 512 MiB allocated with 200 MiB free and a 2048 MiB cap gives "Mem: 312.0
	 * / 2048 MB".
	 */
	private String getMemoryUsageString() {

		long maxMemory = runtime.maxMemory(); // plafond max alloué à la JVM
		long totalMemory = runtime.totalMemory(); // mémoire allouée
		long freeMemory = runtime.freeMemory(); // mémoire libre dans cet espace
		long usedMemory = totalMemory - freeMemory;

		// conversions en MB
		float usedMB = usedMemory / (1024f * 1024f);
		float maxMB = maxMemory / (1024f * 1024f);

		return String.format("Mem: %.1f / %.0f MB", usedMB, maxMB);
	}

	/**
	 * Labels each metre line of the grid. Each label is placed at a world point beside its line
	 * and then projected to screen pixels, because custombatch draws in pixels.
	 */
	private void drawGridMapInfos() {

		// Dessiner les graduations des axes (en mètres)

		custombatch.begin();

		float left = camera.position.x - camera.viewportWidth * camera.zoom / 2;
		float right = camera.position.x + camera.viewportWidth * camera.zoom / 2;
		float bottom = camera.position.y - camera.viewportHeight * camera.zoom / 2;
		float top = camera.position.y + camera.viewportHeight * camera.zoom / 2;

		shapeRenderer.setColor(0.9f, 0.1f, 0.1f, 1);
		int repx = 0;
		for (float x = 0; x <= right; x += gridSize1m) {

			// Labels count metres from the origin: "0 m" and "1 m" for the first two, then bare
			// numbers, so the label at x = 3000 reads "3".
			String rep = repx <= 1 ? String.format("%d m", repx) : String.format("%d", repx);
			// 20 units left of the line and 10 below the x axis, so the label sits under the axis
			// next to its line.
			tmp.set(x - 20, -10, 0);
			camera.project(tmp);
			font.draw(custombatch, rep, tmp.x, tmp.y);
			repx++;

		}

		int repy = 0;
		for (float y = 0; y <= top; y += gridSize1m) {

			String rep = repx <= 1 ? "" : String.format("%d", repy);
			// 40 units left of the y axis and 10 above each metre line.
			tmp.set(-40, y + 10, 0);
			camera.project(tmp);
			font.draw(custombatch, rep, tmp.x, tmp.y);
			repy++;
		}

		custombatch.end();

	}

	/**
	 * Stack draws its children in the order they were added, so the wall image in the background
	 * table lies under the actors table. setFillParent makes the stack cover the whole stage.
	 */
	void buildLayers() {
		stack = new Stack();
		stack.setFillParent(true);
		stage.addActor(stack);
		buildBackgroundLayer();
		buildActorLayer();
	}

	/**
	 * Prepares the wall material from the scene preferences, then shows the current surface's wall
	 * albedo map as the background. It needs surface set and stack built; grow stretches the image
	 * over the whole table cell.
	 */
	public void buildBackgroundLayer() {
		background = new Table();

		ProjectManager.instance.getCurrentScene().getPreferences().getWallMtl().prepare();

		backGroundImg = new Image(surface.getWall().getMaterial().getAlbedoMap());
		background.add(backGroundImg).grow();
		stack.add(background);
	}

	/**
	 * Reuses the background table from buildBackgroundLayer and only replaces its image with the
	 * new surface's albedo map. The preferences material is not prepared again here.
	 */
	public void rebuildBackgroundLayer() {
		background.clear();
		backGroundImg = new Image(surface.getWall().getMaterial().getAlbedoMap());
		background.add(backGroundImg).grow();
	}

	/**
	 * Actors are added straight onto this table with addActor, outside its cell layout, so their
	 * own x, y and size decide where they appear.
	 */
	private void buildActorLayer() {
		actorsLayer = new Table();
		stack.add(actorsLayer);
	}

	/**
	 * Turns a dropped WorldObject into a 2D actor on this surface. The actor is sized, given a
	 * depth offset of half the object's depth (negative for constraint objects), and registered
	 * with attachedActors and wallSpaceManager. The object is then turned to the surface's y
	 * rotation and added to the current scene. Any other dropped type is ignored.
	 */
	@Override
	public void dropActor(Object actor, float x, float y) {
		if (actor instanceof WorldObject) {
			Object2D article = ((WorldObject) actor).create2DObject();
			actorsLayer.addActor(article);
			setStageDimension(article);
			// PROFONDEUR DECALEE --> g/2 OU -g/2
			float z = article.getWorldObject().getRealWorldDimension().z * 0.5f;
			if (article.getWorldObject().isConstraint()) {
				z = -z;
			}
			// Example: an object 0.58 deep gets z = 0.29, or -0.29 when it is a constraint.
			article.setZ(z);
			article.setPosition(x, y);

			attachedActors.add(article);
			wallSpaceManager.addActor(article);
			((WorldObject) actor).setRotation(surface.getyRotation());
			// fitToStage then recomputes size and position from the world object's own position
			// and dimensions, replacing the values set just above.
			fitToStage(article);

			ProjectManager.getManager().getCurrentScene().addActor((WorldObject) actor, false);
		}

	}

	/**
	 * Fixed at 1000 stage units per world unit on both axes, whatever the surface or screen size.
	 */
	private void calculateStageScales() {
		scaleX = 1000;
		scaleY = 1000;
	}

	/**
	 * The stage size is the world width from getActiveWidth and the world height, each multiplied
	 * by 1000. Example: 0.6 by 0.72 gives 600 by 720 stage units.
	 */
	private void setStageDimension(Object2D actor) {
		calculateStageScales();
		float stageWidth = actor.getWorldObject().getActiveWidth() * scaleX;
		float stageHeight = actor.getWorldObject().getRealWorldDimension().y * scaleY;
		actor.setSize(stageWidth, stageHeight);
	}

	/**
	 * Only clears the active-width flag on the world object of every attached actor; positions are
	 * left as they are.
	 */
	public void setActorsRealWorldPosition() {
		for (Object2D actor : attachedActors) {
			actor.getWorldObject().setActiveWidth(false);
		}
	}

	/**
	 * Syncs a 2D actor from its world object. Size comes from getActiveWidth and height, and the
	 * lower-left corner from the world centre projected onto the surface. Non-constraint kitchen
	 * elements then get a depth of half their active depth, and finally the front-view texture and
	 * colours are applied.
	 */
	private void fitToStage(Object2D object2d) {
		float height = object2d.getWorldObject().getRealWorldDimension().y * scaleY;
		float width = object2d.getWorldObject().getActiveWidth() * scaleX;
		object2d.setWidth(width);
		object2d.setHeight(height);
		Vector3 positionSurface = getSurfacePosition(object2d);
		object2d.setPosition(positionSurface.x, positionSurface.y, positionSurface.z);

		if (object2d.getWorldObject() instanceof KitchenElement
				&& !object2d.getWorldObject().isConstraint()) {
			object2d.setZ(((KitchenElement) object2d.getWorldObject()).getActiveDepth() * 0.5f);
			
		}

		object2d.setTopView(false);
		object2d.adjustTextureAndColors();

	}

	/**
	 * Projects the world position, treated as the object's centre, into surface coordinates, moves
	 * it to the lower-left corner and scales x and y to stage units; z stays unscaled, in world
	 * units. Example: surface point (1.2, 0.9) with width 0.6 and height 0.72 gives x = (1.2 -
	 * 0.3) * 1000 = 900 and y = (0.9 - 0.36) * 1000 = 540.
	 */
	private Vector3 getSurfacePosition(Object2D object2d) {

		final float height = object2d.getWorldObject().getRealWorldDimension().y;
		final float width = object2d.getWorldObject().getActiveWidth();

		// A copy is passed, so the world object's stored position stays unchanged even if
		// toSurfaceCoords works on its argument in place.
		Vector3 position = surface.toSurfaceCoords(object2d.getWorldObject().getRealWorldPosition().cpy());
		position.x -= width / 2f;
		position.y -= height / 2f;
		position.x *= scaleX;
		position.y *= scaleY;

		return position;
	}

	/**
	 * Same size rule as setStageDimension, returned as a vector instead of applied, so
	 * reloadActors can test bounds before attaching anything.
	 */
	private Vector2 getSurfaceDimension(Object2D object2d) {

		final float height = object2d.getWorldObject().getRealWorldDimension().y * scaleY;
		final float width = object2d.getWorldObject().getActiveWidth() * scaleX;

		return new Vector2(width, height);
	}

	/**
	 * Re-applies every attached actor's stage size from its world dimensions; positions are left
	 * alone.
	 */
	public void resize() {
		for (Object2D actor : attachedActors) {
			setStageDimension(actor);
		}
	}

	/**
	 * Gets the selected actor.
	 * 
	 * @return the selected actor
	 */
	Object2D getSelectedActor() {
		// If several world objects are selected, the first in attachedActors order is returned;
		// the result is null when none is selected.
		for (Object2D actor : attachedActors) {
			if (actor.getWorldObject().isSelected()) {
				return actor;
			}
		}
		return null;
	}

	/**
	 * Rebuilds the actor layer from the current scene. Walls and POLY objects are skipped. Every
	 * other object gets a 2D actor and has its active-width flag set from its rotation relative to
	 * the surface. The actor is attached only if it lies near enough to the surface plane and
	 * overlaps the surface's length. Notes, measures and arrows whose context is this surface are
	 * then added back to the stage.
	 */
	@Override
	public void reloadActors() {
		attachedActors.clear();
		actorsLayer.clear();

		for (WorldObject wObject : ProjectManager.instance.getCurrentScene().getSceneObjects()) {
			// changer ce mode pour déterminer la bonne surface d'appartenance pour un
			// objet.
			if (!(wObject instanceof Wall) && !wObject.getType().equals(WorldObject.ObjectType.POLY)) {

				Object2D object2D = wObject.create2DObject();
				object2D.setTopView(false);

				float rot = wObject.getRotation();

				// True when the object is turned 90 degrees from the surface, modulo 180, within 1
				// degree. Example with surface rotation 0: rot 90 gives |90 - 90| % 180 = 0 and
				// rot 270 gives 180 % 180 = 0, so both are true. rot 0 gives |-90| = 90 and rot
				// 180 gives 90, so both are false. The flag is set before getSurfaceDimension and
				// getSurfacePosition run.
				if (Math.abs((Math.abs(rot - surface.getyRotation()) - 90) % 180) < 1) {
					wObject.setActiveWidth(true);
				} else {
					wObject.setActiveWidth(false);
				}

				// Fit to surface
				Vector2 dimension = getSurfaceDimension(object2D);
				Vector3 position = getSurfacePosition(object2D);

				// Objects farther from the surface plane than their own depth, on either side, are
				// left out; z here is in world units, unscaled.
				if (position.z < -object2D.getWorldObject().getRealWorldDimension().z) {
					continue;
				}

				if (position.z > object2D.getWorldObject().getRealWorldDimension().z) {
					continue;
				}

				// An actor is left out when it ends before the surface start (x + width < 0) or
				// starts beyond the surface length. The second test converts x back to world units
				// to compare it with getLength. Example: a length of 3.0 drops an actor with x =
				// 3100.
				if (position.x + dimension.x < 0) {
					continue;
				}

				if ((position.x / scaleX) > surface.getLength()) {
					continue;
				}

				// Accepted objects go into both the layer and attachedActors; rejected ones keep
				// their 2D actor, which stays unattached.
				fitToStage(object2D);
				actorsLayer.addActor(object2D);
				attachedActors.add(object2D);
			}

		}

		// Replace notes
		for (Note note : ProjectManager.instance.getCurrentScene().getNotes()) {
			// Only items whose context equals this surface are added; null contexts are skipped
			// explicitly.
			if (note.getContext() != null && note.getContext().equals(surface)) {
				stage.addActor(note);
			}
		}

		// Replace measures
		for (Measure measure : ProjectManager.instance.getCurrentScene().getMeasures()) {
			if (measure.getContext() != null && measure.getContext().equals(surface)) {
				stage.addActor(measure.getLineSegment());
			}
		}

		// replace flèches
		for (Fleche fleche : ProjectManager.instance.getCurrentScene().getFleches()) {
			if (fleche.getContext() != null && fleche.getContext().equals(surface)) {
				stage.addActor(fleche.getFlecheSegment());
			}
		}


		RoomController.refresh = false;
	}

	/**
	 * Returns the live array, so changes made by callers affect this controller's attached list.
	 */
	public Array<Object2D> getAttachedActors() {
		return attachedActors;
	}

	/**
	 * update the 3D object position according to the 2D position
	 * 
	 * @param object2d the changed actor 2D.
	 */
	@Override
	public void updateWorldObject(Object2D object2d) {

		// use x and y from actor center !
		final float x = object2d.getX() + object2d.getWidth() / 2f;
		final float y = object2d.getY() + object2d.getHeight() / 2f;
		final float z = object2d.getZ();
		// Converts the actor's centre from stage units to surface units by dividing by 1000, the
		// same value calculateStageScales gives scaleX and scaleY. z is left as it is, and the
		// result is mapped to world coordinates. Example: x = 900 with width 600 gives a centre of
		// 1200, which is 1.2 on the surface.
		Vector3 realPosition = surface.toWorldCoords(new Vector3(x / 1000f, y / 1000f, z));
		object2d.getWorldObject().setRealWorldPosition(realPosition);

		// Listeners of the world object are told that position and dimension changed, after the
		// new position has been stored.
		object2d.getWorldObject().firePropertyChange("position", null, 5);
		object2d.getWorldObject().firePropertyChange("dimension", null, 5);

		object2d.adjustTextureAndColors();
		object2d.setTopView(false);
	}

	/**
	 * Inverse of setStageDimension for width and height: the stage size divided by the scales is
	 * written into the world dimension vector in place. Example: 600 by 720 gives 0.6 by 0.72.
	 */
	public void updateWorldObjectDimention(Object2D object2d) {
		float x = object2d.getWidth() / scaleX;
		float y = object2d.getHeight() / scaleY;
		object2d.getWorldObject().getRealWorldDimension().x = x;
		object2d.getWorldObject().getRealWorldDimension().y = y;
	}

	/**
	 * update the 2D object position according to the 3D position.
	 * 
	 * @param object2D objet à mettre à jour
	 */
	public void updateObject2D(Object2D object2D) {

		// Only actors attached to this surface are refitted; contains with identity false compares
		// using equals.
		if (attachedActors != null && attachedActors.contains(object2D, false)) {

			fitToStage(object2D);

		}

	}

	/**
	 * Shows the 2D actor of the given object on the surface, if it is attached
	 * 
	 * @param object the object to show
	 */
	public void showElement(WorldObject object) {

		// Shows an attached actor again by refitting it from its world object and adding it back
		// to actorsLayer. Objects without an actor on this surface are ignored.
		Object2D object2D = getObject(object);

		if (object2D != null) {
			fitToStage(object2D);
			actorsLayer.addActor(object2D);
		}

	}

	@Override
	public void updateObject(WorldObject object) {

		Object2D object2D = null;

		// Matched by identity with the world object, the same test getObject uses.
		for (Object2D objectX : attachedActors) {
			if (objectX.getWorldObject() == object) {
				object2D = objectX;
				break;
			}
		}
		// Si un objet appartient à une autre surface, il ne sera pas trouvé et ne doit
		// pas être affiché
		if (object2D != null) {
			updateObject2D(object2D);
		}
	}

	// ajuste la position d'un Object2D sur les sommets des autres Object2D de la surface

	/**
	 * Surface assist.
	 * 
	 * @param object2D the object2D
	 */
	public void surfaceAssist(Object2D object2D) {

		// Snaps the actor onto the nearest corner of any other attached actor. It finds the
		// smallest translation from one of its rotated corners to any other corner. If that
		// translation is longer than 100 stage units, only its shorter axis is kept, and the move
		// is applied only if the result is then under 100 units. With no other attached actor,
		// nothing moves.
		ArrayList<Vector2> criticalPoints = new ArrayList<>();

		ArrayList<Vector2> corners = object2D.getRotatedVertices();

		for (Object2D other : attachedActors) {

			if (other == object2D) {
				continue;
			}

			criticalPoints.addAll(other.getRotatedVertices());
		}

		Vector2 translation = null;

		for (Vector2 corner : corners) {
			for (Vector2 otherCorner : criticalPoints) {
				// Squared lengths give the same ordering as lengths without a square root. The
				// local tmp hides the field of that name.
				Vector2 tmp = otherCorner.cpy().sub(corner);

				if (translation == null || (tmp.len2() < translation.len2())) {
					translation = tmp;
				}

			}
		}

		if (translation != null) {

			// si grand déplacement : on ne garde que l'axe le plus court

			if (translation.len2() > (10 * 10 * 100)) {
				// Example: (30, 400) has squared length 160900, above 10000, so (30, 0) is kept
				// and applied. (150, 200) keeps (150, 0), whose squared length of 22500 is still
				// too large, so nothing moves.
				Vector2 transX = translation.cpy().scl(1, 0);
				Vector2 transY = translation.cpy().scl(0, 1);
				translation.set(transX.len2() < transY.len2() ? transX : transY);
			}

			if (translation.len2() < (10 * 10 * 100)) { // déplacement appliqué seulement s'il reste petit
				object2D.setPosition(object2D.getX() + translation.x, object2D.getY() + translation.y);
				// The new stage position is written back to the world object straight away.
				updateWorldObject(object2D);
			}

		}

	}

	/**
	 * Fit elements to place by Left and right Sides.
	 *
	 * @param object2D the object 2D
	 * @param brothers the brothers
	 */
	public void fitToPlacebySides(Object2D object2D, Array<Object2D> brothers) {
		// Stretches the actor to fill the gap between its nearest left and right neighbours that
		// overlap it vertically, using 0 or the stage width on a side with no neighbour. The new
		// width, in world units rounded to 1 mm, is applied only if it is within 0.017 to 1.5
		// world units and updateworldObject accepts it. x moves to the gap start whenever the
		// range test passes. Example: a left neighbour ending at 600 and a right one starting at
		// 1500 give 0.9, so the actor becomes 900 wide at x = 600.
		Object2D leftbrother = getClosestBySides(object2D, brothers, true);

		Object2D rightbrother = getClosestBySides(object2D, brothers, false);

		float start = leftbrother != null ? leftbrother.getX() + leftbrother.getWidth() : 0;
		float end = rightbrother != null ? rightbrother.getX() : stage.getWidth();

		float widthforworldobject = (end - start) / scaleX;
		float width = Math.round(widthforworldobject * 1000f) / 1000f;
		if (width > 0.017 && width < 1.5) {

			if (updateworldObject(object2D, width)) {
				object2D.setWidth(end - start);
			}
			object2D.setX(start);

		}

		// Runs in every case, so the world position is rewritten even when nothing changed on the
		// stage.
		updateWorldObject(object2D);
	}

	/**
	 * Fit elements to place by Left/right sides and cousins.
	 * 
	 * @param object2D    the object 2D
	 * @param brothers    the brothers
	 * @param isleft      left side fit, false = right side fit
	 * @param updateWidth true = width will be changed, false = position only will be
	 *                    changed
	 */
	public void fitToPlacebySidesCousins(Object2D object2D, Array<Object2D> brothers, boolean isleft,
			boolean updateWidth) {
		// These defaults cover a missing neighbour: the gap runs from 0 to the stage width.
		float start = 0;
		float end = stage.getWidth();

		if (isleft) {
			Object2D leftbrother = getClosestBySides(object2D, brothers, true);

			Object2D rightcousin = null;
			// A cousin is a neighbour without vertical overlap (see getClosestCousinBySides). A
			// reference set by setReference replaces that search unless the moving actor is the
			// reference itself.
			if (getReference() == null || object2D == getReference()) {
				rightcousin = getClosestCousinBySides(object2D, brothers, false);

			} else {
				// La reference est déjà fixée
				rightcousin = getReference();
			}

			// The left brother gives the start of the gap, and the cousin or reference on the
			// right gives its end.
			start = leftbrother != null ? leftbrother.getX() + leftbrother.getWidth() : 0;
			end = rightcousin != null ? rightcousin.getX() : stage.getWidth();

		} else {

			Object2D leftcousin = null;
			if (getReference() == null || object2D == getReference()) {
				leftcousin = getClosestCousinBySides(object2D, brothers, true);
			} else {
				// La reference est déjà fixée
				leftcousin = getReference();
			}

			Object2D rightbrother = getClosestBySides(object2D, brothers, false);

			start = leftcousin != null ? leftcousin.getX() + leftcousin.getWidth() : 0;
			end = rightbrother != null ? rightbrother.getX() : stage.getWidth();
		}

		float widthforworldobject = (end - start) / scaleX;

		float width = Math.round(widthforworldobject * 1000f) / 1000f; // précision à 1mm

		// Resize path: the same 0.017 to 1.5 world-unit range as fitToPlacebySides, plus the
		// updateWidth request.
		if (width > 0.017 && width < 1.5 && updateWidth == true) {

			if (updateworldObject(object2D, width)) {
				object2D.setWidth(end - start);
			}
			object2D.setX(start); // maintien on place à gauche

		} else {

			// Otherwise the actor keeps its width and is only moved: against the gap start when
			// fitting the right side, or against the gap end when fitting the left side. Example:
			// end = 2000 and width 600 with isleft true give x = 1400.
			if (isleft == false) {
				object2D.setX(start); // on place à gauche
			} else {
				object2D.setX(end - object2D.getWidth()); // on place à droite

			}

		}

		updateWorldObject(object2D);
	}

	/**
	 * Fit elements by newest cousin.
	 * 
	 * @param object2D the bmovable object
	 * @param brothers the array of cousins
	 */
	public void fitToPlacebyCousin(Object2D object2D, Array<Object2D> brothers) {
		// Aligns the actor with one cousin by giving it the cousin's x and stage width. The cousin
		// is the reference when one is set and differs from the actor, and otherwise the nearest
		// actor with no vertical overlap. Without a cousin, the span is the whole stage.
		float start = 0;
		float end = stage.getWidth();

		Object2D cousin = null;
		if (getReference() == null || object2D == getReference()) {
			cousin = getClosestCousin(object2D, brothers);
		} else {
			// La reference est déjà fixée
			cousin = getReference();
		}

		start = cousin != null ? cousin.getX() : 0;
		end = cousin != null ? cousin.getX() + cousin.getWidth() : stage.getWidth();

		// ajustement
		float width = 0;

		// With a cousin, its world width x is used as it is, without rounding; without one, the
		// stage width is converted to world units and rounded to 1 mm. Example: a cousin at x =
		// 300, 600 wide with world width 0.6, gives the actor x = 300 and width 600, if
		// updateworldObject accepts 0.6.
		width = cousin != null ? cousin.getWorldObject().getRealWorldDimension().x : Math.round(((end - start) / scaleX) * 1000f) / 1000f;

		if (width > 0.017 && width < 1.5) {

			if (updateworldObject(object2D, width)) {
				object2D.setWidth(end - start);
			}
			object2D.setX(start);
		}

		updateWorldObject(object2D);

	}

	/**
	 * Resolves overlap with the first brother that overlaps the actor on both axes by more than a
	 * point. The actor's width shrinks by the overlap's getlong value, and if the overlap starts
	 * at the actor's left edge, the actor moves to the brother's right edge. Only that first
	 * brother is handled. The actor is then trimmed to stay between 0 and the stage width, and its
	 * world position is updated.
	 */
	public void fitToPlace(Object2D object2D, Array<Object2D> brothers) {

		for (Object2D objectX : brothers) {
			if ((objectX.equals(object2D))) {
				continue;
			}
			float xStart = object2D.getX();
			float xEnd = object2D.getX() + object2D.getWidth();

			float yStart = object2D.getY();
			float yEnd = object2D.getY() + object2D.getHeight();

			float xObjstart = objectX.getX();
			float xObjend = objectX.getX() + objectX.getWidth();

			float yObjstart = objectX.getY();
			float yObjend = objectX.getY() + objectX.getHeight();

			Intervale yint = new Intervale(yStart, true, yEnd, true);

			Intervale yintObj = new Intervale(yObjstart, true, yObjend, true);

			Intervale Yintersection = yint.getintersection(yintObj);

			// Inersection X et Y avec result non null

			if (Yintersection != null && !(Yintersection.isPoint())) {

				Intervale xint = new Intervale(xStart, true, xEnd, true);
				Intervale xintObj = new Intervale(xObjstart, true, xObjend, true);
				Intervale Xintersection = xint.getintersection(xintObj);

				if (Xintersection != null && !(Xintersection.isPoint())) {

					// The width is converted to world units and rounded to 1 mm before
					// updateworldObject is asked; the stage width changes only if it accepts.
					float width = Math.round(((float) (object2D.getWidth() - Xintersection.getlong()) / scaleX) * 1000f) / 1000f;
					if (updateworldObject(object2D, width)) {
						object2D.setWidth((float) (object2D.getWidth() - Xintersection.getlong()));
					}
					if (xStart == Xintersection.getMininter()) {
						object2D.setX(xObjend);
					}
					break;

				}
			}
		}

		// Example: x = 2500 with width 800 on a 3000-wide stage leaves 500 stage units, which is
		// 0.5 world units.
		if (object2D.getX() + object2D.getWidth() > stage.getWidth()) {
			float width = Math.round(((stage.getWidth() - object2D.getX()) / scaleX) * 1000f) / 1000f;
			if (updateworldObject(object2D, width)) {
				object2D.setWidth(stage.getWidth() - object2D.getX());
			}
		}
		// A negative x means part of the actor lies left of the stage, so the visible part (width
		// + x) becomes the new width. Example: x = -200 with width 800 gives 600.
		if (object2D.getX() < 0) {
			float width = Math.round(((object2D.getWidth() + object2D.getX()) / scaleX) * 1000f) / 1000f;
			if (updateworldObject(object2D, width)) {
				object2D.setWidth(object2D.getWidth() + object2D.getX());
			}
			// x is set to 0 even if updateworldObject refused the new width.
			object2D.setX(0);
		}
		updateWorldObject(object2D);
	}

	/**
	 * Update object3D as described in object2D.
	 * 
	 * @param object2D correspondant
	 * @param width    nouvelle largeur à rechercher par le World Object
	 */
	public boolean updateworldObject(Object2D object2D, float width) {

		// Writes a new world width; widths below 0.005 are refused. For DEFINED objects, handled
		// as kitchen elements, the width goes into a public design parameter in whole thousandths,
		// truncated, and the design is rebuilt. A missing parameter or any exception returns
		// false. Other objects get the width stored directly in their world dimension. Returns
		// true only when a width was applied.
		if (width < 0.005) {
			return false;
		}

		if (object2D.getWorldObject().getType().equals(WorldObject.ObjectType.DEFINED)) {

			KitchenElement element = (KitchenElement) (object2D.getWorldObject());

			try {
				MechanicPublicParam paramL = element.getMechanicDesign().getPublicParam("global.l");

				// activeWidth is the flag reloadActors sets for objects turned 90 degrees to the
				// surface. In that case global.largeur is written for the two corner caisson types
				// and global.p for all others, in place of global.l.
				if (object2D.getWorldObject().activeWidth) {
					String caissonType = element.getDesignObject().getDesignCaissonType();
					if (caissonType.contentEquals("BAS_COINS_L") || caissonType.contentEquals("HAUT_COINS_L")) {
						paramL = element.getMechanicDesign().getPublicParam("global.largeur");
					}

					else {
						paramL = element.getMechanicDesign().getPublicParam("global.p");

					}

				}

				if (paramL == null) {
					return false;
				} else {
					// Example: 0.6 becomes "600", and 0.4567 becomes "456" because the int cast
					// truncates.
					paramL.setDefaultvalue(String.valueOf((int) (width * 1000f)));
					// The design object is cast to Space3DFree and rebuilt, and
					// setRequireRefrech(true) marks the element for a refresh.
					Space3DFree space = (Space3DFree) element.getDesignObject();
					space.update();
					element.setRequireRefrech(true);

					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		} else {
			object2D.getWorldObject().getRealWorldDimension().x = width;
			return true;
		}

	}

	/**
	 * Moves the actor itself until it overlaps no brother. It first places the actor to the right
	 * of each overlapping brother; once that pushes it past the stage's right edge, it pins it
	 * there and places it to the left of brothers from then on. Passes over all brothers repeat
	 * until one pass makes no move. The search stops early if x goes below 0, leaving x at 0.
	 */
	public void findPlaceByPushSelfX(Object2D object2D, Array<Object2D> brothers) {

		boolean valid = false;

		boolean isleft = true;

		outerloop: while (!valid) {
			valid = true;
			for (Object2D objectX : brothers) {
				if ((objectX.equals(object2D))) {
					continue;
				}
				float xStart = object2D.getX();
				float xEnd = object2D.getX() + object2D.getWidth();

				float yStart = object2D.getY();
				float yEnd = object2D.getY() + object2D.getHeight();

				float xObjstart = objectX.getX();
				float xObjend = objectX.getX() + objectX.getWidth();

				float yObjstart = objectX.getY();
				float yObjend = objectX.getY() + objectX.getHeight();

				Intervale yint = new Intervale(yStart, true, yEnd, true);

				Intervale yintObj = new Intervale(yObjstart, true, yObjend, true);

				Intervale Yintersection = yint.getintersection(yintObj);

				// Inersection X et Y avec result non null

				if (Yintersection != null && !(Yintersection.isPoint())) {

					Intervale xint = new Intervale(xStart, true, xEnd, true);
					Intervale xintObj = new Intervale(xObjstart, true, xObjend, true);
					Intervale Xintersection = xint.getintersection(xintObj);

					if (Xintersection != null && !Xintersection.isPoint()) {
						valid = false;

						if (isleft) {
							object2D.setX(xObjend); // empiler à gauche ; si sort de l'espace on empile à droite
						} else {
							object2D.setX(xObjstart - object2D.getWidth());

						}

						// Past the right edge: pin the actor to the edge and switch direction for
						// the overlaps that follow.
						if (object2D.getX() + object2D.getWidth() > stage.getWidth()) {
							isleft = false;
							object2D.setX(stage.getWidth() - object2D.getWidth());
							valid = false;
						}
						// No room to the left either: pin the actor to 0 and end the search.
						if (object2D.getX() < 0) {
							valid = false;
							object2D.setX(0);
							break outerloop; // plus de place : on arrête la recherche
						}

					}
				}
			}

		}

		updateWorldObject(object2D);

	}

	/**
	 * Keeps the actor in place and pushes each brother it overlaps: to the actor's left when
	 * getMininter equals the actor's left edge, otherwise to its right. Each pushed brother is
	 * then handled by this same method, so it pushes its own neighbours in turn. Any actor that
	 * ends up beyond a stage edge is pinned there and refitted with fitToPlacebySides.
	 */
	public void findPlaceByPushBrothers(Object2D object2D, Array<Object2D> brothers) {

		for (int i = 0; i < brothers.size; i++) {
			Object2D objectX = brothers.get(i);
			if ((objectX.equals(object2D))) {
				continue;
			}
			float xStart = object2D.getX();
			float xEnd = object2D.getX() + object2D.getWidth();

			float yStart = object2D.getY();
			float yEnd = object2D.getY() + object2D.getHeight();

			float xObjstart = objectX.getX();
			float xObjend = objectX.getX() + objectX.getWidth();

			float yObjstart = objectX.getY();
			float yObjend = objectX.getY() + objectX.getHeight();

			Intervale yint = new Intervale(yStart, true, yEnd, true);

			Intervale yintObj = new Intervale(yObjstart, true, yObjend, true);

			Intervale Yintersection = yint.getintersection(yintObj);

			// Inersection X et Y avec result non null

			if (Yintersection != null && !(Yintersection.isPoint())) {

				Intervale xint = new Intervale(xStart, true, xEnd, true);
				Intervale xintObj = new Intervale(xObjstart, true, xObjend, true);
				Intervale Xintersection = xint.getintersection(xintObj);

				if (Xintersection != null && !(Xintersection.isPoint())) {

					if (Xintersection.getMininter() == (xStart)) {
						objectX.setX(xStart - objectX.getWidth());

					} else {
						objectX.setX(xEnd);

					}

					// Exceptions from the chain of pushes are printed, and the loop goes on with
					// the next brother.
					try {
						findPlaceByPushBrothers(objectX, brothers);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (object2D.getX() + object2D.getWidth() > stage.getWidth()) {
			object2D.setX(stage.getWidth() - object2D.getWidth());
			fitToPlacebySides(object2D, brothers);
		}
		if (object2D.getX() < 0) {
			object2D.setX(0);
			fitToPlacebySides(object2D, brothers);
		}

	}

	/**
	 * Picks, among brothers that overlap the actor vertically by more than a point, the one it
	 * overlaps most horizontally. Until some horizontal overlap has been seen, the smaller of
	 * centre distance and edge gap decides instead; after that, only a larger overlap can replace
	 * the choice. Returns null on null or empty input.
	 */
	public Object2D getClosest(Object2D object2D, Array<Object2D> brothers) {

		if (object2D == null || brothers == null || brothers.size < 1) {
			return null;
		}

		float xstart = object2D.getX();
		float xend = object2D.getX() + object2D.getWidth();

		float ystart = object2D.getY();
		float yend = object2D.getY() + object2D.getHeight();

		float xOrigin = object2D.getX() + object2D.getWidth() / 2f;
		float YOrigin = object2D.getY() + object2D.getHeight() / 2f;

		Object2D closest = null;
		// Start value larger than any expected stage distance: 10 000 000 units.
		float distance = (10000f * 1000f);
		double longXinter = 0;
		double longYinter = 0;

		for (Object2D objectX : brothers) {
			if ((objectX.equals(object2D))) {
				continue;
			}

			float xObjstart = objectX.getX();
			float xObjend = objectX.getX() + objectX.getWidth();

			float yObjstart = objectX.getY();
			float yObjend = objectX.getY() + objectX.getHeight();

			float xObjOrigin = objectX.getX() + objectX.getWidth() / 2f;
			float YObjOrigin = objectX.getY() + objectX.getHeight() / 2f;

			Intervale yint = new Intervale(ystart, true, yend, true);

			Intervale yintObj = new Intervale(yObjstart, true, yObjend, true);

			Intervale intersection = yint.getintersection(yintObj);

			if (intersection != null && !intersection.isPoint()) {

				Intervale xint = new Intervale(xstart, true, xend, true);

				Intervale xintObj = new Intervale(xObjstart, true, xObjend, true);
				Intervale xIntersection = xint.getintersection(xintObj);

				double longXinterx = xIntersection == null ? 0 : xIntersection.getlong();

				final float a = xstart - xObjend;
				final float b = ystart - yObjstart;
				final float c = xend - xObjstart;
				final float d = ystart - yObjstart;
				final float e = xOrigin - xObjOrigin;
				final float f = YOrigin - YObjOrigin;
				final float g = xstart - xObjstart;

				double distbyOrigin = (Math.sqrt(e * e + f * f));

				if (distbyOrigin <= distance && longXinter == 0) {
					closest = objectX;
					distance = (float) distbyOrigin;
				}

				// Horizontal gap between the facing edges: the centre distance minus both
				// half-widths, taken as an absolute value. Example: widths 600 and 400 with
				// centres 1000 apart give |1000 - 300 - 200| = 500.
				float distbyX = Math.abs(Math.abs(e) - object2D.getWidth() / 2f - objectX.getWidth() / 2f);

				if (distbyX < distance && longXinter == 0) {
					closest = objectX;
					distance = distbyX;
				}

				if (longXinterx > longXinter) {
					closest = objectX;
					longXinter = longXinterx;
					distance = (float) longXinterx;
				}

			}
		}
		return closest;
	}

	/**
	 * Returns the nearest actor by centre distance among those that do not overlap the actor
	 * vertically or touch it only at a point. On equal distance the later one in brothers wins,
	 * because the test is <=.
	 */
	public Object2D getClosestCousin(Object2D object2D, Array<Object2D> brothers) {

		if (object2D == null || brothers == null || brothers.size < 1) {
			return null;
		}

		float ystart = object2D.getY();
		float yend = object2D.getY() + object2D.getHeight();

		float xOrigin = object2D.getX() + object2D.getWidth() / 2f;
		float YOrigin = object2D.getY() + object2D.getHeight() / 2f;

		Object2D closest = null;
		float distance = (10000f * 1000f);

		for (Object2D objectX : brothers) {

			if ((objectX.equals(object2D))) {
				continue;
			}

			float yObjstart = objectX.getY();
			float yObjend = objectX.getY() + objectX.getHeight();

			float xObjOrigin = objectX.getX() + objectX.getWidth() / 2f;
			float YObjOrigin = objectX.getY() + objectX.getHeight() / 2f;

			Intervale yint = new Intervale(ystart, true, yend, true);

			Intervale yintObj = new Intervale(yObjstart, true, yObjend, true);

			Intervale intersection = yint.getintersection(yintObj);

			if (intersection == null || intersection.isPoint()) {

				final float e = xOrigin - xObjOrigin;
				final float f = YOrigin - YObjOrigin;

				double distbyOrigin = (Math.sqrt(e * e + f * f));

				if (distbyOrigin <= distance) {
					closest = objectX;
					distance = (float) distbyOrigin;
				}

			}
		}
		return closest;
	}

	/**
	 * Gets the closest of its brothers by left or right side
	 * 
	 * @param object2D the reference object
	 * @param brothers the brothers
	 * @param isleft   true = closest on the left side, false = closest on the right
	 *                 side
	 * @return the closest brother, or null
	 */
	public Object2D getClosestBySides(Object2D object2D, Array<Object2D> brothers, boolean isleft) {

		// Candidates must overlap vertically by more than a point and have their centre strictly
		// on the requested side. The nearest centre wins, with later candidates winning ties.
		if (object2D == null || brothers == null || brothers.size < 1) {
			return null;
		}

		float ystart = object2D.getY();
		float yend = object2D.getY() + object2D.getHeight();

		float xstart = object2D.getX();
		float xend = object2D.getX() + object2D.getWidth();

		float xOrigin = object2D.getX() + object2D.getWidth() / 2f;
		float YOrigin = object2D.getY() + object2D.getHeight() / 2f;

		Object2D closest = null;

		float distance = (10000f * 1000f);

		for (Object2D objectX : brothers) {
			if ((objectX.equals(object2D))) {
				continue;
			}

			float yObjstart = objectX.getY();
			float yObjend = objectX.getY() + objectX.getHeight();

			float xObjstart = objectX.getX();
			float xObjend = objectX.getX() + objectX.getWidth();

			float xObjOrigin = objectX.getX() + objectX.getWidth() / 2f;
			float YObjOrigin = objectX.getY() + objectX.getHeight() / 2f;

			Intervale yint = new Intervale(ystart, true, yend, true);

			Intervale yintObj = new Intervale(yObjstart, true, yObjend, true);

			Intervale intersection = yint.getintersection(yintObj);

			// un frère partage une intersection en y
			if (intersection != null && !intersection.isPoint()) {

				float e = xOrigin - xObjOrigin;
				final float f = YOrigin - YObjOrigin;

				double distbyOrigin = 0;

				distbyOrigin = (Math.sqrt(e * e + f * f));

				// Example: an actor centred at x = 1000 looking left accepts a brother centred at
				// 400 but not one centred at 1000.
				if (((isleft && (xOrigin > xObjOrigin)) || (!isleft && (xOrigin < xObjOrigin)))
						&& distbyOrigin <= distance) {
					closest = objectX;
					distance = (float) distbyOrigin;
				}
			}

		}
		return closest;
	}

	/**
	 * Gets the closest of its cousins by left or right side
	 * 
	 * @param object2D the reference object
	 * @param brothers the candidates
	 * @param isleft   true = closest on the left side, false = closest on the right
	 *                 side
	 * @return the closest cousin, or null
	 */
	public Object2D getClosestCousinBySides(Object2D object2D, Array<Object2D> brothers, boolean isleft) {
		// Works like getClosestBySides, but among actors with no vertical overlap. The side test
		// uses >= and <=, so a cousin centred exactly above or below counts for both sides.
		if (object2D == null || brothers == null || brothers.size < 1) {
			return null;
		}

		float ystart = object2D.getY();
		float yend = object2D.getY() + object2D.getHeight();

		float xstart = object2D.getX();
		float xend = object2D.getX() + object2D.getWidth();

		float xOrigin = object2D.getX() + object2D.getWidth() / 2f;
		float YOrigin = object2D.getY() + object2D.getHeight() / 2f;

		Object2D closest = null;

		float distance = (10000f * 1000f);

		for (Object2D objectX : brothers) {

			if ((objectX.equals(object2D))) {
				continue;
			}

			float yObjstart = objectX.getY();
			float yObjend = objectX.getY() + objectX.getHeight();

			float xObjstart = objectX.getX();
			float xObjend = objectX.getX() + objectX.getWidth();

			float xObjOrigin = objectX.getX() + objectX.getWidth() / 2f;
			float YObjOrigin = objectX.getY() + objectX.getHeight() / 2f;

			Intervale yint = new Intervale(ystart, true, yend, true);

			Intervale yintObj = new Intervale(yObjstart, true, yObjend, true);

			Intervale intersection = yint.getintersection(yintObj);

			if (intersection == null || intersection.isPoint()) { // si pas d'intersection on poursuit

				float e = xOrigin - xObjOrigin;
				final float f = YOrigin - YObjOrigin;

				double distbyOrigin = 0;

				distbyOrigin = (Math.sqrt(e * e + f * f));

				// XOrigin L >XORginR , XorginL < XOrginR

				if (((isleft && (xOrigin >= xObjOrigin)) || (!isleft && (xOrigin <= xObjOrigin)))
						&& distbyOrigin <= distance) {
					closest = objectX;
					distance = (float) distbyOrigin;
				}
			}

		}

		return closest;
	}

	/**
	 * Returns the smallest argument, or -1 for a null or empty call, so a real minimum of -1
	 * cannot be told apart from no input. Example: min(3, 1, 2) returns 1.
	 */
	public float min(float... vars) {

		if (vars == null || vars.length < 1) {
			return -1;
		}

		float min = vars[0];
		for (int i = 0; i < vars.length; i++) {
			if (vars[i] < min) {
				min = vars[i];
			}

		}

		return min;
	}

	@Override
	public ChangeCommandController getChangeCommandController() {
		return changeCommandController;
	}

	public void setChangeCommandController(ChangeCommandController changeCommandController) {
		this.changeCommandController = changeCommandController;
	}

	public Surface getSurface() {
		return surface;
	}

	@Override
	public Object2D getObject(WorldObject worldObject) {
		Object2D object2D = null;
		for (Object2D actor : attachedActors) {
			if (actor.getWorldObject() == worldObject) {
				object2D = actor;
				break;
			}
		}
		return object2D;
	}

	@Override
	public Stage getUIStage() {
		return uiStage;
	}

	/**
	 * Stage-to-world factors: 1/1000 on each axis with the current scales.
	 */
	@Override
	public float[] getScales() {
		return new float[] { 1 / scaleX, 1 / scaleY };

	}

	public InputMultiplexer getInputMultiplexer() {
		return inputMultiplexer;
	}

	public void setInputMultiplexer(InputMultiplexer inputMultiplexer) {
		this.inputMultiplexer = inputMultiplexer;
	}

	/**
	 * Runs after a move. Constraint objects are handed to the scene as a door or as another
	 * constraint at their world centre. Other objects, except MODELED ones, snap to neighbouring
	 * corners through surfaceAssist.
	 */
	@Override
	public void rectifyPosition(Object2D object2D) {

		if (object2D.getWorldObject().isConstraint()) {

			// role comes from the model's properties and defaults to an empty string, which is
			// treated as a plain constraint.
			String role = object2D.getWorldObject().getModel().getInfo().getProperties().getProperty("role", "");
			// The absolute origin, taken with z = 0 and transformed by the surface-to-world
			// matrix, gives the world point passed to the scene.
			Vector3 center = new Vector3(object2D.getAbsoluteOrigin(), 0).mul(surface.getSurfaceToWorldTransform());

			if (role.equals("door")) {
				ProjectManager.getManager().getCurrentScene().addDoor(object2D.getWorldObject(), center);
			}

			else {
				ProjectManager.getManager().getCurrentScene().addConstraint(object2D.getWorldObject(), center);
			}

		}

		else if (!object2D.getWorldObject().getType().equals(WorldObject.ObjectType.MODELED)) {
			surfaceAssist(object2D);

		}
	}

	/**
	 * Only the UI stage is cleared, which also removes the positioner added in createStage; the
	 * main stage and attached actors stay.
	 */
	@Override
	public void clear() {
		getUIStage().clear();

	}

	/**
	 * Does nothing; actors reach this surface through dropActor and reloadActors.
	 */
	@Override
	public void addActor(Object actor) {

	}

	/**
	 * Removes the actor of a deleted world object from attachedActors (by identity) and from
	 * wallSpaceManager, then calls Object2D.delete. Data that is not an attached world object is
	 * ignored.
	 */
	@Override
	public void removeActor(Object actor) {
		if (actor instanceof WorldObject) {
			Object2D object2D = getObject((WorldObject) actor);
			if (object2D != null) {
				attachedActors.removeValue(object2D, true);
				wallSpaceManager.removeActor(object2D);
				object2D.delete();
			}
		}
	}

	/**
	 * Dispatches subscribed scene events while handleEvent is true. The topic is turned into a
	 * SceneEvent with valueOf, which throws IllegalArgumentException for a name that is not a
	 * constant. Event data is cast to the type each case expects.
	 */
	@Override
	public void handle(Event event) {

		if (!isHandleEvent()) {
			return;
		}

		SceneEvent sceneEvent = SceneEvent.valueOf(event.getTopic());
		switch (sceneEvent) {

		case DISPLAY_ACTIONS_MENU:
			displayRightClickMenu(event.getData());
			break;
		// A click on empty space clears the group selection and closes the action menu.
		case VOID_CLICK:
			GroupSelection.getInstance().clearSelection();
			ObjectMenuList.getInstance(null).remove();
			break;
		case OBJECT_SELECTED:
			ObjectMenuList.getInstance(null).remove();
			break;
		case SHOW_OBJECT:
			showElement((WorldObject) event.getData());
			break;
		// Hiding is left to the scene, while showing (above) refits the actor here.
		case HIDE_OBJECT:
			ProjectManager.getManager().getCurrentScene().hide((WorldObject) event.getData());
			break;
		case OBJECT_DROP:
			objectDropped((Map<String, Object>) event.getData());
			break;
		case OBJECT_CHANGED:
			updateObject((WorldObject) event.getData());
			break;
		case DELETE_OBJECT:
			removeActor(event.getData());
			break;
		default:
			break;
		}

	}

	/**
	 * Opens the action menu at a world point. data must be a HashMap with a list of ActionItem
	 * under "actions", and may hold a world Vector3 under "location", which defaults to the
	 * origin. Nothing happens without a current project.
	 */
	private void displayRightClickMenu(Object data) {

		if (ProjectManager.getInstance().getCurrentProject() == null) {
			return;
		}

		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) data;
		@SuppressWarnings("unchecked")
		List<ActionItem> actions = (List<ActionItem>) map.get("actions");
		Vector3 location = (Vector3) map.getOrDefault("location", new Vector3());
		Vector3 surfaceCoords = surface.toSurfaceCoords(location);
		ObjectMenuList menu = ObjectMenuList.getInstance(actions);
		// The menu opens below the point (surface metres to stage units), but is moved back up by
		// its own height if that would place it under y = 0.
		float y = surfaceCoords.y * scaleY - menu.getHeight();
		if (y < 0) {
			y += menu.getHeight();
		}
		menu.setPosition(surfaceCoords.x * scaleX, y);
		stage.addActor(menu);
		// Keyboard and scroll focus go to the menu, so it receives those events from stage.
		stage.setKeyboardFocus(menu);
		stage.setScrollFocus(menu);
	}

	/**
	 * data carries the dropped object and an optional screen location, which defaults to (600,
	 * 600). The location is converted to stage coordinates in place before dropActor is called.
	 */
	public void objectDropped(Map<String, Object> data) {

		Object object = data.get("object");
		Vector2 location = (Vector2) data.getOrDefault("location", new Vector2(600, 600));
		getStage().screenToStageCoordinates(location);
		dropActor(object, location.x, location.y);
	}

	/**
	 * Frees the stages, renderer, batches and font. createStage must have run first, since each
	 * field is disposed without a null check.
	 */
	public void dispose() {
		this.attachedActors.clear();
		this.stage.dispose();
		this.uiStage.dispose();
		this.tempstage.dispose();
		this.shapeRenderer.dispose();
		this.custombatch.dispose();
		this.batch2.dispose();
		this.font.dispose();
	}

	public Object2D getReference() {
		return reference;
	}

	public void setReference(Object2D reference) {
		this.reference = reference;
	}

	@Override
	public Stage getStage() {
		return stage;
	}

	public boolean isHandleEvent() {
		return handleEvent;
	}

	public void setHandleEvent(boolean handleEvent) {
		this.handleEvent = handleEvent;
	}

	/**
	 * Does nothing; reloadActors rebuilds the whole layer.
	 */
	@Override
	public void reloadActor(WorldObject... worldObject) {
		
	}
	
	/**
	 * Copies the main stage camera's position and zoom onto the UI stage camera, so both views
	 * match.
	 */
	public void syncCamera() {
	    OrthographicCamera camera = (OrthographicCamera) stage.getCamera();
	    OrthographicCamera uiCamera = (OrthographicCamera) uiStage.getCamera();
	    uiCamera.position.set(camera.position.cpy());
	    uiCamera.zoom = camera.zoom;
	    uiCamera.update();
	}
}
