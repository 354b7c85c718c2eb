/*
 * Shows the room's top view as a lazily created singleton driven by RoomController. show binds the
 * controller, routes input to its multiplexer and reloads the actors. Each render clears to white,
 * updates the camera, then draws the grid, the stage, the dimension lines, the map information and
 * the UI stage, in that order. When debug edges are on, the edges and critical points go on top.
 */
package melrorio.screens.room;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;

import dressing.mathutils.Edge;
import melrorio.Commun.AbstractScreen;
import melrorio.Commun.ScreenController;
import melrorio.assets.DrawingHelper;
import melrorio.quotation.Quotation;
import melrorio.quotation.QuotationSorter;

/**
 * The room's top view.
 */
public class RoomScreen extends AbstractScreen {
	private static RoomScreen instance;
	private RoomController controller;

	public static RoomScreen getInstance() {
		if (instance == null)
			instance = new RoomScreen();
		return instance;
	}

	@Override
	public ScreenController getController() {
		return controller;
	}

	@Override
	public Vector3 toWorldCoordiantes(Vector3 stagePoint) {
		// Multiplies a copy by the scene-to-world transform, so the caller's point is left
		// unchanged.
		return stagePoint.cpy().mul(controller.getSceneToWorldTransform());
	}

	@Override
	public void show() {
		controller = RoomController.getInstance();
		// The controller's multiplexer receives input only while this screen has set it.
		Gdx.input.setInputProcessor(controller.inputMultiplexer);
		controller.setHandle(true);
		controller.resizeStage();
		controller.reloadActors();
	}

	@Override
	public void hide() {
		controller.setHandle(false);
	}

	@Override
	public void resize(int width, int height) {
		controller.getStage().getViewport().update(width, height);
		// Passing true re-centres the UI camera; the stage camera keeps its place.
		controller.getUIStage().getViewport().update(width, height, true);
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
		// Rebuilds the quotations after the stage has drawn. They are drawn in their own batch
		// pass with the stage camera, so they sit over the actors in stage units.
		controller.createQuotations();
		Batch batch = controller.getStage().getBatch();
		batch.setProjectionMatrix(controller.getStage().getCamera().combined);
		batch.begin();
		for (Quotation quotation : QuotationSorter.getInstance().getQuotations())
			quotation.draw(batch);
		batch.end();
		controller.resolveMarbleExtrusion();
		controller.drawMapInfos();
		controller.getUIStage().act(delta);
		controller.getUIStage().draw();
		// The magenta lines use the stage camera too, so they line up with the actors.
		if (controller.isDebugEdges()) {
			controller.debugEdges();
			ShapeRenderer renderer = DrawingHelper.getDebugRenderer();
			renderer.setProjectionMatrix(controller.getStage().getCamera().combined);
			renderer.begin(ShapeRenderer.ShapeType.Line);
			renderer.setColor(Color.MAGENTA);
			for (Edge edge : controller.getEdges())
				renderer.line(edge.getV0(), edge.getV1());
			renderer.end();
			controller.drawCriticalPoints();
		}
	}
}
