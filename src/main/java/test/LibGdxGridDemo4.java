/*
 * Shows two filled circles on a world grid in a Swing window, with panning, zooming and a snapped
 * cursor-coordinate readout. create builds the camera and renderers and installs one input handler
 * that shares the circle, drag and pan fields with render. Left-drag moves a circle by its grab
 * point, right-drag pans the camera, and the wheel zooms around the cursor. Circle centers, the
 * pan position and the readout all pass through snap, so while snapEnabled is true they land on
 * multiples of gridSize. render reads that state each frame to draw circles, then grid lines, then
 * the text.
 */
package test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.lwjgl.LwjglAWTCanvas;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import javax.swing.JFrame;

public class LibGdxGridDemo4 extends ApplicationAdapter {

    private ShapeRenderer shapeRenderer;
    private OrthographicCamera camera;
    /**
     * Scratch vectors reused by the input callbacks and render to convert screen points to world
     * points, so no Vector3 is allocated per event or frame.
     */
    private final Vector3 tmp = new Vector3();
    private final Vector3 tmp2 = new Vector3();

    // Circles
    private float circle1X = 200, circle1Y = 200, radius1 = 50;
    private float circle2X = 500, circle2Y = 300, radius2 = 70;

    /**
     * selectedCircle is 1 or 2 while a left drag holds a circle and -1 otherwise; the offsets are
     * the grab point relative to that circle's center.
     */
    private boolean draggingCircle = false;
    private int selectedCircle = -1;
    private float dragOffsetX = 0, dragOffsetY = 0;

    /**
     * Last screen position seen during a right drag, so each drag event pans by the delta since
     * the previous event.
     */
    private boolean panning = false;
    private int lastPanX, lastPanY;
    /**
     * Kept across drag events so that small mouse moves add up until they reach a grid step,
     * instead of being lost to snapping.
     */
    private float panRestX, panRestY; // what the snapped pan has not moved yet

    /**
     * Grid spacing in world units; snap rounds to it and drawGrid steps by it.
     */
    private float gridSize = 20f;
    private boolean snapEnabled = true;

    private SpriteBatch batch;
    private BitmapFont font;

    @Override
    public void resize(int width, int height) {
    }

    public void initCamera() {
    }

