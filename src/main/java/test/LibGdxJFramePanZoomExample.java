/*
 * Runs a libGDX scene inside a Swing JFrame with two filled circles: the left mouse button drags a
 * circle, the right button pans the view, and the scroll wheel zooms around the cursor. main
 * builds the frame on the Swing event thread and hosts this ApplicationAdapter through an
 * LwjglAWTCanvas. create builds the camera and registers an input handler. Its callbacks write the
 * circle positions, the drag and pan fields and the camera, and render reads them each frame.
 * Mouse positions become world points through camera.unproject, so each handler that moves or
 * zooms the camera calls update before later conversions use it.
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

public class LibGdxJFramePanZoomExample extends ApplicationAdapter {

    private ShapeRenderer shapeRenderer;
    private OrthographicCamera camera;

    /**
     * Scratch vectors reused by every unproject call, so input events allocate nothing; tmp2 holds
     * the after-zoom point in scrolled.
     */
    private final Vector3 tmp = new Vector3();
    private final Vector3 tmp2 = new Vector3();

    // Circles (simulated)
    private float circle1X = 200, circle1Y = 200, radius1 = 50;
    /**
     * Centres and radii are in world units, the same units the camera and ShapeRenderer use.
     */
    private float circle2X = 500, circle2Y = 300, radius2 = 70;

    // Dragging
    private boolean draggingCircle = false;
    /**
     * 1 or 2 while that circle is being dragged, -1 otherwise.
     */
    private int selectedCircle = -1;
    /**
     * World offset from the circle centre to the grabbed point, kept so the circle does not jump
     * its centre onto the cursor.
     */
    private float dragOffsetX = 0, dragOffsetY = 0;

    // Panning
    private boolean panning = false;
    /**
     * Screen pixel position of the previous pan event; each drag step moves the camera by the
     * difference from it.
     */
    private int lastPanX, lastPanY;

    @Override
    public void create() {
        shapeRenderer = new ShapeRenderer();

        // Setup camera
        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // World Y axis points up
        camera.setToOrtho(false);
        // setToOrtho(false) places the camera at half the viewport size, so world (0,0) starts at
        // the bottom-left corner.
        camera.update();

        // Setup input
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                if(button == Input.Buttons.LEFT) {
                    // Convert screen to world coords (unproject flips Y itself)
                    tmp.set(screenX, screenY, 0);
                    camera.unproject(tmp);

                    float worldX = tmp.x;
                    float worldY = tmp.y;

                    // Check circle 1
                    if(isInsideCircle(worldX, worldY, circle1X, circle1Y, radius1)) {
                        // Circle 1 is tested first, so where the circles overlap it is picked,
                        // although circle 2 is drawn over it. A click on neither circle leaves
                        // dragging off.
                        selectedCircle = 1;
                        draggingCircle = true;
                        dragOffsetX = worldX - circle1X;
                        dragOffsetY = worldY - circle1Y;
                    }
                    // Check circle 2
                    else if(isInsideCircle(worldX, worldY, circle2X, circle2Y, radius2)) {
                        selectedCircle = 2;
                        draggingCircle = true;
                        dragOffsetX = worldX - circle2X;
                        dragOffsetY = worldY - circle2Y;
                    }
                }
                else if(button == Input.Buttons.RIGHT) {
                    panning = true;
                    lastPanX = screenX;
                    lastPanY = screenY;
                }
                // Every callback returns true, marking the event as handled.
                return true;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                // The drag branch comes first, so with both buttons held only the circle moves.
                if(draggingCircle) {
                    // Convert screen to world coords
                    tmp.set(screenX, screenY, 0);
                    camera.unproject(tmp);

                    float worldX = tmp.x;
                    float worldY = tmp.y;

                    // Centre = cursor minus offset: grabbing a circle at (200,200) at point
                    // (230,210) stores (30,10), and moving the cursor to (300,260) puts the centre
                    // at (270,250).
                    if(selectedCircle == 1) {
                        circle1X = worldX - dragOffsetX;
                        circle1Y = worldY - dragOffsetY;
                    } else if(selectedCircle == 2) {
                        circle2X = worldX - dragOffsetX;
                        circle2Y = worldY - dragOffsetY;
                    }

                } else if(panning) {
                    // Pixel deltas are scaled by zoom into world units. x is negated so the scene
                    // follows the cursor, and y is not, because screen y grows downward while
                    // world y grows up. At zoom 2, a 10 pixel drag to the right moves the camera
                    // 20 units left.
                    int dx = screenX - lastPanX;
                    int dy = screenY - lastPanY;
                    camera.position.add(-dx * camera.zoom, dy * camera.zoom, 0);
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
                // Each notch multiplies or divides zoom by 1.1; a larger zoom shows more world per
                // pixel, so a positive amount zooms out.
                float zoomFactor = 1.1f;

                // Get mouse position
                int mx = Gdx.input.getX();
                int my = Gdx.input.getY();

                tmp.set(mx, my, 0);
                camera.unproject(tmp);

                float beforeX = tmp.x;
                float beforeY = tmp.y;

                // Zoom
                if(amount > 0) camera.zoom *= zoomFactor;
                else if(amount < 0) camera.zoom /= zoomFactor;

                // Bounding zoom to between 0.05 and 20 stops repeated scrolling from shrinking it
                // towards zero or growing it without limit.
                camera.zoom = MathUtils.clamp(camera.zoom, 0.05f, 20f);
                camera.update();

                // After the zoom, the same pixel maps to a different world point. Adding the
                // before-minus-after difference to the camera position puts the original point
                // back under the cursor.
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
        // Compares squared distances to avoid a square root; a point exactly on the edge counts as
        // inside.
        return dx*dx + dy*dy <= r*r;
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0.1f, 0.1f, 0.3f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        // The combined matrix makes the circles below draw in world units, so they follow pan and
        // zoom.
        shapeRenderer.setProjectionMatrix(camera.combined);

        // Circle 2 is drawn last, so it appears on top where the circles overlap.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // Circle 1 (red)
        shapeRenderer.setColor(1f, 0f, 0f, 1f);
        shapeRenderer.circle(circle1X, circle1Y, radius1);
        // Circle 2 (green)
        shapeRenderer.setColor(0f, 1f, 0f, 1f);
        shapeRenderer.circle(circle2X, circle2Y, radius2);
        shapeRenderer.end();
    }

    @Override
    public void dispose() {
        // The ShapeRenderer holds GL resources, which are released here.
        shapeRenderer.dispose();
    }

    public static void main(String[] args) {
        // Swing components are built on the event dispatch thread, and the canvas drives the
        // libGDX create, render and dispose calls.
        SwingUtilities.invokeLater(() -> {
            javax.swing.JFrame frame = new javax.swing.JFrame("LibGDX + JFrame Drag + Zoom + Pan");
            frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
            frame.setSize(800, 600);

            LwjglAWTCanvas canvas = new LwjglAWTCanvas(new LibGdxJFramePanZoomExample());
            frame.add(canvas.getCanvas());

            frame.setVisible(true);
        });
    }
}
