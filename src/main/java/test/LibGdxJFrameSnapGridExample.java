/*
 * Extends the same drag, pan and zoom scene with a 20-unit world grid: dragged circle centres and
 * the panned camera centre are rounded to grid vertices, and grid lines covering the visible area
 * are drawn each frame. Input callbacks registered in create update the circle, drag and pan
 * fields and the camera, and render and drawGrid read them. snap is the shared rounding step.
 * panRestX and panRestY carry the part of each pan that rounding discarded, so slow drags still
 * move the view. Zooming is not snapped, so after a scroll the camera may sit between vertices
 * until the next pan step rounds it.
 */
package test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.lwjgl.LwjglAWTCanvas;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class LibGdxJFrameSnapGridExample extends ApplicationAdapter {

    private ShapeRenderer shapeRenderer;
    private OrthographicCamera camera;

    /**
     * Scratch vectors reused by every unproject call; tmp2 holds the after-zoom point in scrolled.
     */
    private final Vector3 tmp = new Vector3();
    private final Vector3 tmp2 = new Vector3();

    // Circles (simulated)
    private float circle1X = 200, circle1Y = 200, radius1 = 50;
    private float circle2X = 500, circle2Y = 300, radius2 = 70;

    // Dragging
    private boolean draggingCircle = false;
    /**
     * 1 or 2 while that circle is dragged, -1 otherwise.
     */
    private int selectedCircle = -1;
    /**
     * World offset from the circle centre to the grabbed point, applied before snapping.
     */
    private float dragOffsetX = 0, dragOffsetY = 0;

    // Panning
    private boolean panning = false;
    private int lastPanX, lastPanY;
    /**
     * Nothing in release or zoom clears this, so a leftover from one pan carries into the next.
     */
    private float panRestX, panRestY; // what the snapped pan has not moved yet

    // Grid
    private float gridSize = 20f;
    /**
     * gridSize is the cell size in world units. With snapEnabled false, snap returns its input, so
     * drags and pans move freely and grid lines start at the view edge rather than on multiples of
     * gridSize.
     */
    private boolean snapEnabled = true;

    @Override
    public void create() {
        shapeRenderer = new ShapeRenderer();

        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // World Y axis points up
        camera.setToOrtho(false);
        // World (0,0) starts at the bottom-left corner; both starting circle centres lie on
        // 20-unit vertices.
        camera.update();

        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                if(button == Input.Buttons.LEFT) {
                    // unproject expects top-left screen coords and flips Y itself
                    tmp.set(screenX, screenY, 0);
                    camera.unproject(tmp);

                    float worldX = tmp.x;
                    float worldY = tmp.y;

                    // Circle 1 is tested first, so it wins where the circles overlap.
                    if(isInsideCircle(worldX, worldY, circle1X, circle1Y, radius1)) {
                        selectedCircle = 1;
                        draggingCircle = true;
                        dragOffsetX = worldX - circle1X;
                        dragOffsetY = worldY - circle1Y;
                    } else if(isInsideCircle(worldX, worldY, circle2X, circle2Y, radius2)) {
                        selectedCircle = 2;
                        draggingCircle = true;
                        dragOffsetX = worldX - circle2X;
                        dragOffsetY = worldY - circle2Y;
                    }
                } else if(button == Input.Buttons.RIGHT) {
                    panning = true;
                    lastPanX = screenX;
                    lastPanY = screenY;
                }
                return true;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                // The drag branch comes first, so with both buttons held only the circle moves.
                if(draggingCircle) {
                    tmp.set(screenX, screenY, 0);
                    camera.unproject(tmp);

                    float worldX = tmp.x;
                    float worldY = tmp.y;

                    if(selectedCircle == 1) {
                        // With offset (30,10) and the cursor at (247,212), the raw centre
                        // (217,202) snaps to (220,200), so the grabbed point can sit up to half a
                        // cell from the cursor.
                        circle1X = snap(worldX - dragOffsetX);
                        circle1Y = snap(worldY - dragOffsetY);
                    } else if(selectedCircle == 2) {
                        circle2X = snap(worldX - dragOffsetX);
                        circle2Y = snap(worldY - dragOffsetY);
                    }
                } else if(panning) {
                    int dx = screenX - lastPanX;
                    int dy = screenY - lastPanY;
                    // The rest from earlier steps is added to this step's world delta before
                    // rounding. At zoom 1, with the camera on a vertex, three 4-pixel drags to the
                    // right give raw offsets -4, -8 and -12. The first two snap back to the
                    // vertex, leaving rests of -4 and -8; the third rounds to -20 and leaves +8.
                    float newX = camera.position.x + panRestX - dx * camera.zoom;
                    float newY = camera.position.y + panRestY + dy * camera.zoom;
                    // Both the new camera centre and each dragged circle centre are snapped to the
                    // grid. What the snap leaves out of the pan is kept for the next step, so drags
                    // smaller than half a grid cell in world units (10 at zoom 1) still add up.
                    camera.position.set(snap(newX), snap(newY), 0);
                    panRestX = newX - camera.position.x;
                    panRestY = newY - camera.position.y;
                    // Updating here means the next unproject and the next frame use the snapped
                    // position.
                    camera.update();

                    lastPanX = screenX;
                    lastPanY = screenY;
                }
                return true;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                // A left release clears the drag even if none began; a right release ends panning.
                if(button == Input.Buttons.LEFT) {
                    draggingCircle = false;
                    selectedCircle = -1;
                } else if(button == Input.Buttons.RIGHT) {
                    panning = false;
                }
                return true;
            }

            @Override
            public boolean scrolled(int amount) {
                // Each notch multiplies or divides zoom by 1.1; a positive amount enlarges zoom
                // and shows more world.
                float zoomFactor = 1.1f;

                int mx = Gdx.input.getX();
                int my = Gdx.input.getY();

                tmp.set(mx, my, 0);
                camera.unproject(tmp);

                float beforeX = tmp.x;
                float beforeY = tmp.y;

                if(amount > 0) camera.zoom *= zoomFactor;
                else if(amount < 0) camera.zoom /= zoomFactor;

                // Zoom is bounded to between 0.05 and 20.
                camera.zoom = MathUtils.clamp(camera.zoom, 0.05f, 20f);
                camera.update();

                // Adding the before-minus-after difference keeps the world point under the cursor
                // in place. The shift is not snapped, so the camera can leave the grid here.
                tmp2.set(mx, my, 0);
                camera.unproject(tmp2);

                // Keep the world point under the cursor fixed
                camera.position.add(beforeX - tmp2.x, beforeY - tmp2.y, 0);
                camera.update();

                return true;
            }
        });
    }

    private boolean isInsideCircle(float px, float py, float cx, float cy, float r) {
        float dx = px - cx;
        float dy = py - cy;
        // Squared distances avoid a square root; points on the edge count as inside.
        return dx*dx + dy*dy <= r*r;
    }

    /** Snap a coordinate to the nearest grid vertex */
    private float snap(float value) {
        if(!snapEnabled) return value;
        // Divides by the cell size, rounds to whole cells and scales back: 27 gives 1.35, rounds
        // to 1 and returns 20, while 31 returns 40. Math.round rounds halves upward, so -30 gives
        // -1.5, rounds to -1 and returns -20.
        return Math.round(value / gridSize) * gridSize;
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0.1f, 0.1f, 0.3f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        // drawGrid uses the projection matrix set here, so it must run after this line.
        shapeRenderer.setProjectionMatrix(camera.combined);

        // The circles and the grid use separate begin/end pairs because each pair draws one shape
        // type. The grid comes second, so its lines lie over the circles.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(1f, 0f, 0f, 1f);
        shapeRenderer.circle(circle1X, circle1Y, radius1);
        shapeRenderer.setColor(0f, 1f, 0f, 1f);
        shapeRenderer.circle(circle2X, circle2Y, radius2);
        shapeRenderer.end();

        // Draw grid lines for snap alignment (only visual)
        drawGrid();
    }

    private void drawGrid() {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        // The visible bounds are the camera centre plus or minus half the viewport scaled by zoom.
        // With an 800 by 600 viewport at zoom 2 and the camera at (400,300), x runs from -400 to
        // 1200 and y from -300 to 900.
        shapeRenderer.setColor(0.3f, 0.3f, 0.3f, 1f);

        // Calculate visible world bounds
        float left = camera.position.x - camera.viewportWidth * camera.zoom / 2f;
        float right = camera.position.x + camera.viewportWidth * camera.zoom / 2f;
        float bottom = camera.position.y - camera.viewportHeight * camera.zoom / 2f;
        float top = camera.position.y + camera.viewportHeight * camera.zoom / 2f;

        // Vertical lines
        for(float x = snap(left); x <= right; x += gridSize) {
            // Starting at snap(left) aligns the first line to a grid multiple. If rounding moves
            // it up to half a cell left of the view edge, it is clipped; if it moves right, the
            // skipped line lay outside the view anyway.
            shapeRenderer.line(x, bottom, x, top);
        }

        // Horizontal lines
        for(float y = snap(bottom); y <= top; y += gridSize) {
            // Same scheme as the vertical lines, stepping upward from the snapped bottom edge.
            shapeRenderer.line(left, y, right, y);
        }

        shapeRenderer.end();
    }

    @Override
    public void dispose() {
        // Releases the ShapeRenderer's GL resources.
        shapeRenderer.dispose();
    }

    public static void main(String[] args) {
        // Swing is built on the event dispatch thread; the canvas then runs this adapter's
        // lifecycle.
        SwingUtilities.invokeLater(() -> {
            javax.swing.JFrame frame = new javax.swing.JFrame("LibGDX + JFrame Drag + Zoom + Pan + Snap Grid");
            frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
            frame.setSize(800, 600);

            LwjglAWTCanvas canvas = new LwjglAWTCanvas(new LibGdxJFrameSnapGridExample());
            frame.add(canvas.getCanvas());

            frame.setVisible(true);
        });
    }
}
