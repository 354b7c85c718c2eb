/*
 * Runs a libGDX desktop scene where two clicks snapped to a grid on the y = 0 ground plane define
 * a rectangle, shown translucent green until Enter commits it in sky blue. Pressing E replaces the
 * most recently committed instance with an orange box 2 units tall over the same footprint. Each
 * frame, render draws the grid and all instances, then polls input, so results appear on the next
 * frame. Every instance owns its model, which is disposed when the instance is replaced, when
 * Space clears the scene, or on shutdown.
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
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;

import java.util.ArrayList;
import java.util.List;

public class SnapGridExtrudeDemoV1 extends ApplicationAdapter {
    private PerspectiveCamera camera;
    private CameraInputController camController;

    private ShapeRenderer shapeRenderer;
    private ModelBatch modelBatch;

    private ModelBuilder modelBuilder;

    private Plane groundPlane;
    /**
     * Reused as the output of each ray-plane test; getMouseIntersection returns a copy so callers
     * never share it.
     */
    private Vector3 tmpIntersection = new Vector3();

    // Points for drawing rectangle
    private Vector3 firstPoint = null;
    /**
     * Later clicks keep overwriting secondPoint while firstPoint stays, letting the opposite
     * corner move until Enter.
     */
    private Vector3 secondPoint = null;

    /**
     * Lines run from -gridSize to +gridSize cells, so 20 gives 41 lines per direction spanning -20
     * to 20 at cellSize 1.
     */
    private int gridSize = 20;
    private float cellSize = 1f;

    private Environment environment;

    private List<ModelInstance> instances = new ArrayList<>();

    /**
     * Rebuilt each frame while both points are set; its model is disposed before every rebuild and
     * on commit.
     */
    private Model previewModel;
    private ModelInstance previewInstance;

    @Override
    public void create() {
        shapeRenderer = new ShapeRenderer();
        modelBatch = new ModelBatch();
        modelBuilder = new ModelBuilder();

        camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.position.set(10f, 10f, 10f);
        camera.lookAt(0, 0, 0);
        camera.near = 0.1f;
        camera.far = 100f;
        camera.update();

        camController = new CameraInputController(camera);
        // The controller takes the input processor; clicks and keys are read by polling in
        // handleInput.
        Gdx.input.setInputProcessor(camController);

        groundPlane = new Plane(new Vector3(0, 1, 0), 0);

        // Environment with ambient and directional light
        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.8f, 0.8f, 0.8f, 1f));
        environment.add(new DirectionalLight()
                .set(Color.WHITE, new Vector3(-1f, -0.8f, -0.2f)));
    }

    @Override
    public void render() {
        camController.update();
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // Draw grid lines with ShapeRenderer
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(Color.LIGHT_GRAY);

        for (int i = -gridSize; i <= gridSize; i++) {
            shapeRenderer.line(i * cellSize, 0, -gridSize * cellSize, i * cellSize, 0, gridSize * cellSize);
            shapeRenderer.line(-gridSize * cellSize, 0, i * cellSize, gridSize * cellSize, 0, i * cellSize);
        }
        shapeRenderer.end();

        // Draw all model instances
        modelBatch.begin(camera);
        for (ModelInstance instance : instances) {
            modelBatch.render(instance, environment);
        }
        if (previewInstance != null) {
            modelBatch.render(previewInstance, environment);
        }
        modelBatch.end();

        // Polled after drawing, so anything created here is first drawn next frame.
        handleInput();
    }

    private void handleInput() {
        // Click to place points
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
                    secondPoint = snapped;
                }
            }
        }

        // Press Enter to create the rectangle mesh
        if (Gdx.input.isKeyJustPressed(Input.Keys.ENTER) && firstPoint != null && secondPoint != null) {
            ModelInstance rect = createRectangle(firstPoint, secondPoint, Color.SKY);
            instances.add(rect);

            // The committed rectangle has its own model, so the preview model is freed.
            disposePreview();

            // Reset points
            firstPoint = null;
            secondPoint = null;
        }

        // Press E to extrude the last rectangle upwards
        if (Gdx.input.isKeyJustPressed(Input.Keys.E) && !instances.isEmpty()) {
            // The box is built from the last model's bounds before that model is disposed; if the
            // last instance is already a box, it becomes a new 2-high box on the same footprint.
            ModelInstance last = instances.remove(instances.size() - 1);
            ModelInstance extruded = extrudeRectangle(last, 2f, Color.ORANGE);
            last.model.dispose();
            instances.add(extruded);
        }

        // Press Space to clear all instances
        if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
            for (ModelInstance inst : instances) {
                inst.model.dispose();
            }
            instances.clear();
            disposePreview();
            firstPoint = null;
            secondPoint = null;
        }

        // Disposes the previous preview before building a new one so a model per frame does not
        // accumulate.
        if (firstPoint != null && secondPoint != null) {
            disposePreview();
            previewModel = createRectangleModel(firstPoint, secondPoint, Color.GREEN, 0.5f);
            previewInstance = new ModelInstance(previewModel);
        }
    }

    /**
     * Returns null when the cursor ray does not hit the ground plane, and the click is then
     * ignored.
     */
    private Vector3 getMouseIntersection() {
        Ray ray = camera.getPickRay(Gdx.input.getX(), Gdx.input.getY());
        if (Intersector.intersectRayPlane(ray, groundPlane, tmpIntersection)) {
            return tmpIntersection.cpy();
        }
        return null;
    }

    private ModelInstance createRectangle(Vector3 first, Vector3 second, Color color) {
        Model model = createRectangleModel(first, second, color, 1f);
        return new ModelInstance(model);
    }

    /**
     * Taking min and max of x and z lets the corners arrive in either order; BlendingAttribute
     * makes alpha below 1 translucent.
     */
    private Model createRectangleModel(Vector3 first, Vector3 second, Color color, float alpha) {
        float minX = Math.min(first.x, second.x);
        float maxX = Math.max(first.x, second.x);
        float minZ = Math.min(first.z, second.z);
        float maxZ = Math.max(first.z, second.z);

        float width = maxX - minX;
        float depth = maxZ - minZ;
        float cx = (minX + maxX) / 2f;
        float cz = (minZ + maxZ) / 2f;

        return modelBuilder.createRect(
                minX, 0, minZ,
                minX, 0, maxZ,
                maxX, 0, maxZ,
                maxX, 0, minZ,
                0, 1, 0,
                new Material(ColorAttribute.createDiffuse(color.r, color.g, color.b, alpha), new BlendingAttribute()),
                VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorUnpacked | VertexAttributes.Usage.Normal);
    }

    /**
     * Uses the rectangle's world-space bounding box for width, depth and centre; createBox centres
     * on the origin, so lifting by height / 2 puts the base on y = 0, e.g. height 2 gives a centre
     * at y = 1.
     */
    private ModelInstance extrudeRectangle(ModelInstance rect, float height, Color color) {
        BoundingBox bounds = new BoundingBox();
        rect.calculateBoundingBox(bounds).mul(rect.transform);

        Vector3 min = bounds.min;
        Vector3 max = bounds.max;

        float width = max.x - min.x;
        float depth = max.z - min.z;
        float cx = (min.x + max.x) / 2f;
        float cz = (min.z + max.z) / 2f;

        Model boxModel = modelBuilder.createBox(width, height, depth,
                new Material(ColorAttribute.createDiffuse(color)),
                VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal);

        ModelInstance box = new ModelInstance(boxModel);
        box.transform.setToTranslation(cx, height / 2f, cz);

        return box;
    }

    /**
     * Nulls both fields together so render stops drawing an instance whose model is gone.
     */
    private void disposePreview() {
        if (previewModel != null) {
            previewModel.dispose();
            previewModel = null;
            previewInstance = null;
        }
    }

    /**
     * Frees the preview model and each committed instance's model.
     */
    @Override
    public void dispose() {
        shapeRenderer.dispose();
        modelBatch.dispose();
        if (previewModel != null) {
            previewModel.dispose();
        }
        for (ModelInstance inst : instances) {
            inst.model.dispose();
        }
    }

    /**
     * Starts the desktop backend with a 1024 by 768 window and vsync; the backend then calls
     * create once and render every frame.
     */
    public static void main(String[] args) {
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.title = "CAD Assistant";
        config.width = 1024;
        config.height = 768;
        config.vSyncEnabled = true;
        new LwjglApplication(new SnapGridExtrudeDemoV1(), config);
    }
}
