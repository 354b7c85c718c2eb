/*
 * Shows two filled circles over a grid in a libGDX app hosted in a Swing window, and lets the
 * mouse edit the view. Left-drag moves a circle with its centre snapped to the grid, right-drag
 * pans the camera with its position snapped too, and the wheel zooms about the cursor. The input
 * handlers only change shared fields (circle centres, drag and pan state, camera), and render
 * reads them each frame. create builds the camera and renderers, so it must run before any input
 * or render call.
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

public class LibGdxJFrameSnapGridHint extends ApplicationAdapter {

    private ShapeRenderer shapeRenderer;
    private OrthographicCamera camera;

    /**
     * Scratch vectors reused by every unproject so no event or frame allocates; each caller reads
     * the result right after unprojecting.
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
     * selectedCircle is 1 or 2 while a left drag holds a circle and -1 otherwise; the offsets are
     * the grab point minus that circle's centre.
     */
    private boolean draggingCircle = false;
    private int selectedCircle = -1;
    private float dragOffsetX = 0;
    private float dragOffsetY = 0;

    private boolean panning = false;
    private int lastPanX, lastPanY;
    private float panRestX, panRestY; // what the snapped pan has not moved yet

    /**
     * Cell size in world units, shared by snapping and grid drawing; snap divides by it, so it
     * must stay non-zero.
     */
    private float gridSize = 20f;
    private boolean snapEnabled = true;

    // Для отрисовки текста подсказки
    private SpriteBatch batch;
    private BitmapFont font;

    @Override
    public void create() {
        shapeRenderer = new ShapeRenderer();

        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // With y up, the camera is centred on half the viewport, so world (0,0) starts at the
        // bottom-left and one unit is one pixel at zoom 1.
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

                    // Circle 1 is tested first, so it wins where both overlap; a click outside
                    // both leaves draggingCircle false.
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
                        // The centre follows the cursor minus the grab offset, then snaps: cursor
                        // (267, 215) with offset (30, 10) gives (237, 205), snapped to (240, 200).
                        circle1X = snap(worldX - dragOffsetX);
                        circle1Y = snap(worldY - dragOffsetY);
                    } else if (selectedCircle == 2) {
                        circle2X = snap(worldX - dragOffsetX);
                        circle2Y = snap(worldY - dragOffsetY);
                    }
                } else if (panning) {
                    // Screen y grows downward while world y grows up, hence x is subtracted and y
                    // added; zoom turns pixels into world units.
                    int dx = screenX - lastPanX;
                    int dy = screenY - lastPanY;

                    float newX = camera.position.x + panRestX - dx * camera.zoom;
                    float newY = camera.position.y + panRestY + dy * camera.zoom;

                    // The camera position is snapped too; what the snap leaves out is kept for the
                    // next step, so pans smaller than half a cell add up rather than being lost.
                    camera.position.set(snap(newX), snap(newY), 0);
                    // Example at zoom 1, grid 20, x 400, no rest: dragging 7 px left gives 407,
                    // snapped to 400, rest 7; 5 px more gives 412, snapped to 420, rest -8.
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
                // A left release clears the selection even if no circle was held; a right release
                // ends panning but keeps the rest.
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
                // Positive wheel amounts multiply zoom by 1.1, showing more world; negative ones
                // divide; the clamp holds zoom within 0.05 to 20.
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
                // The matrices must be rebuilt before the second unproject, or it would map with
                // the old zoom and give no shift.
                camera.update();

                tmp2.set(mx, my, 0);
                camera.unproject(tmp2);

                // Сдвигаем камеру, чтобы точка под курсором осталась на месте
                camera.position.add(beforeZoomX - tmp2.x, beforeZoomY - tmp2.y, 0);
                // This shift is not snapped, so after zooming the camera can sit off the grid
                // until the next pan step.
                camera.update();

                return true;
            }
        });
    }

    /**
     * Squared distances avoid a square root; a point exactly on the rim counts as inside.
     */
    private boolean isInsideCircle(float px, float py, float cx, float cy, float r) {
        float dx = px - cx;
        float dy = py - cy;
        return dx * dx + dy * dy <= r * r;
    }

    /**
     * Rounds to the nearest multiple of gridSize, halves upward: 37 gives 40, 29 gives 20, -30
     * gives -20; with snapping off values pass unchanged.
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

        // Circles are filled before the grid lines are drawn, so the grid shows on top of them.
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
        // The batch never gets the camera's matrix, so the text at (10, 20) stays fixed in screen
        // pixels while the world pans and zooms.
        tmp.set(mx, my, 0);
        camera.unproject(tmp);

        // Пишем текст в левом нижнем углу (позиция в пикселях экрана)
        String coords = String.format("X: %.2f  Y: %.2f", tmp.x, tmp.y);
        font.draw(batch, coords, 10, 20);

        batch.end();
    }

    private void drawGrid() {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(0.3f, 0.3f, 0.3f, 1);

        float left = camera.position.x - camera.viewportWidth * camera.zoom / 2;
        float right = camera.position.x + camera.viewportWidth * camera.zoom / 2;
        float bottom = camera.position.y - camera.viewportHeight * camera.zoom / 2;
        float top = camera.position.y + camera.viewportHeight * camera.zoom / 2;

        // Lines start at the grid multiple nearest the edge, possibly half a cell outside the
        // view; with snapping off they start at the edge itself.
        for (float x = snap(left); x <= right; x += gridSize) {
            shapeRenderer.line(x, bottom, x, top);
        }

        for (float y = snap(bottom); y <= top; y += gridSize) {
            shapeRenderer.line(left, y, right, y);
        }

        shapeRenderer.end();
    }

    @Override
    public void resize(int width, int height) {
        // Only the viewport size changes, so the view grows or shrinks around the current centre.
        camera.viewportWidth = width;
        camera.viewportHeight = height;
        camera.update();
    }

    @Override
    public void dispose() {
        shapeRenderer.dispose();
        batch.dispose();
        font.dispose();
    }

    public static void main(String[] args) {
        // The frame is built on the Swing event thread, the canvas hosts the libGDX app, and
        // closing the window exits the JVM.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("LibGDX + JFrame + Grid + Hint");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(800, 600);

            LwjglAWTCanvas canvas = new LwjglAWTCanvas(new LibGdxJFrameSnapGridHint());
            frame.add(canvas.getCanvas());

            frame.setVisible(true);
        });
    }
}
