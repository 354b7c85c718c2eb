/*
 * Draws two filled circles and a world grid in a libGDX app embedded in a Swing window, and edits
 * them with the mouse. Left-drag moves a circle whose centre snaps to grid multiples, right-drag
 * pans a camera whose position is snapped with the leftover carried forward, and the wheel zooms
 * around the cursor. The input handlers write shared fields that render reads every frame to draw
 * circles, grid lines and a readout of the snapped cursor position and window size. create must
 * run before input or render, as it builds the camera, renderers and the input processor.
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
import javax.swing.SwingUtilities;

public class LibGdxJFrameSnapGridHint2 extends ApplicationAdapter {

    private ShapeRenderer shapeRenderer;
    private OrthographicCamera camera;

    /**
     * Reused for every unproject so input events and frames allocate nothing; results are read at
     * once, before the next call overwrites them.
     */
    private final Vector3 tmp = new Vector3();
    private final Vector3 tmp2 = new Vector3();

    // Круг 1
    private float circle1X = 200;
    private float circle1Y = 200;
    private float radius1 = 50;

    // Круг 2
    private float circle2X = 500;
    private float circle2Y = 300;
    private float radius2 = 70;

    /**
     * While a circle is held, selectedCircle is 1 or 2 and the offsets hold grab point minus
     * centre; -1 means no circle is held.
     */
    private boolean draggingCircle = false;
    private int selectedCircle = -1;
    private float dragOffsetX = 0;
    private float dragOffsetY = 0;

    private boolean panning = false;
    private int lastPanX, lastPanY;
    /**
     * Carries the part of the pan that snapping dropped, so slow drags still move the camera.
     */
    private float panRestX, panRestY; // what the snapped pan has not moved yet

    /**
     * Grid spacing in world units used by snap and drawGrid; it is a divisor in snap, so zero is
     * not allowed.
     */
    private float gridSize = 20f;
    private boolean snapEnabled = true;

    // Для отрисовки текста подсказки
    private SpriteBatch batch;
    private BitmapFont font;

    /**
     * The camera takes the new window size, so cursor mapping and grid bounds keep matching the
     * drawing once the window changes.
     */
    @Override
    public void resize(int width, int height) {
        // The position is left as is, so the visible area grows or shrinks about the current
        // centre.
        camera.viewportWidth = width;
        camera.viewportHeight = height;
        camera.update();
    }

    public void initCamera() {
    }

    @Override
    public void create() {
        shapeRenderer = new ShapeRenderer();

        // Resizing is requested here, and each size change then reaches resize, which updates the
        // camera viewport.
        Gdx.graphics.setResizable(true);

        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // y points up and the camera centre sits at half the viewport, so world (0,0) begins at
        // the bottom-left at one pixel per unit.
        camera.setToOrtho(false);

        camera.update();

        batch = new SpriteBatch();
        font = new BitmapFont();

        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                if (button == Input.Buttons.LEFT) {
                    // unproject expects top-left screen coords and flips Y itself
                    tmp.set(screenX, screenY, 0);
                    camera.unproject(tmp);
                    float worldX = tmp.x;
                    float worldY = tmp.y;

                    // Circle 1 is hit-tested first, so it takes overlapping clicks; missing both
                    // circles starts no drag.
                    if (isInsideCircle(worldX, worldY, circle1X, circle1Y, radius1)) {
                        selectedCircle = 1;
                        draggingCircle = true;
                        // The offset keeps the grab point under the cursor: grabbing circle 1 at
                        // (230, 210) stores (30, 10).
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
                        // The new centre is cursor minus offset, snapped: cursor (312, 146) with
                        // offset (30, 10) gives (282, 136), snapped to (280, 140).
                        circle1X = snap(worldX - dragOffsetX);
                        circle1Y = snap(worldY - dragOffsetY);
                    } else if (selectedCircle == 2) {
                        circle2X = snap(worldX - dragOffsetX);
                        circle2Y = snap(worldY - dragOffsetY);
                    }
                } else if (panning) {
                    int dx = screenX - lastPanX;
                    int dy = screenY - lastPanY;

                    // Pixel deltas become world units through zoom; y is added because screen y
                    // runs downward.
                    float newX = camera.position.x + panRestX - dx * camera.zoom;
                    float newY = camera.position.y + panRestY + dy * camera.zoom;

                    // The position is snapped, and what the snap leaves out is kept for the next
                    // step, so pans smaller than half a cell add up.
                    camera.position.set(snap(newX), snap(newY), 0);
                    // Example at zoom 1, grid 20: from x 400, a 12 px left drag gives 412, snapped
                    // to 420, rest -8; 3 px more gives 415, snapped to 420, rest -5.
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
                // The left release clears any selection; the right release stops panning without
                // clearing the rest.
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
                // Scrolling with a positive amount zooms out by 1.1, a negative one zooms in, and
                // the clamp keeps zoom between 0.05 and 20.
                float zoomFactor = 1.1f;

                int mx = Gdx.input.getX();
                int my = Gdx.input.getY();

                tmp.set(mx, my, 0);
                camera.unproject(tmp);

                float beforeZoomX = tmp.x;
                float beforeZoomY = tmp.y;

                if (amount > 0) {
                    camera.zoom *= zoomFactor;
                } else if (amount < 0) {
                    camera.zoom /= zoomFactor;
                }

                camera.zoom = MathUtils.clamp(camera.zoom, 0.05f, 20f);
                // Rebuilt before unprojecting again, so the second point reflects the new zoom.
                camera.update();

                tmp2.set(mx, my, 0);
                camera.unproject(tmp2);

                // Сдвигаем камеру, чтобы точка под курсором осталась на месте
                camera.position.add(beforeZoomX - tmp2.x, beforeZoomY - tmp2.y, 0);
                // The correction is not snapped, so zooming can leave the camera off the grid
                // until panning resumes.
                camera.update();

                return true;
            }
        });
    }

    /**
     * Compares squared lengths, and boundary points count as hits.
     */
    private boolean isInsideCircle(float px, float py, float cx, float cy, float r) {
        float dx = px - cx;
        float dy = py - cy;
        return dx * dx + dy * dy <= r * r;
    }

    /**
     * Nearest grid multiple with halves rounded up: 53 gives 60, 49 gives 40, -10 gives 0; returns
     * the input when snapping is off.
     */
    private float snap(float value) {
        if (!snapEnabled) return value;
        return Math.round(value / gridSize) * gridSize;
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0.1f, 0.1f, 0.3f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        shapeRenderer.setProjectionMatrix(camera.combined);

        // Filled circles go first, so the grid lines drawn afterwards cover them.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(1, 0, 0, 1);
        shapeRenderer.circle(circle1X, circle1Y, radius1);
        shapeRenderer.setColor(0, 1, 0, 1);
        shapeRenderer.circle(circle2X, circle2Y, radius2);
        shapeRenderer.end();

        drawGrid();

        // Рисуем текст с координатами курсора
        batch.begin();

        // Получаем позицию курсора
        int mx = Gdx.input.getX();
        int my = Gdx.input.getY();
        tmp.set(mx, my, 0);
        camera.unproject(tmp);
        // The readout shows the grid point nearest the cursor, not its raw position: world (213.4,
        // 88.9) reads X: 220.00 Y: 80.00.
        float snappedX = snap(tmp.x);
        float snappedY = snap(tmp.y);

        // Пишем текст в левом нижнем углу (позиция в пикселях экрана)
        String coords = String.format("X: %.2f  Y: %.2f w:%d h:%d", snappedX, snappedY, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // The batch keeps its own screen projection, so the text stays at (10, 20) in pixels
        // whatever the camera does.
        font.draw(batch, coords, 10, 20);

        batch.end();
    }

    private void drawGrid() {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(0.3f, 0.3f, 0.3f, 1);

        // Visible world edges: the camera centre plus or minus half the viewport times zoom.
        float left = camera.position.x - camera.viewportWidth * camera.zoom / 2;
        float right = camera.position.x + camera.viewportWidth * camera.zoom / 2;
        float bottom = camera.position.y - camera.viewportHeight * camera.zoom / 2;
        float top = camera.position.y + camera.viewportHeight * camera.zoom / 2;

        // The first line is the grid multiple nearest the edge, up to half a cell outside; with
        // snapping off lines start at the edge and leave the grid.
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
        font.dispose();
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("LibGDX + JFrame + Grid + Hint");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(800, 600);

            // Built on the Swing event thread; the canvas runs the app inside the frame, and
            // closing the frame ends the JVM.
            LwjglAWTCanvas canvas = new LwjglAWTCanvas(new LibGdxJFrameSnapGridHint2());
            frame.add(canvas.getCanvas());

            frame.setVisible(true);
        });
    }
}
