package dressing.ui.parts;

import java.io.File;
import java.util.HashMap;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import dressing.controller.tools.ToolController;
import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.events.EventHandler;
import dressing.model.ProjectManager;
import dressing.model.Space3D;
import dressing.ui.util.MesureWidow;
import melrorio.Commun.ActionProcessor;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.WorldObject;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.screens.room.RoomController;
import melrorio.screens.room.RoomScreen;
import melrorio.shapes.ShapeType;

/**
 * The part that hosts the libGDX view of the editor, and the editor's start. SWT and libGDX share
 * the render thread: the game creates the SWT display and pumps it every frame. The part's own
 * shell shows the selected element and holds the editor's controls: drawing, the debug overlays,
 * the tool modes, showing the hidden objects again and adding an object from the catalogue.
 */
public class GdxPart implements EventHandler {
	/**
	 * Made on the first create only; null before the game starts.
	 */
	private static GdxPart part;
	/**
	 * Kept even when no shell is open.
	 */
	private static Space3D selectedElement;
	private Shell shell;
	private Label label;
	private List catalogue;

	/**
	 * The editor's game: its first screen is the room view.
	 */
	public static class EditorGame extends Game {
		private Display display;

		@Override
		public void create() {
			// Made on the render thread, which makes that thread SWT's UI thread; every SWT call
			// must run there.
			display = Display.getDefault();
			ActionProcessor.getInstance();
			// The shell opens once, even if create runs again.
			if (part == null) {
				part = new GdxPart();
				part.open(display);
			}
			setScreen(RoomScreen.getInstance());
		}

		@Override
		public void render() {
			// Dispatches all pending SWT events before each frame; without this the shells would
			// not respond.
			while (display.readAndDispatch())
				;
			super.render();
		}
	}

	private GdxPart() {
		// Subscribed at construction and never unsubscribed.
		subscribe(SceneEvent.MODIFY_OBJECT.name(), SceneEvent.OBJECT_CHANGED.name());
	}

	private void open(Display display) {
		shell = new Shell(display);
		shell.setText("Élément sélectionné");
		shell.setLayout(new GridLayout(1, false));
		label = new Label(shell, SWT.WRAP);
		label.setText("Aucun élément sélectionné");
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		button(SWT.PUSH, "Dessiner un contour", false, selected -> drawShape(ShapeType.POLYGON));
		button(SWT.PUSH, "Dessiner des murs", false, selected -> drawShape(ShapeType.POLYLINE));
		button(SWT.CHECK, "Arêtes et points critiques", false, RoomController.getInstance()::setDebugEdges);
		ToolController tools = ToolController.getInstance();
		// Each check box starts from the mode's current value, so the box and the mode agree.
		button(SWT.CHECK, "Sélection des objets", tools.isSELECT_Objects(), tools::setSELECT_Objects);
		button(SWT.CHECK, "Déplacement libre (sans aimant)", tools.isFREE_MOVE(), tools::setFREE_MOVE);
		button(SWT.CHECK, "Déplacement figé", tools.isFREEZE_MOVE(), tools::setFREEZE_MOVE);
		button(SWT.CHECK, "Murs déplaçables", tools.isALLOW_WALL_MOVE(), tools::setALLOW_WALL_MOVE);
		button(SWT.PUSH, "Afficher les objets masqués", false, selected -> showHidden());
		new Label(shell, SWT.NONE).setText("Catalogue");
		catalogue = new List(shell, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		catalogue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Listed once, when the part opens. A list index equals the catalogue index passed to
		// createCatalogueObject.
		ProjectManager.getManager().getCatalogueNames().forEach(catalogue::add);
		if (catalogue.getItemCount() > 0)
			catalogue.select(0);
		button(SWT.PUSH, "Ajouter", false, selected -> dropSelectedEntry());
		shell.setSize(320, 520);
		shell.open();
	}

	private void button(int style, String text, boolean selection, Consumer<Boolean> action) {
		Button button = new Button(shell, style);
		button.setText(text);
		button.setSelection(selection);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.addListener(SWT.Selection, e -> action.accept(button.getSelection()));
	}

	/**
	 * Starts the drawer in the room view, going back to it from a wall view.
	 */
	private static void drawShape(ShapeType type) {
		// Scene.game is the game set in main; the drawer starts only in the room view.
		if (Scene.game.getScreen() != RoomScreen.getInstance())
			Scene.game.setScreen(RoomScreen.getInstance());
		RoomController.getInstance().drawShape(type);
	}

	private static void showHidden() {
		// Each hidden object is shown through a SHOW_OBJECT event to whoever subscribes.
		for (WorldObject object : ProjectManager.getManager().getCurrentScene().getSceneObjects())
			if (object.isHidden())
				EventDriver.getDriver().deliverEvent(SceneEvent.SHOW_OBJECT, object);
	}

	/**
	 * A new object of the chosen entry, dropped without a location into the view that is showing.
	 */
	private void dropSelectedEntry() {
		// Nothing selected, nothing added.
		if (catalogue.getSelectionIndex() < 0)
			return;
		// Only "object" is given, with no location.
		HashMap<String, Object> data = new HashMap<>();
		data.put("object", ProjectManager.getManager().createCatalogueObject(catalogue.getSelectionIndex()));
		EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_DROP, data);
	}

	/**
	 * Double click on a kitchen element: its measures window. The selected element changed: shown as
	 * it now is.
	 */
	@Override
	public void handle(Event event) {
		// Refreshes only when the changed object is the shown element, rebuilding the label from
		// its current dimension.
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
		// Before the part opens, or after its shell is closed, only the field changes.
		if (part == null || part.shell.isDisposed())
			return;
		WorldObject object = element.getElement();
		// Metres are shown as rounded mm: 0.6, 0.72, 0.58 gives "600 x 720 x 580 mm".
		part.label.setText(object.getName() + "\n" + element.getDesignCaissonType() + "\n"
				+ Math.round(object.getRealWorldDimension().x * 1000) + " x " + Math.round(object.getRealWorldDimension().y * 1000)
				+ " x " + Math.round(object.getRealWorldDimension().z * 1000) + " mm");
		// Lays out again so the label's new lines get room.
		part.shell.layout();
	}

	public static String getShownText() {
		// Null before the part is open.
		return part == null ? null : part.label.getText();
	}

	/**
	 * Starts the editor on the project file given as argument.
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.err.println("usage: GdxPart <project.json>");
			// Exit code 2 when no project file is given.
			System.exit(2);
		}
		// Opened before the application starts, so the catalogue is loaded when the part lists it.
		ProjectManager.getManager().open(new File(args[0]));
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Cuisine 2D - " + args[0];
		config.width = 1280;
		config.height = 800;
		// Set before the application starts, because drawShape reaches the game through it.
		Scene.game = new EditorGame();
		new LwjglApplication(Scene.game, config);
	}
}
