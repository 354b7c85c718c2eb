/*
 * A desktop libGDX app for drawing axis-aligned rectangles on a snapped grid on the XZ ground
 * plane, viewed through a perspective camera that the mouse can orbit. Each click is ray-cast onto
 * the y = 0 plane and rounded to the nearest grid point. The first click fixes one corner and each
 * later click replaces the opposite corner, which is previewed in green. Enter saves the pair as a
 * red rectangle in a list, and Space clears the list and both corners. render draws first and
 * reads input afterwards, so a click shows up on the next frame.
 */
package test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import java.util.ArrayList;
import java.util.List;

public class SnapGridDemo extends ApplicationAdapter {

    private PerspectiveCamera camera;
    private CameraInputController camController;
    private ShapeRenderer shapeRenderer;
    private Plane groundPlane;
    /**
     * Reused output buffer for ray hits; getMouseIntersection returns a copy, so stored points
     * never share it.
     */
    private Vector3 tmpIntersection = new Vector3();

    /**
     * Both stay null until clicked and are reset to null after Enter or Space.
     */
    private Vector3 firstPoint = null;
    private Vector3 secondPoint = null;

    /**
     * The grid spans -gridSize to gridSize cells on each axis: with 20 and 1 that is 41 lines in
     * each direction, from -20 to 20.
     */
    private int gridSize = 20;    // number of cells on each side
    private float cellSize = 1f;

    // Store placed rectangles
    private List<Rectangle3D> rectangles = new ArrayList<>();

    @Override
    public void create() {
        shapeRenderer = new ShapeRenderer();

        // A 67-degree field of view, with the viewport set to the window size.
        camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.position.set(10, 10, 10);
        camera.lookAt(0, 0, 0);
        camera.near = 0.1f;
        camera.far = 100f;
        camera.update();

        camController = new CameraInputController(camera);
        // The controller receives the input events and orbits the camera, while clicks for picking
        // are polled through Gdx.input, so both work at once.
        Gdx.input.setInputProcessor(camController);

        // Ground plane for mouse raycasting
        groundPlane = new Plane(new Vector3(0, 1, 0), 0);
    }

    @Override
    public void render() {
        // Applies the controller's pending camera movement before camera.combined is read below.
        camController.update();
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

        // Draw grid lines
        shapeRenderer.setColor(Color.LIGHT_GRAY);
        for (int i = -gridSize; i <= gridSize; i++) {
            // Lines parallel to Z
            shapeRenderer.line(i * cellSize, 0, -gridSize * cellSize, i * cellSize, 0, gridSize * cellSize);
            // Lines parallel to X
            shapeRenderer.line(-gridSize * cellSize, 0, i * cellSize, gridSize * cellSize, 0, i * cellSize);
        }

        // Draw saved rectangles
        shapeRenderer.setColor(Color.RED);
        // Every saved rectangle is drawn inside the same Line-mode begin and end as the grid.
        for (Rectangle3D rect : rectangles) {
            rect.draw(shapeRenderer);
        }

        // Draw preview rectangle if we have two points
        if (firstPoint != null && secondPoint != null) {
            shapeRenderer.setColor(Color.GREEN);
            // Rebuilt from the current corners every frame and never stored.
            Rectangle3D preview = new Rectangle3D(firstPoint, secondPoint);
            preview.draw(shapeRenderer);
        }

        shapeRenderer.end();

        // Runs after drawing, so changes made here appear on the next frame.
        handleInput();
    }

    private void handleInput() {
        // Mouse click to pick points
        if (Gdx.input.justTouched()) {
            Vector3 worldCoords = getMouseIntersection();
            if (worldCoords != null) {
                // Snap to grid
                float snappedX = Math.round(worldCoords.x / cellSize) * cellSize;
                float snappedZ = Math.round(worldCoords.z / cellSize) * cellSize;
                Vector3 snapped = new Vector3(snappedX, 0, snappedZ);

                if (firstPoint == null) {
                    firstPoint = snapped;
                } else {
                    // The first corner stays fixed, and every click after the first overwrites the
                    // second corner.
                    secondPoint = snapped;
                }
            }
        }

        // Press enter to save rectangle if we have 2 points
        if (Gdx.input.isKeyJustPressed(Input.Keys.ENTER) && firstPoint != null && secondPoint != null) {
            // Rectangle3D builds its own corner vectors, and clearing both points afterwards makes
            // the next click start a new rectangle.
            rectangles.add(new Rectangle3D(firstPoint, secondPoint));
            firstPoint = null;
            secondPoint = null;
        }

        // Press space to clear
        if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
            // Also drops any corners that were picked but not saved.
            rectangles.clear();
            firstPoint = null;
            secondPoint = null;
        }
    }

    private Vector3 getMouseIntersection() {
        // Gdx.input gives screen coordinates with y pointing down, which is the form getPickRay
        // takes.
        Ray ray = camera.getPickRay(Gdx.input.getX(), Gdx.input.getY());
        // Fails when the ray never reaches the ground plane, for example when the pointer is above
        // the horizon, and then the click is ignored.
        if (Intersector.intersectRayPlane(ray, groundPlane, tmpIntersection)) {
            return tmpIntersection.cpy();
        }
        return null;
    }

    @Override
    public void dispose() {
        // Only the ShapeRenderer here needs disposing.
        shapeRenderer.dispose();
    }

    // Simple class to hold rectangle
    static class Rectangle3D {
        /**
         * Corners run in order around the rectangle, so draw joins consecutive corners and then
         * closes from p4 back to p1.
         */
        Vector3 p1, p2, p3, p4;

        /**
         * Sorts the two points into min and max corners: a = (3, 0, 1) and b = (0, 0, 4) give p1
         * (0, 1), p2 (3, 1), p3 (3, 4), p4 (0, 4) in x and z, with y forced to 0; equal points
         * give a zero-size rectangle.
         */
        Rectangle3D(Vector3 a, Vector3 b) {
            float minX = Math.min(a.x, b.x);
            float maxX = Math.max(a.x, b.x);
            float minZ = Math.min(a.z, b.z);
            float maxZ = Math.max(a.z, b.z);

            p1 = new Vector3(minX, 0, minZ);
            p2 = new Vector3(maxX, 0, minZ);
            p3 = new Vector3(maxX, 0, maxZ);
            p4 = new Vector3(minX, 0, maxZ);
        }

        /**
         * The caller must have begun the renderer in Line mode and set its color.
         */
        void draw(ShapeRenderer renderer) {
            renderer.line(p1, p2);
            renderer.line(p2, p3);
            renderer.line(p3, p4);
            renderer.line(p4, p1);
        }
    }

    public static void main(String[] arg) {
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.title = "CAD Assistant";
        config.width = 1024;
        config.height = 768;
        // Opens a 1024 by 768 window with vsync on.
        config.vSyncEnabled = true;

        new LwjglApplication(new SnapGridDemo(), config);
    }
}
