/*
 * Draws two draggable circles, a world-space grid, a cursor and memory readout, and a Stage
 * holding two RectActor instances, all through one OrthographicCamera. Left drag moves a circle
 * with its center snapped to the grid, right drag pans the camera in grid-sized steps, and the
 * scroll wheel zooms around the cursor. Each input handler stores the camera's zoom and position
 * in static fields, and resize reapplies them whenever the window size changes. main builds a
 * Swing JFrame with a component listener attached.
 */
package test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.awt.Canvas;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class LibGdGridZoomOKI extends ApplicationAdapter {
	static Canvas lastcanvass = null;
	static int lastwidth;
	static int lasthight;
	/**
	 * Written by scrolled and read by resize, so a resize keeps the current zoom.
	 */
	static float lastzoom = 1.0f;
	/**
	 * Written as a copy after each pan or zoom; resize copies it back into the camera.
	 */
	static Vector3 lastcameraposition = new Vector3();

	private ShapeRenderer shapeRenderer;
	private OrthographicCamera camera;
	private final Vector3 tmp = new Vector3();
	private final Vector3 tmp2 = new Vector3(); // for stable zoom
	// Circles
	private float circle1X = 200, circle1Y = 200, radius1 = 50;
	private float circle2X = 500, circle2Y = 300, radius2 = 70;

	private boolean draggingCircle = false;
	/**
	 * 1 or 2 while that circle is being dragged, -1 when none is.
	 */
	private int selectedCircle = -1;

	/**
	 * Offset from the circle's center to the grab point, so the circle does not jump to center
	 * itself under the cursor.
	 */
	private float dragOffsetX = 0, dragOffsetY = 0;

	private boolean panning = false;
	private int lastPanX;
	private int lastPanY;
	/**
	 * Each remainder stays within half a grid cell while snapping is on, and is zero when it is
	 * off.
	 */
	private float panRestX, panRestY; // what the snapped pan has not moved yet

	private float gridSize = 20f;
	private boolean snapEnabled = true;

	/**
	 * Only resize sets this, so resize builds its own camera and viewport on its first call.
	 */
	private boolean cameraInitialized = false;

	private SpriteBatch batch;
	private BitmapFont font;
	private SpriteBatch batch2;
	private Stage stage;
	ScreenViewport screenviewport;

	public void resize(int width, int height) {
		if (!cameraInitialized) {
			camera = new OrthographicCamera(width, height);
			camera.setToOrtho(false);
			camera.update();
			cameraInitialized = true;
			// This update only sets the screen bounds and ignores centerCamera, so the viewport
			// never moves or resizes the camera; the camera's viewport size is set by hand
			// instead.
			screenviewport = new ScreenViewport(camera) {
				@Override
				public void update(int screenWidth, int screenHeight, boolean centerCamera) {
					setScreenBounds(0, 0, screenWidth, screenHeight);
				}
			};
			screenviewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		} else {
			camera.viewportWidth = width;
			camera.viewportHeight = height;
			camera.update();
			screenviewport.update(width, height);
		}
		// Applied on both branches, so a freshly built camera also gets the saved zoom and
		// position.
		camera.zoom = lastzoom;
		camera.position.set(lastcameraposition);
	}

	@Override
	public void create() {
		shapeRenderer = new ShapeRenderer();

		if (camera == null) {
			camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			camera.setToOrtho(false); // y-up, 0,0 bottom-left
			camera.update();
			screenviewport = new ScreenViewport(camera) {
				@Override
				public void update(int screenWidth, int screenHeight, boolean centerCamera) {
					setScreenBounds(0, 0, screenWidth, screenHeight);
				}
			};
			screenviewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		}
		if (stage == null) {
			stage = new Stage(screenviewport);
		}

		batch = new SpriteBatch();
		font = new BitmapFont();
		batch2 = new SpriteBatch();

		// --- Input handling ---
		Gdx.input.setInputProcessor(new InputAdapter() {

			@Override
			public boolean touchDown(int screenX, int screenY, int pointer, int button) {
				if (button == Input.Buttons.LEFT) {
					// unproject expects top-left screen coords and flips Y itself
					tmp.set(screenX, screenY, 0);
					camera.unproject(tmp);

					float worldX = tmp.x;
					float worldY = tmp.y;

					// Circle 1 is tested first, so where the circles overlap it wins.
					if (isInsideCircle(worldX, worldY, circle1X, circle1Y, radius1)) {
						selectedCircle = 1;
						draggingCircle = true;
						dragOffsetX = worldX - circle1X;
						dragOffsetY = worldY - circle1Y;
					} else if (isInsideCircle(worldX, worldY, circle2X, circle2Y, radius2)) {
						selectedCircle = 2;
						draggingCircle = true;
						dragOffsetX = worldX - circle2X;
						dragOffsetY = worldY - circle2Y;
					}
				} else if (button == Input.Buttons.RIGHT) {
					panning = true;
					lastPanX = screenX;
					lastPanY = screenY;
				}
				return true;
			}

			@Override
			public boolean touchDragged(int screenX, int screenY, int pointer) {
				if (draggingCircle) {
					tmp.set(screenX, screenY, 0);
					camera.unproject(tmp);

					float worldX = tmp.x;
					float worldY = tmp.y;

					if (selectedCircle == 1) {
						// The center is snapped, not the cursor: with grid 20, cursor x 213 and
						// offset 5, 208 / 20 = 10.4 rounds to 10, giving x 200.
						circle1X = snap(worldX - dragOffsetX);
						circle1Y = snap(worldY - dragOffsetY);
					} else if (selectedCircle == 2) {
						circle2X = snap(worldX - dragOffsetX);
						circle2Y = snap(worldY - dragOffsetY);
					}

				} else if (panning) {
					// Screen deltas are scaled by zoom into world units; y is added because screen
					// y grows downward while world y grows up.
					int dx = screenX - lastPanX;
					int dy = screenY - lastPanY;

					float newX = camera.position.x + panRestX - dx * camera.zoom;
					float newY = camera.position.y + panRestY + dy * camera.zoom;

					// What the snap leaves out is kept for the next step, so drags shorter than half
					// a grid cell in world units still add up.
					camera.position.set(snap(newX), snap(newY), 0);
					// Example at zoom 1, grid 20, x 100: dx 8 gives 92, snapped to 100 with rest
					// -8; another dx 8 gives 84, snapped to 80 with rest 4.
					panRestX = newX - camera.position.x;
					panRestY = newY - camera.position.y;
					camera.update();
					lastcameraposition = camera.position.cpy();

					lastPanX = screenX;
					lastPanY = screenY;
				}
				return true;
			}

			@Override
			public boolean touchUp(int screenX, int screenY, int pointer, int button) {
				if (button == Input.Buttons.LEFT) {
					draggingCircle = false;
					selectedCircle = -1;
				} else if (button == Input.Buttons.RIGHT) {
					panning = false;
				}
				return true;
			}

			@Override
			public boolean scrolled(int amount) {
				// A positive amount zooms out by 1.1, a negative one zooms in, and zero only
				// re-clamps.
				float zoomFactor = 1.1f;

				int mx = Gdx.input.getX();
				int my = Gdx.input.getY();

				tmp.set(mx, my, 0);
				camera.unproject(tmp);
				float beforeX = tmp.x;
				float beforeY = tmp.y;

				if(amount>0)camera.zoom *= zoomFactor;
				else if(amount<0)camera.zoom /= zoomFactor;
				// Clamp zoom
				camera.zoom = MathUtils.clamp(camera.zoom, 0.005f, 200f);
				camera.update();
				lastzoom = camera.zoom;

				// The same cursor pixel is unprojected again under the new zoom to see how far its
				// world point moved.
				tmp2.set(mx, my, 0);
				camera.unproject(tmp2);

				// Adjust camera pos so zoom is centered under mouse
				camera.position.add(beforeX - tmp2.x, beforeY - tmp2.y, 0);

				camera.update();
				lastcameraposition = camera.position.cpy();

				return true;
			}
		});
		// Both rectangles get the shared shapeRenderer and camera.
		RectActor rect = new RectActor(100, 100, 200, 150, Color.BLUE, shapeRenderer, camera);
		rect.setPosition(50, 100);
		stage.addActor(rect);

		RectActor rect2 = new RectActor(50, 50, 100, 100, Color.RED, shapeRenderer, camera);
		rect2.setPosition(300, 200);
		stage.addActor(rect2);
	}

	private boolean isInsideCircle(float px, float py, float cx, float cy, float r) {
		float dx = px - cx;
		float dy = py - cy;
		// Squared distances avoid a square root; a point exactly on the rim counts as inside.
		return (dx * dx + dy * dy) <= (r * r);
	}

	private float snap(float value) {
		if (!snapEnabled) return value;
		// Rounds to the nearest multiple of gridSize, so with grid 20, 37 gives 40, 30 gives 40
		// and -30 gives -20, because Math.round takes halves toward positive infinity.
		return Math.round(value / gridSize) * gridSize;
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0.1f, 0.1f, 0.3f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Pushes the pan and zoom changes from input into combined before the renderer copies it.
		camera.update();
		shapeRenderer.setProjectionMatrix(camera.combined);

		// Draw circles
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

		shapeRenderer.setColor(Color.RED);
		shapeRenderer.circle(circle1X, circle1Y, radius1);

		shapeRenderer.setColor(Color.GREEN);
		shapeRenderer.circle(circle2X, circle2Y, radius2);

		shapeRenderer.end();

		// Draw grid
		drawGrid();

		// Draw cursor world coords (snapped)
		batch.begin();
		int mx = Gdx.input.getX();
		int my = Gdx.input.getY();
		tmp.set(mx, my, 0);
		camera.unproject(tmp);
		// Snapping makes the readout step in whole grid cells.
		float snappedX = snap(tmp.x);
		float snappedY = snap(tmp.y);
		String coords = String.format("X: %.2f  Y: %.2f w:%d h:%d", snappedX, snappedY, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		font.draw(batch, coords, 10, 20);
		batch.end();
		batch2.begin();
		// Draw memory usage
		String memoryUsage = getMemoryUsageString();
		font.draw(batch2, memoryUsage, Gdx.graphics.getWidth()-150, 20);
		batch2.end();
		// The stage is drawn last, over the circles, grid and text.
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
	}

	private String getMemoryUsageString() {
		long maxMemory = runtime.maxMemory();    // Maximum memory JVM can use
		long totalMemory = runtime.totalMemory(); // Total memory currently allocated
		long freeMemory = runtime.freeMemory();   // Free memory in total allocated memory
		// Used memory is allocated minus free; dividing by 1024 * 1024 turns bytes into MB.
		long usedMemory = totalMemory - freeMemory; // Used memory

		// Convert to MB
		float usedMB = usedMemory / (1024f * 1024f);
		float maxMB = maxMemory / (1024f * 1024f);

		return String.format("Mem: %.1f / %.0f MB", usedMB, maxMB);
	}

	private static final Runtime runtime = Runtime.getRuntime();

	private void drawGrid() {
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		shapeRenderer.setColor(0.3f, 0.3f, 0.3f, 1);

		// The visible world area is the viewport size times zoom, centered on the camera position.
		float left = camera.position.x - camera.viewportWidth * camera.zoom / 2;
		float right = camera.position.x + camera.viewportWidth * camera.zoom / 2;
		float bottom = camera.position.y - camera.viewportHeight * camera.zoom / 2;
		float top = camera.position.y + camera.viewportHeight * camera.zoom / 2;

		// Starting at the snapped edge puts every line on a grid multiple: left -35 snaps to -40,
		// giving lines at -40, -20, 0 and so on up to right, with lines off screen clipped.
		for (float x = snap(left); x <= right; x += gridSize) {
			shapeRenderer.line(x, bottom, x, top);
		}
		for (float y = snap(bottom); y <= top; y += gridSize) {
			shapeRenderer.line(left, y, right, y);
		}

		shapeRenderer.end();
	}

	@Override
	public void dispose() {
		shapeRenderer.dispose();
		batch.dispose();
		batch2.dispose();
		font.dispose();
		stage.dispose();
	}

	public static void main(String[] args) {
		// The frame is built on the Swing event thread.
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("LibGDX + JFrame Drag + Zoom + Pan + Snap Grid");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(800, 600);
			frame.addComponentListener(new FrameComponentListener(frame));
			frame.setVisible(true);
		});
	}
}
