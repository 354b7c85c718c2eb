/*
 * A desktop libGDX app that shows a snapped grid on the XZ ground plane under an orbiting
 * perspective camera, and outlines one rectangle between two clicked points. Clicks are ray-cast
 * onto the y = 0 plane and rounded to the nearest grid point. The first click sets one corner,
 * each later click replaces the other, and once both exist the rectangle is drawn in red every
 * frame. Space clears both corners. render draws first and reads input afterwards, so a click
 * shows up on the next frame.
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

public class SnapGridDemoV0 extends ApplicationAdapter {

    private PerspectiveCamera camera;
    private CameraInputController camController;
    private ShapeRenderer shapeRenderer;
    private Plane groundPlane;
    /**
     * Reused output buffer for ray hits, copied before it is handed out.
     */
    private Vector3 tmpIntersection = new Vector3();

    /**
     * Both stay null until clicked and are reset to null by Space.
     */
    private Vector3 firstPoint = null;
    private Vector3 secondPoint = null;

    /**
     * With 20 and 1 the grid has 41 lines in each direction, from -20 to 20.
     */
    private int gridSize = 20;  // number of cells on each side
    private float cellSize = 1f;

    @Override
    public void create() {
        shapeRenderer = new ShapeRenderer();

        camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.position.set(10, 10, 10);
        camera.lookAt(0, 0, 0);
        camera.near = 0.1f;
        camera.far = 100f;
        camera.update();

        camController = new CameraInputController(camera);
        // The controller receives the input events and orbits the camera, while clicks are polled
        // through Gdx.input.
        Gdx.input.setInputProcessor(camController);

        // Ground plane for mouse raycasting
        groundPlane = new Plane(new Vector3(0, 1, 0), 0);
    }

    @Override
    public void render() {
        // Applies the controller's pending camera movement before camera.combined is read.
        camController.update();
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

        // Draw grid lines
        shapeRenderer.setColor(Color.LIGHT_GRAY);
        // Each pass draws one line along Z at x = i and one along X at z = i, both spanning the
        // full grid.
        for (int i = -gridSize; i <= gridSize; i++) {
            // Lines parallel to Z
            shapeRenderer.line(i * cellSize, 0, -gridSize * cellSize, i * cellSize, 0, gridSize * cellSize);
            // Lines parallel to X
            shapeRenderer.line(-gridSize * cellSize, 0, i * cellSize, gridSize * cellSize, 0, i * cellSize);
        }

        // Draw rectangle if we have two points
        if (firstPoint != null && secondPoint != null) {
            shapeRenderer.setColor(Color.RED);

            // Compute rectangle corners
            float x1 = firstPoint.x;
            float z1 = firstPoint.z;
            float x2 = secondPoint.x;
            float z2 = secondPoint.z;

            // Sorting the coordinates gives the same rectangle whichever corner was clicked first.
            float minX = Math.min(x1, x2);
            float maxX = Math.max(x1, x2);
            float minZ = Math.min(z1, z2);
            float maxZ = Math.max(z1, z2);

            // Corners run in order around the rectangle at y = 0, so the four lines below close
            // the outline.
            Vector3 p1 = new Vector3(minX, 0, minZ);
            Vector3 p2 = new Vector3(maxX, 0, minZ);
            Vector3 p3 = new Vector3(maxX, 0, maxZ);
            Vector3 p4 = new Vector3(minX, 0, maxZ);

            // Draw four lines for rectangle outline
            shapeRenderer.line(p1, p2);
            shapeRenderer.line(p2, p3);
            shapeRenderer.line(p3, p4);
            shapeRenderer.line(p4, p1);
        }

        shapeRenderer.end();

        // Runs after drawing, so a new corner appears on the next frame.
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
                    // The first corner stays fixed, and every later click overwrites the second.
                    secondPoint = snapped;
                }
            }
        }

        // Press space to reset
        if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
            firstPoint = null;
            secondPoint = null;
        }
    }

    private Vector3 getMouseIntersection() {
        // Gdx.input gives screen coordinates with y pointing down, which is the form getPickRay
        // takes.
        Ray ray = camera.getPickRay(Gdx.input.getX(), Gdx.input.getY());
        // A ray that never reaches the ground plane returns null, and handleInput then ignores the
        // click.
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

    public static void main(String[] arg) {
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.title = "CAD Assistant";
        config.width = 1024;
        config.height = 768;
        // Opens a 1024 by 768 window with vsync on.
        config.vSyncEnabled = true;

        new LwjglApplication(new SnapGridDemoV0(), config);
    }
}
