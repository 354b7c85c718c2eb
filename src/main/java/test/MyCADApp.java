/*
 * A small CAD-style editor: the user drags rectangles on a grid at y = 0, each becomes a thin gray
 * box, and vertical mouse movement then stretches the new box upward. The class is its own input
 * processor; touchDown, touchDragged and touchUp switch among drawing, extruding, panning and
 * orbiting through boolean flags, with orbiting as the fallback when no other mode is on. The
 * orthographic camera sits on a sphere of radius cameraDistance set by yaw and pitch, and the same
 * distance sets the visible width, so scrolling zooms. render draws the grid and preview with
 * ShapeRenderer, then every solid with the ModelBatch.
 */
package test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class MyCADApp extends ApplicationAdapter implements InputProcessor {
	private OrthographicCamera cam;
	private ModelBatch modelBatch;
	private Environment environment;
	private ShapeRenderer shapeRenderer;
	private float gridSpacing = 1f;
	/**
	 * With spacing 1 and size 20 the grid runs from -20 to 20 world units, 41 lines in each
	 * direction.
	 */
	private int gridSize = 20;

	// State
	private boolean isDrawing = false;
	/**
	 * Ground points: x holds world x and y holds world z.
	 */
	private Vector2 startPos = new Vector2();
	private Vector2 currentPos = new Vector2();
	private List<ModelInstance> solids = new ArrayList<>();

	// Camera interaction
	private Vector2 lastMouse = new Vector2();
	private boolean isPanning = false;
	/**
	 * Serves both as the orbit radius and as the visible width in world units.
	 */
	private float cameraDistance = 20f;
	private float yaw = 45f;
	private float pitch = 30f;

	// Extrusion state
	private ModelInstance selectedSolid = null;
	private boolean isExtruding = false;
	/**
	 * The height the box was built with (0.1); the solid's Y scale multiplies it to give its
	 * current height.
	 */
	private float extrusionStartHeight = 0f;

	@Override
	public void create() {
		cam = new OrthographicCamera();
		updateCameraViewport();
		updateCameraPosition();
		modelBatch = new ModelBatch();
		environment = new Environment();
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.6f, 0.6f, 0.6f, 1f));
		environment.add(new DirectionalLight().set(0.8f, 0.8f, 0.8f, -1f, -0.8f, -0.2f));
		shapeRenderer = new ShapeRenderer();
		Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
		Gdx.input.setInputProcessor(this);
	}

	private void updateCameraViewport() {
		float aspect = (float) Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
		// The height follows the window's ratio: at 1024 by 768 and distance 20 the view is 20 by
		// 15 world units.
		cam.setToOrtho(false, cameraDistance, cameraDistance * aspect);
	}

	private void updateCameraPosition() {
		float radYaw = MathUtils.degreesToRadians * yaw;
		float radPitch = MathUtils.degreesToRadians * pitch;

		// Spherical coordinates: yaw 45, pitch 30 and distance 20 give about (12.25, 10, 12.25).
		cam.position.set(
				cameraDistance * MathUtils.cos(radPitch) * MathUtils.cos(radYaw),
				cameraDistance * MathUtils.sin(radPitch),
				cameraDistance * MathUtils.cos(radPitch) * MathUtils.sin(radYaw)
		);
		// Any pan offset from touchDragged is lost here, since the position is rebuilt only from
		// yaw, pitch and distance.
		cam.lookAt(0, 0, 0);
		cam.up.set(0, 1, 0);
		cam.update();
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0.9f, 0.92f, 0.95f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		// Render grid and preview rectangle
		renderGrid();
		if (isDrawing) {
			renderPreviewRectangle();
		}

		// Render 3D models
		modelBatch.begin(cam);
		for (ModelInstance solid : solids) {
			modelBatch.render(solid, environment);
		}
		modelBatch.end();
	}

	private void renderGrid() {
		shapeRenderer.setProjectionMatrix(cam.combined);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

		// Draw grid
		shapeRenderer.setColor(0.7f, 0.7f, 0.7f, 1f);
		for (int i = -gridSize; i <= gridSize; i++) {
			float pos = i * gridSpacing;
			// The first line runs along z at x = pos, the second along x at z = pos.
			shapeRenderer.line(pos, 0, -gridSize * gridSpacing, pos, 0, gridSize * gridSpacing);
			shapeRenderer.line(-gridSize * gridSpacing, 0, pos, gridSize * gridSpacing, 0, pos);
		}

		// Draw origin
		shapeRenderer.setColor(Color.RED);
		// These 2D overloads draw a small red cross in the z = 0 plane at the origin.
		shapeRenderer.line(0, -0.5f, 0, 0.5f);
		shapeRenderer.line(-0.5f, 0, 0.5f, 0);

		shapeRenderer.end();
	}

	private void renderPreviewRectangle() {
		Vector2 snappedStart = snapToGrid(startPos);
		Vector2 snappedCurrent = snapToGrid(currentPos);

		float x = Math.min(snappedStart.x, snappedCurrent.x);
		float z = Math.min(snappedStart.y, snappedCurrent.y);
		float width = Math.abs(snappedCurrent.x - snappedStart.x);
		float depth = Math.abs(snappedCurrent.y - snappedStart.y);

		// Rectangles whose corners snap onto the same grid line are skipped, with the same
		// threshold touchUp uses, so the preview matches what a release would create.
		if (width > 0.01f && depth > 0.01f) {
			shapeRenderer.setProjectionMatrix(cam.combined);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
			shapeRenderer.setColor(Color.BLUE);
			// ShapeRenderer.box extends its depth toward negative z, so starting at z + depth
			// makes the outline cover z to z + depth.
			shapeRenderer.box(x, 0, z + depth, width, 0.01f, depth);
			shapeRenderer.end();
		}
	}

	private Vector2 snapToGrid(Vector2 worldPos) {
		// Rounds each coordinate to the nearest multiple of the spacing: 2.4 gives 2, 2.5 gives 3
		// and -2.5 gives -2, since Math.round rounds halves up.
		return new Vector2(
				Math.round(worldPos.x / gridSpacing) * gridSpacing,
				Math.round(worldPos.y / gridSpacing) * gridSpacing
		);
	}

	private Vector2 screenToWorld(int screenX, int screenY) {
		Vector3 world = new Vector3(screenX, screenY, 0);
		cam.unproject(world);
		// unproject gives a point on the near plane; stepping along the view direction by -y /
		// direction.y lands on y = 0, e.g. y 10 with direction.y -0.5 steps 20 units down to 0.
		world.mulAdd(cam.direction, -world.y / cam.direction.y); // along the view down to the ground, y = 0
		return new Vector2(world.x, world.z);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		Vector2 worldPos = screenToWorld(screenX, screenY);
		// Storing the press point makes the first drag delta start from it.
		lastMouse.set(screenX, screenY);

		if (button == Input.Buttons.LEFT) {
			// While extrusion mode is on, a left press starts no rectangle, so the next drag
			// extrudes instead.
			if (!isExtruding) {
				isDrawing = true;
				startPos.set(worldPos);
				currentPos.set(worldPos);
			}
		} else if (button == Input.Buttons.RIGHT) {
			isPanning = true;
		}
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		Vector2 currentWorld = screenToWorld(screenX, screenY);
		// Screen y grows downward, so moving the mouse up gives a negative y delta.
		Vector2 deltaScreen = new Vector2(screenX, screenY).sub(lastMouse);

		if (isDrawing) {
			currentPos.set(currentWorld);
		} else if (isExtruding) {
			// Extrude using vertical mouse movement
			float deltaHeight = -deltaScreen.y * 0.05f;
			// Current height is the built 0.1 times the Y scale; the result is kept at 0.1 or
			// more, e.g. scale 10 gives 1, plus 1 gives 2.
			float newHeight = extrusionStartHeight * selectedSolid.transform.getScaleY() + deltaHeight;
			newHeight = Math.max(0.1f, newHeight);

			// Update solid height
			Matrix4 transform = selectedSolid.transform;
			Vector3 scale = new Vector3();
			transform.getScale(scale);
			scale.y = newHeight;

			// Scaled about its base: the 0.05 half height is moved after the scale, so the base
			// stays at y 0.
			transform.setToTranslation(transform.getTranslation(new Vector3()).scl(1, 0, 1))
					.scale(1, newHeight / extrusionStartHeight, 1).translate(0, 0.05f, 0);
		} else if (isPanning) {
			// Pan camera
			Vector3 right = new Vector3(cam.direction).crs(cam.up).nor().scl(-deltaScreen.x * 0.1f);
			// Dragging right 10 pixels moves the camera 1 unit the other way along its right axis,
			// so the scene follows the mouse.
			Vector3 up = new Vector3(cam.up).scl(deltaScreen.y * 0.1f);
			cam.position.add(right).add(up);
			cam.update();
		} else {
			// Orbit camera
			yaw -= deltaScreen.x * 0.5f;
			// Pitch stays within ±89 degrees so the camera never looks straight up or down.
			pitch = MathUtils.clamp(pitch + deltaScreen.y * 0.5f, -89f, 89f);
			updateCameraPosition();
		}

		// Updated after every drag so the next delta is measured from this event.
		lastMouse.set(screenX, screenY);
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (button == Input.Buttons.LEFT) {
			if (isDrawing) {
				Vector2 snappedStart = snapToGrid(startPos);
				Vector2 snappedEnd = snapToGrid(currentPos);

				float x = Math.min(snappedStart.x, snappedEnd.x);
				float z = Math.min(snappedStart.y, snappedEnd.y);
				float width = Math.abs(snappedEnd.x - snappedStart.x);
				float depth = Math.abs(snappedEnd.y - snappedStart.y);

				if (width > 0.01f && depth > 0.01f) {
					ModelBuilder modelBuilder = new ModelBuilder();
					Model model = modelBuilder.createBox(
							width, 0.1f, depth,
							new Material(ColorAttribute.createDiffuse(Color.GRAY)),
							VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal
					);

					ModelInstance instance = new ModelInstance(model);
					// The box is built centred on its origin, so it is moved to the rectangle's
					// centre and lifted half its 0.1 height; corners (1,2) and (4,5) give centre
					// (2.5, 0.05, 3.5).
					instance.transform.setToTranslation(x + width / 2, 0.05f, z + depth / 2);
					solids.add(instance);
					selectedSolid = instance;
					extrusionStartHeight = 0.1f;
					// The new box is selected and extrusion starts at once, so the next left drag
					// raises it.
					isExtruding = true;
				}
				// Cleared even when the rectangle was too small to create a box.
				isDrawing = false;
			}
		} else if (button == Input.Buttons.RIGHT) {
			isPanning = false;
		}
		return true;
	}

	@Override
	public boolean scrolled(int amount) {
		// Each scroll step changes the distance by 2 within 5 to 100; both the viewport and the
		// position depend on it, so both are rebuilt.
		cameraDistance += amount * 2f;
		cameraDistance = MathUtils.clamp(cameraDistance, 5f, 100f);
		updateCameraViewport();
		updateCameraPosition();
		return true;
	}

	@Override
	public boolean keyDown(int keycode) {
		// E starts extruding the most recently created solid again from its current height; as in
		// touchUp, the base height is the 0.1 its box was built with, which its y scale multiplies.
		if (keycode == Input.Keys.E && selectedSolid != null && !isExtruding) {
			isExtruding = true;
			extrusionStartHeight = 0.1f;
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		if (keycode == Input.Keys.E) {
			// Releasing E ends extrusion, including one started by touchUp.
			isExtruding = false;
		}
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public void dispose() {
		modelBatch.dispose();
		shapeRenderer.dispose();
		for (ModelInstance solid : solids) {
			// touchUp builds a separate Model for each solid, so each is freed through its
			// instance.
			solid.model.dispose();
		}
	}

	public static void main(String[] arg) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "CAD Assistant";
		config.width = 1024;
		config.height = 768;
		config.vSyncEnabled = true;
		new LwjglApplication(new MyCADApp(), config);
	}
}
