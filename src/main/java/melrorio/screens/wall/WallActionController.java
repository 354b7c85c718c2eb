/*
 * Handles keys for the wall view. While either Control key is held, every key goes to the parent
 * ActionController. Escape switches back to the room view. The other keys act only when an actor
 * is selected; each calls one placement method of the SurfaceController with the selected actor
 * and the attached actors. It returns true only for keys it acted on.
 */
package melrorio.screens.wall;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import melrorio.Commun.ScreenController;
import melrorio.object3d.Object2D;
import melrorio.scenes.Scene;
import melrorio.screens.room.ActionController;
import melrorio.screens.room.RoomScreen;

/**
 * The wall view's scene actions: those of the room view on this view, Escape back to the room
 * view, and the fit and push keys on the selected object.
 */
public class WallActionController extends ActionController {
	private final SurfaceController controller;

	public WallActionController(SurfaceController controller) {
		this.controller = controller;
	}

	@Override
	protected ScreenController getController() {
		return controller;
	}

	@Override
	public boolean keyDown(int keycode) {
		// Control is checked first, so Ctrl with F, B or the other letters goes to the parent and
		// not to the placement keys below.
		if (Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT))
			return super.keyDown(keycode);
		if (keycode == Input.Keys.ESCAPE) {
			// Escape is handled before the selection check, so it works with nothing selected.
			Scene.game.setScreen(RoomScreen.getInstance());
			return true;
		}
		Object2D selected = controller.getSelectedActor();
		// With no selection, every key other than Escape is reported as not handled.
		if (selected == null)
			return false;
		switch (keycode) {
		case Input.Keys.F:
			controller.fitToPlace(selected, controller.getAttachedActors());
			break;
		case Input.Keys.B:
			controller.fitToPlacebySides(selected, controller.getAttachedActors());
			break;
		case Input.Keys.L:
			// L and K call the same method and differ only in the first flag: true for L, false
			// for K.
			controller.fitToPlacebySidesCousins(selected, controller.getAttachedActors(), true, true);
			break;
		case Input.Keys.K:
			controller.fitToPlacebySidesCousins(selected, controller.getAttachedActors(), false, true);
			break;
		case Input.Keys.C:
			controller.fitToPlacebyCousin(selected, controller.getAttachedActors());
			break;
		case Input.Keys.X:
			controller.findPlaceByPushSelfX(selected, controller.getAttachedActors());
			break;
		case Input.Keys.V:
			controller.findPlaceByPushBrothers(selected, controller.getAttachedActors());
			break;
		default:
			return false;
		}
		return true;
	}
}
