package melrorio.screens.room;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

import dressing.events.EventDriver;
import melrorio.scenes.SceneEvent;

/**
 * The room view's scene actions: a left press that no actor took is a click in the void; Ctrl+Z
 * undoes, Ctrl+Y redoes.
 */
public class ActionController extends InputAdapter {

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (button == Input.Buttons.LEFT)
			EventDriver.getDriver().deliverEvent(SceneEvent.VOID_CLICK, null);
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
