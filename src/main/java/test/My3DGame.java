/*
 * Shows a green 5-unit box, lit by ambient light and one directional light, spinning about the Y
 * axis at 45 degrees per second in a standalone LWJGL window. create builds the camera, batch,
 * environment, box model and its instance once; render advances the angle by the frame time and
 * rebuilds the instance transform before drawing; dispose frees the batch and the model.
 */
package test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;

public class My3DGame extends ApplicationAdapter {

	private PerspectiveCamera cam;
	private ModelBatch modelBatch;
	private Model model;
	private ModelInstance instance;
	private Environment environment;

	private float rotationAngle = 0;

	@Override
	public void create() {
		// 1. Create a perspective camera
		cam = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// From (10,10,10) the box centre at the origin is about 17.3 units away, well inside the
		// near 1 and far 300 planes.
		cam.position.set(10f, 10f, 10f);
		cam.lookAt(0, 0, 0);
		cam.near = 1f;
		cam.far = 300f;
		cam.update();

		// 2. Create a ModelBatch
		modelBatch = new ModelBatch();

		// 3. Setup lighting (Environment)
		environment = new Environment();
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
		environment.add(new DirectionalLight().set(0.8f, 0.8f, 0.8f, -1f, -0.8f, -0.2f));

		// 4. Create a Box Model using ModelBuilder
		ModelBuilder modelBuilder = new ModelBuilder();
		model = modelBuilder.createBox(5f, 5f, 5f,
				new Material(ColorAttribute.createDiffuse(Color.GREEN)),
				VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal);

		// 5. Create instance of the box
		instance = new ModelInstance(model);
		instance.transform.setToTranslation(0, 0, 0);
	}

	@Override
	public void render() {
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		// Rotate the box over time
		rotationAngle += Gdx.graphics.getDeltaTime() * 45; // 45 degrees per second
		// setToRotation replaces the whole matrix, so the translation set in create is overwritten
		// each frame.
		instance.transform.setToRotation(Vector3.Y, rotationAngle);

		// Render the instance
		modelBatch.begin(cam);
		modelBatch.render(instance, environment);
		modelBatch.end();
	}

	@Override
	public void dispose() {
		modelBatch.dispose();
		// The instance draws from this model's meshes, so the model is what gets disposed.
		model.dispose();
	}

	public static void main(String[] arg) {
		new LwjglApplication(new My3DGame());
	}
}
