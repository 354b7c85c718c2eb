/*
 * Shows a gray 2-unit box in a perspective view and turns it red when a mouse click picks the
 * box's first face. create copies the mesh's vertex floats into verts once. Each render, a fresh
 * click becomes a pick ray, and pickFace tests that ray against every index triangle, reading
 * positions from verts through getVertex. The face index it returns is kept in selectedFace across
 * frames and decides which material's colour is copied onto the instance before drawing.
 */
package test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

public class CubeFaceSelectionDemo extends ApplicationAdapter {
    private PerspectiveCamera cam;
    private ModelBatch modelBatch;
    private Environment environment;
    private Model cubeModel;
    private ModelInstance cubeInstance;

    private Material defaultMaterial;
    private Material highlightMaterial;
    /**
     * Stays -1 until a click reaches pickFace; a later miss also stores -1, which leaves the
     * instance's colour as it was last set.
     */
    private int selectedFace = -1;

    /**
     * Holds vertex count times floats-per-vertex values, which getVertex reads with a fixed stride
     * of six.
     */
    private float[] verts; // vertex buffer gốc, dùng khi pick mặt

    @Override
    public void create() {
        modelBatch = new ModelBatch();

        cam = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        cam.position.set(3f, 3f, -6f);
        cam.lookAt(0, 0, 0);
        cam.near = 0.1f;
        cam.far = 100f;
        cam.update();

        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.8f, 0.8f, 0.8f, 1f));
        environment.add(new DirectionalLight().set(1f, 1f, 1f, -1f, -0.8f, -0.2f));

        // tạo cube với material mặc định
        ModelBuilder modelBuilder = new ModelBuilder();
        // The box gets only position and normal attributes, so each vertex is six floats, which is
        // the stride getVertex relies on.
        cubeModel = modelBuilder.createBox(
            2, 2, 2,
            new Material(ColorAttribute.createDiffuse(Color.GRAY)),
            Usage.Position | Usage.Normal
        );
        cubeInstance = new ModelInstance(cubeModel);

        // material mặc định và material highlight, gán vào material của instance khi render
        defaultMaterial = new Material(ColorAttribute.createDiffuse(Color.GRAY));
        highlightMaterial = new Material(ColorAttribute.createDiffuse(Color.RED));

        // lấy vertex buffer gốc
        Mesh mesh = cubeModel.meshes.first();
        // getVertexSize is in bytes, so dividing by four gives floats per vertex; for example, 24
        // vertices of six floats each need 144 floats.
        verts = new float[mesh.getNumVertices() * (mesh.getVertexSize() / 4)];
        mesh.getVertices(verts);
    }

    @Override
    public void render() {

        if (Gdx.input.justTouched()) {
            // getPickRay takes window coordinates with y counted downward, which is how getX and
            // getY report them.
            Ray ray = cam.getPickRay(Gdx.input.getX(), Gdx.input.getY());
            selectedFace = pickFace(ray);
        }

        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        modelBatch.begin(cam);
        if (selectedFace >= 0) {
            // Material.set copies the chosen material's diffuse attribute onto the instance's
            // first material, so the whole box changes colour, and only face index 0 selects red.
            cubeInstance.materials.get(0).set(selectedFace == 0 ? highlightMaterial : defaultMaterial);
        }
        modelBatch.render(cubeInstance, environment);
        modelBatch.end();
    }

    /**
     * Returns the index of the nearest face the ray crosses, or -1 when no triangle is hit.
     * Indices are read fresh on each call and taken three at a time as triangles. Squared distance
     * from the ray origin is enough to compare hits, so no square root is taken.
     */
    private int pickFace(Ray ray) {
        Mesh mesh = cubeModel.meshes.first();
        short[] indices = new short[mesh.getNumIndices()];
        mesh.getIndices(indices);

        float minDst = Float.MAX_VALUE;
        int hitFace = -1;
        Vector3 intersection = new Vector3();

        for (int i = 0; i < indices.length; i += 3) {
            Vector3 v0 = getVertex(indices[i]);
            Vector3 v1 = getVertex(indices[i + 1]);
            Vector3 v2 = getVertex(indices[i + 2]);

            if (Intersector.intersectRayTriangle(ray, v0, v1, v2, intersection)) {
                float dst = ray.origin.dst2(intersection);
                if (dst < minDst) {
                    minDst = dst;
                    // Every six indices (two triangles) count as one face: i = 12 starts the fifth
                    // triangle, and 12 / 6 gives face 2.
                    hitFace = i / (3 * 2); // 2 triangle per face
                }
            }
        }
        return hitFace;
    }

    /**
     * Builds a new position vector from the cached floats; for example, idx 5 reads verts[30],
     * verts[31] and verts[32].
     */
    private Vector3 getVertex(int idx) {
        int stride = 6; // Position(3) + Normal(3)
        return new Vector3(
            verts[idx * stride],
            verts[idx * stride + 1],
            verts[idx * stride + 2]
        );
    }

    @Override
    public void dispose() {
        modelBatch.dispose();
        // Disposing the model releases the mesh that verts was copied from.
        cubeModel.dispose();
    }

    public static void main(String[] arg) {
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.title = "CAD Assistant";
        config.width = 1024;
        config.height = 768;
        config.vSyncEnabled = true;
        // Starts the desktop backend, which calls create once and then render every frame.
        new LwjglApplication(new CubeFaceSelectionDemo(), config);
    }
}
