/*
 * Draws two filled circles in a libGDX scene inside a Swing window, lets the user drag either
 * circle with the mouse, and zooms the orthographic camera around the cursor with the scroll
 * wheel. main builds the JFrame on the Swing event thread and hosts the application in an
 * LwjglAWTCanvas. create sets up the camera and an anonymous input processor whose handlers share
 * the camera, the circle fields and the drag state with render. Each handler turns screen points
 * into world points with camera.unproject, so hit tests and dragging stay correct at any zoom or
 * camera offset.
 */
package test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.lwjgl.LwjglAWTCanvas;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class LibGdxJFrameZoomDragExample extends ApplicationAdapter {

    private ShapeRenderer shapeRenderer;
    private OrthographicCamera camera;

    // Reusable objects to avoid allocation
    private final Vector3 tmp = new Vector3();
    /**
     * tmp2 holds the world point under the cursor after zooming in scrolled, while tmp holds the
     * point before zooming there and serves every other unproject.
     */
    private final Vector3 tmp2 = new Vector3();

    // Two circles in world coordinates
    private float circle1X = 200, circle1Y = 200, radius1 = 50;
    private float circle2X = 500, circle2Y = 300, radius2 = 70;

    // Dragging state
    private boolean dragging = false;
    /**
     * Holds 1 or 2 while a circle is held and -1 otherwise; touchDown sets it together with
     * dragging.
     */
    private int selectedCircle = -1;
    /**
     * Offset from the circle centre to the grab point, so the circle keeps its place under the
     * cursor instead of jumping to centre on it: a grab at (230,210) on circle 1 at (200,200)
     * gives (30,10), and moving the cursor to (300,250) puts the centre at (270,240).
     */
    private float dragOffsetX = 0, dragOffsetY = 0;

    @Override
    public void create() {
        shapeRenderer = new ShapeRenderer();
        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Sizing the viewport to the window makes one world unit one pixel at zoom 1, with world
        // (0,0) at the bottom-left corner.
        camera.setToOrtho(false); // Y-up, origin at bottom-left
        camera.update();

        // Set up input processor for JFrame
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Convert input → world coordinates
                tmp.set(screenX, screenY, 0);
                camera.unproject(tmp);
                float worldX = tmp.x;
                float worldY = tmp.y;

                // Check if clicked inside any circle
                if (isInsideCircle(worldX, worldY, circle1X, circle1Y, radius1)) {
                    selectedCircle = 1;
                    dragging = true;
                    dragOffsetX = worldX - circle1X;
                    dragOffsetY = worldY - circle1Y;
                } else if (isInsideCircle(worldX, worldY, circle2X, circle2Y, radius2)) {
                    selectedCircle = 2;
                    dragging = true;
                    dragOffsetX = worldX - circle2X;
                    dragOffsetY = worldY - circle2Y;
                }
                // A miss still consumes the event but leaves dragging false, so touchDragged then
                // moves nothing.
                return true;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                if (dragging) {
                    // Convert input → world coordinates
                    tmp.set(screenX, screenY, 0);
                    camera.unproject(tmp);
                    float worldX = tmp.x;
                    float worldY = tmp.y;

                    // Move selected circle only
                    if (selectedCircle == 1) {
                        circle1X = worldX - dragOffsetX;
                        circle1Y = worldY - dragOffsetY;
                    } else if (selectedCircle == 2) {
                        circle2X = worldX - dragOffsetX;
                        circle2Y = worldY - dragOffsetY;
                    }
                }
                return true;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                // Any release, from any pointer or button, ends the drag.
                dragging = false;
                selectedCircle = -1;
                return true;
            }

            @Override
            public boolean scrolled(int amount) {
                // Each scroll step multiplies or divides zoom by 1.1: a positive amount raises
                // zoom and shows more of the world (1 to 1.1 to 1.21), a negative one zooms in.
                float zoomFactor = 1.1f;

                // Mouse position in screen and unproject to world coords (note Y flip)
                int mx = Gdx.input.getX();
                int my = Gdx.input.getY();

                // Convert to world coords before zoom
                tmp.set(mx, my, 0);
                camera.unproject(tmp);
                float beforeX = tmp.x;
                float beforeY = tmp.y;

                // Apply zoom
                if (amount > 0) {
                    camera.zoom *= zoomFactor;
                } else if (amount < 0) {
                    camera.zoom /= zoomFactor;
                }
                // clamp zoom
                camera.zoom = MathUtils.clamp(camera.zoom, 0.05f, 20f);
                camera.update();

                // Convert mouse again to world coords after zoom
                tmp2.set(mx, my, 0);
                camera.unproject(tmp2);

                // Adjust camera position to keep mouse point fixed:
                // new camera position = camera.position + (beforeWorld - afterWorld)
                camera.position.add(beforeX - tmp2.x, beforeY - tmp2.y, 0);
                camera.update();

                return true;
            }
        });
    }

    // Collision detection for circle
    private boolean isInsideCircle(float px, float py, float cx, float cy, float r) {
        float dx = px - cx;
        float dy = py - cy;
        // Squared distances avoid a square root; a point exactly on the rim counts as inside.
        return dx * dx + dy * dy <= r * r;
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0.1f, 0.1f, 0.3f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Update camera matrices (we will pass camera.combined to shapeRenderer)
        camera.update();

        // Draw in world coordinates using ShapeRenderer
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        // Circle 1 (red)
        shapeRenderer.setColor(1, 0, 0, 1);
        shapeRenderer.circle(circle1X, circle1Y, radius1);

        // Circle 2 (green)
        shapeRenderer.setColor(0, 1, 0, 1);
        shapeRenderer.circle(circle2X, circle2Y, radius2);

        shapeRenderer.end();
    }

    @Override
    public void dispose() {
        shapeRenderer.dispose();
    }

    public static void main(String[] args) {
        // Swing components are built on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("LibGDX + JFrame Drag + Zoom (mouse-centered)");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(800, 600);

            LwjglAWTCanvas canvas = new LwjglAWTCanvas(new LibGdxJFrameZoomDragExample());
            frame.add(canvas.getCanvas());

            frame.setVisible(true);
        });
    }
}