    @Override
    public void create() {
        shapeRenderer = new ShapeRenderer();

        Gdx.graphics.setResizable(true); // allows resizing
        // setToOrtho(false) below sizes the viewport to the screen and centers the camera on it,
        // so at zoom 1 world coordinates start out equal to pixel coordinates with y up.
        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.setToOrtho(false); // Y increases upward
        camera.update();

        batch = new SpriteBatch();
        font = new BitmapFont(); // default font

        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                if (button == Input.Buttons.LEFT) {
                    // Mouse coordinates are screen pixels with y down; unproject turns them into
                    // world coordinates under the current pan and zoom.
                    tmp.set(screenX, screenY, 0);
                    camera.unproject(tmp);
                    float worldX = tmp.x;
                    float worldY = tmp.y;

                    // Circle 1 is tested first, so where the two overlap it is the one picked; a
                    // click outside both leaves draggingCircle false.
                    if (isInsideCircle(worldX, worldY, circle1X, circle1Y, radius1)) {
                        selectedCircle = 1;
                        draggingCircle = true;
                        // Clicking world (230, 210) on circle 1 at (200, 200) stores offset (30,
                        // 10), so the circle moves with the grab point instead of jumping its
                        // center to the cursor.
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
                        // New center is cursor minus grab offset, then snapped: with grid 20 a raw
                        // 237 becomes round(11.85) * 20 = 240, so the circle moves in whole grid
                        // steps.
                        circle1X = snap(worldX - dragOffsetX);
                        circle1Y = snap(worldY - dragOffsetY);
                    } else if (selectedCircle == 2) {
                        circle2X = snap(worldX - dragOffsetX);
                        circle2Y = snap(worldY - dragOffsetY);
                    }
                } else if (panning) {
                    // The pixel delta is scaled by zoom into world units. x is subtracted so the
                    // content follows the mouse, and dy is added because screen y grows downward.
                    int dx = screenX - lastPanX;
                    int dy = screenY - lastPanY;

                    float newX = camera.position.x + panRestX - dx * camera.zoom;
                    float newY = camera.position.y + panRestY + dy * camera.zoom; // inverted Y

                    // Only the snapped position is applied and the rest carries what is left. At
                    // zoom 1: x 100, rest 0, dx 7 gives 93, which snaps to 100 with rest -7; then
                    // dx 5 gives 88, which snaps to 80 with rest 8.
                    camera.position.set(snap(newX), snap(newY), 0);
                    panRestX = newX - camera.position.x;
                    panRestY = newY - camera.position.y;
                    camera.update();
                    lastPanX = screenX;
                    lastPanY = screenY;
                }
                return true;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                // Releasing left ends any circle drag, releasing right ends panning, and other
                // buttons change nothing.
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
                // A positive amount zooms out by 10% per event and a negative one zooms in; zoom
                // is then held between 0.05 and 20.
                float zoomFactor = 1.1f;
                int mx = Gdx.input.getX();
                int my = Gdx.input.getY();

                tmp.set(mx, my, 0);
                camera.unproject(tmp);

                // World point under the cursor before zooming, compared below with the point under
                // it after.
                float beforeX = tmp.x;
                float beforeY = tmp.y;

                if (amount > 0)
                    camera.zoom *= zoomFactor;
                else if (amount < 0)
                    camera.zoom /= zoomFactor;

                camera.zoom = MathUtils.clamp(camera.zoom, 0.05f, 20f);
                camera.update();

                tmp2.set(mx, my, 0);
                camera.unproject(tmp2);

                // Keep mouse position fixed
                camera.position.add(beforeX - tmp2.x, beforeY - tmp2.y, 0);
                camera.update();

                return true;
            }
        });
    }

    private boolean isInsideCircle(float px, float py, float cx, float cy, float r) {
        float dx = px - cx;
        float dy = py - cy;
        // Compares squared distances, so no square root is needed, and the edge counts as inside.
        // Example: (230, 240) against (200, 200) with radius 50 gives 900 + 1600 = 2500 <= 2500,
        // so true.
        return dx * dx + dy * dy <= r * r;
    }

    private float snap(float value) {
        if (!snapEnabled)
            return value;
        // Rounds to the nearest multiple of gridSize, and Math.round sends halves upward, so -390
        // with grid 20 gives -380. With snapping off the value passes through unchanged.
        return Math.round(value / gridSize) * gridSize;
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0.1f, 0.1f, 0.3f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        // Circles and grid use camera.combined, so they follow pan and zoom. The SpriteBatch keeps
        // its own projection, so the text below stays in screen pixels.
        shapeRenderer.setProjectionMatrix(camera.combined);

        // Draw circles
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(1, 0, 0, 1);
        shapeRenderer.circle(circle1X, circle1Y, radius1);
        shapeRenderer.setColor(0, 1, 0, 1);
        shapeRenderer.circle(circle2X, circle2Y, radius2);
        shapeRenderer.end();

        // Draw grid
        drawGrid();

        // Draw coordinate hint
        batch.begin();
        // The readout shows the snapped world point under the cursor plus the window size in
        // pixels.
        int mx = Gdx.input.getX();
        int my = Gdx.input.getY();
        tmp.set(mx, my, 0);
        camera.unproject(tmp);

        float snappedX = snap(tmp.x);
        float snappedY = snap(tmp.y);

        String coords = String.format("X: %.2f  Y: %.2f w:%d h:%d",
                snappedX,
                snappedY,
                Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());
        font.draw(batch, coords, 10, 20); // bottom-left corner
        batch.end();
    }

    private void drawGrid() {
        // Drawn after the circles, so grid lines appear on top of them.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(0.3f, 0.3f, 0.3f, 1f);

        // Visible world bounds: half the viewport, scaled by zoom, on each side of the camera
        // position.
        float left = camera.position.x - (camera.viewportWidth * camera.zoom) / 2;
        float right = camera.position.x + (camera.viewportWidth * camera.zoom) / 2;
        float bottom = camera.position.y - (camera.viewportHeight * camera.zoom) / 2;
        float top = camera.position.y + (camera.viewportHeight * camera.zoom) / 2;

        // Lines start at the grid multiple nearest the edge, which can lie up to half a step
        // outside the view. Left -395 snaps to -400, giving lines at -400, -380 and on up to
        // right; with snapping off they start at the edge itself.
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
        // Releases the native resources held by the renderer, batch and font.
        shapeRenderer.dispose();
        batch.dispose();
        font.dispose();
    }

    public static void main(String[] args) {
        // Create the frame on the Swing event thread
        javax.swing.SwingUtilities.invokeLater(() -> {
            // The canvas runs the libGDX app inside an 800x600 frame, and closing the frame exits
            // the JVM.
            JFrame frame = new JFrame("LibGDX + JFrame + Grid + Hint");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(800, 600);

            // Create LibGDX app
            LwjglAWTCanvas canvas = new LwjglAWTCanvas(new LibGdxGridDemo4());

            // Embed the LibGDX canvas inside the JFrame
            frame.add(canvas.getCanvas());

            frame.setVisible(true);
        });
    }
}
