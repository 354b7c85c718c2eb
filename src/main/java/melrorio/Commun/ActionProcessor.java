/*
 * Listens for right clicks on objects and builds the list of actions each clicked object allows.
 * It delivers that list, together with the click location, as a menu event.
 */
package melrorio.Commun;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.events.EventHandler;
import melrorio.object3d.GeometryObject;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Wall;
import melrorio.object3d.WorldObject;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.screens.room.RoomController;
import melrorio.ui.ActionItem;

/**
 * Answers a right click on an object with the menu of the actions it allows.
 */
public class ActionProcessor implements EventHandler {
	private static ActionProcessor instance;
	/**
	 * Shared by every menu; each menu reads its label when the menu is built.
	 */
	private static boolean showOuterQuotations;

	private ActionProcessor() {
		// Subscribes once, when the single instance is created.
		subscribe(SceneEvent.OBJECT_RIGHT_CLICK.name());
	}

	public static ActionProcessor getInstance() {
		if (instance == null)
			instance = new ActionProcessor();
		return instance;
	}

	public static boolean isShowOuterQuotations() {
		return showOuterQuotations;
	}

	public static void setShowOuterQuotations(boolean show) {
		showOuterQuotations = show;
	}

	@Override
	public void handle(Event event) {
		// Expects the event data to be a map holding "source" and "location".
		Map<?, ?> data = (Map<?, ?>) event.getData();
		WorldObject source = (WorldObject) data.get("source");
		HashMap<String, Object> menu = new HashMap<>();
		menu.put("actions", getActions(source));
		menu.put("location", data.get("location"));
		EventDriver.getDriver().deliverEvent(SceneEvent.DISPLAY_ACTIONS_MENU, menu);
	}

	public List<ActionItem> getActions(WorldObject source) {
		EventDriver driver = EventDriver.getDriver();
		List<ActionItem> actions = new ArrayList<>();
		// Each action delivers its event only when chosen, using the source captured here.
		actions.add(new ActionItem("Masquer", () -> driver.deliverEvent(SceneEvent.HIDE_OBJECT, source)));
		actions.add(new ActionItem("Supprimer", () -> driver.deliverEvent(SceneEvent.REMOVE_OBJECT_REQUEST, source)));
		if (source instanceof KitchenElement)
			actions.add(new ActionItem("Rapport", () -> driver.deliverEvent(SceneEvent.GENERATE_REPORT, source)));
		if (source instanceof GeometryObject)
			actions.add(new ActionItem("Modifier", () -> driver.deliverEvent(SceneEvent.EDIT_OBJECT,
					((AbstractScreen) Scene.game.getScreen()).getController().getObject(source))));
		if (source instanceof Wall)
			actions.add(new ActionItem("Vue du mur", () -> RoomController.getInstance().addSurfaceSelector()));
		actions.add(new ActionItem(showOuterQuotations ? "Masquer les cotes" : "Afficher les cotes",
				() -> showOuterQuotations = !showOuterQuotations));
		return actions;
	}
}
