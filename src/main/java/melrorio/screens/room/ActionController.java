package melrorio.screens.room;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

import dressing.events.EventDriver;
import melrorio.Commun.GroupSelection;
import melrorio.scenes.SceneEvent;

/**
 * The room view's scene actions: a left press that no actor took is a click on the background (it
 * clears the selection and the focus) and in the void; Ctrl+Z undoes, Ctrl+Y redoes.
 */
public class ActionController extends InputAdapter {

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (button == Input.Buttons.LEFT) {
			GroupSelection.getInstance().clearSelection();
			RoomController.getInstance().getStage().setScrollFocus(null);
			RoomController.getInstance().getStage().setKeyboardFocus(null);
			EventDriver.getDriver().deliverEvent(SceneEvent.VOID_CLICK, null);
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		if (!Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT) && !Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT))
			return false;
		if (keycode == Input.Keys.Z)
			return RoomController.getInstance().getChangeCommandController().undo();
		if (keycode == Input.Keys.Y)
			return RoomController.getInstance().getChangeCommandController().redo();
		return false;
	}
}
