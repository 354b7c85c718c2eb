/*
 * Shows one wall side: it builds a SurfaceController for the surface, sizes its stage to the side
 * in millimetres, and maps stage points back to world points. show hands input to the controller
 * and reloads its actors, and hide stops event handling. Each frame clears to white, runs the
 * controller's camera input, zoom and adjustment, then draws the grid, the scene stage and the map
 * infos. It calls syncCamera before the UI stage acts and draws.
 */
package melrorio.screens.wall;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector3;

import dressing.mathutils.Surface;
import melrorio.Commun.AbstractScreen;
import melrorio.Commun.ScreenController;

/**
 * The elevation view of one wall side.
 */
public class SurfaceScreen extends AbstractScreen {
	private final SurfaceController controller;

	public SurfaceScreen(Surface surface) {
		controller = new SurfaceController(surface);
		// The stage is the wall side (mm): the background fills it, fit and push stop at its edges.
		controller.getStage().getViewport().setWorldSize(surface.getLength() * 1000f,
				(surface.getEnd().y - surface.getStart().y) * 1000f);
	}

	@Override
	public ScreenController getController() {
		return controller;
	}

	@Override
	public Vector3 toWorldCoordiantes(Vector3 stagePoint) {
		// Stage units are millimetres and the surface works in metres, so x and y are divided by
		// 1000 while z passes through unchanged: (2500, 1200, z) becomes (2.5, 1.2, z) before
		// toWorldCoords.
		return controller.getSurface().toWorldCoords(new Vector3(stagePoint.x / 1000f, stagePoint.y / 1000f, stagePoint.z));
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(controller.getInputMultiplexer());
		controller.setHandleEvent(true);
		controller.reloadActors();
		// Clears the overlay's target so no distances show for an actor left from an earlier
		// visit.
		OnSurfacePositioner.getPositioner().setTarget(null);
	}

	@Override
	public void hide() {
		controller.setHandleEvent(false);
	}

	@Override
	public void resize(int width, int height) {
		controller.getStage().getViewport().update(width, height);
		// Both viewports take the new window size; the UI stage's viewport is updated separately
		// from the scene's.
		controller.getUIStage().getViewport().update(width, height);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		controller.handleCameraInput();
		controller.handleZoom();
		controller.ajustcamera();
		controller.drawGrid();
		controller.getStage().act(delta);
		controller.getStage().draw();
		controller.drawMapInfos();
		controller.syncCamera();
		controller.getUIStage().act(delta);
		controller.getUIStage().draw();
	}

	@Override
	public void dispose() {
		controller.dispose();
	}
}
