package dressing.ui.parts;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import dressing.events.Event;
import dressing.events.EventHandler;
import dressing.model.ProjectManager;
import dressing.model.Space3D;
import dressing.ui.util.MesureWidow;
import melrorio.Commun.ActionProcessor;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.WorldObject;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.screens.room.RoomScreen;

/**
 * The part that hosts the libGDX view of the editor, and the editor's start. SWT and libGDX share
 * the render thread: the game creates the SWT display and pumps it every frame. The part's own
 * shell shows the selected element.
 */
public class GdxPart implements EventHandler {
	private static GdxPart part;
	private static Space3D selectedElement;
	private Shell shell;
	private Label label;

	/**
	 * The editor's game: its first screen is the room view.
	 */
	public static class EditorGame extends Game {
		private Display display;

		@Override
		public void create() {
			display = Display.getDefault();
			ActionProcessor.getInstance();
			if (part == null) {
				part = new GdxPart();
				part.open(display);
			}
			setScreen(RoomScreen.getInstance());
		}

		@Override
		public void render() {
			while (display.readAndDispatch())
				;
			super.render();
		}
	}

	private GdxPart() {
		subscribe(SceneEvent.MODIFY_OBJECT.name(), SceneEvent.OBJECT_CHANGED.name());
	}

	private void open(Display display) {
		shell = new Shell(display);
		shell.setText("Élément sélectionné");
		shell.setLayout(new FillLayout());
		label = new Label(shell, SWT.WRAP);
		label.setText("Aucun élément sélectionné");
		shell.setSize(320, 160);
		shell.open();
	}

	/**
	 * Double click on a kitchen element: its measures window. The selected element changed: shown as
	 * it now is.
	 */
	@Override
	public void handle(Event event) {
		if (event.getTopic().equals(SceneEvent.OBJECT_CHANGED.name())) {
			if (selectedElement != null && event.getData() == selectedElement.getElement())
				setSelectedElement(selectedElement);
		} else if (event.getData() instanceof KitchenElement) {
			MesureWidow window = MesureWidow.getInstance();
			window.setKitchenElemtn((KitchenElement) event.getData());
			window.show();
		}
	}

	public static Space3D getSelectedElement() {
		return selectedElement;
	}

	public static void setSelectedElement(Space3D element) {
		selectedElement = element;
		if (part == null || part.shell.isDisposed())
			return;
		WorldObject object = element.getElement();
		part.label.setText(object.getName() + "\n" + element.getDesignCaissonType() + "\n"
				+ Math.round(object.getRealWorldDimension().x * 1000) + " x " + Math.round(object.getRealWorldDimension().y * 1000)
				+ " x " + Math.round(object.getRealWorldDimension().z * 1000) + " mm");
	}

	public static String getShownText() {
		return part == null ? null : part.label.getText();
	}

	/**
	 * Starts the editor on the project file given as argument.
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.err.println("usage: GdxPart <project.json>");
			System.exit(2);
		}
		ProjectManager.getManager().open(new File(args[0]));
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Cuisine 2D - " + args[0];
		config.width = 1280;
		config.height = 800;
		Scene.game = new EditorGame();
		new LwjglApplication(Scene.game, config);
	}
}
