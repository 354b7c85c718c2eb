package melrorio.screens.room;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

import dressing.events.EventDriver;
import melrorio.Commun.GroupSelection;
import melrorio.Commun.ScreenController;
import melrorio.scenes.SceneEvent;

/**
 * The room view's scene actions: a left press that no actor took is a click on the background (it
 * clears the selection and the focus) and in the void; Ctrl+Z undoes, Ctrl+Y redoes.
 */
public class ActionController extends InputAdapter {

	/**
	 * The controller of the view these actions work on.
	 */
	protected ScreenController getController() {
		return RoomController.getInstance();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Every left press that reaches here clears the selection and focus. Returning false lets
		// later processors still see it.
		if (button == Input.Buttons.LEFT) {
			GroupSelection.getInstance().clearSelection();
			getController().getStage().setScrollFocus(null);
			getController().getStage().setKeyboardFocus(null);
			EventDriver.getDriver().deliverEvent(SceneEvent.VOID_CLICK, null);
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		// Either Control key must be held.
		if (!Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT) && !Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT))
			return false;
		if (keycode == Input.Keys.Z)
			return getController().getChangeCommandController().undo();
		if (keycode == Input.Keys.Y)
			return getController().getChangeCommandController().redo();
		return false;
	}
}
