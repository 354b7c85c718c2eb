/*
 * Turns pointer, scroll and key input on one 2D plan actor into selection events, drags, rotations
 * and nudges of its world object, and records the resulting transform changes as undoable
 * commands. A press (touchDown) snapshots the pointer, the z-index and the world object's
 * rotation, position and dimension. A left drag (touchDragged) then moves the actor, and the left
 * release (touchUp) compares the world object against that snapshot, optionally snaps it into
 * place, and pushes one CommandStack to the current screen controller's change command controller.
 * The object must be pressed before it is dragged or released, because the later handlers read the
 * fields the press sets.
 */
package melrorio.object3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import dressing.controller.tools.ToolController;
import dressing.events.EventDriver;
import dressing.mathutils.Edge;
import dressing.mathutils.MathUtilities;
import dressing.mathutils.Vector4;
import dressing.model.DesignObject3D;
import dressing.model.ProjectManager;
import dressing.model.Space3D;
import dressing.ui.CommandStack;
import dressing.ui.MoveCommand;
import dressing.ui.RotateCommand;
import dressing.ui.ScaleCommand;
import dressing.ui.parts.GdxPart;
import dressing.ui.util.MesureWidow;

import melrorio.Commun.AbstractScreen;
import melrorio.Commun.GroupSelection;
import melrorio.Commun.ScreenController;
import melrorio.assets.DrawingHelper;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.screens.room.RoomScreen;
import melrorio.screens.wall.SurfaceController;
import melrorio.screens.wall.SurfaceScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.widgets.Display;

public class Object2DEventProcessor extends InputListener {
	/**
	 * Log tag built from the class name.
	 */
	private final String TAG=Object2DEventProcessor.class.getName();
	/**
	 * Press point in actor-local coordinates, saved on each press.
	 */
	private float xoffset, yoffset;
	/**
	 * Actor rotation at press time; touchUp restores it because a drag outside SurfaceScreen
	 * forces the rotation to 0.
	 */
	private float rotation;
	/**
	 * Z-index at press time; touchUp puts it back after a drag has raised it to 100.
	 */
	private int oldIndex;
	private Object2D object2D;
	/**
	 * Time of the last press, in milliseconds. The double-click checks (250 ms in touchDown, 300
	 * ms in touchDownGrp) and the 2000 ms scroll-focus delay in exit all measure from it.
	 */
	private long lastClickDate=System.currentTimeMillis();
	/**
	 * Button that started the current gesture, or -1 when none. Only a left press sets it, so only
	 * a left press lets touchDragged move the actor.
	 */
	private int activeButton=-1;
	/**
	 * Local point of the left press. Each drag step moves the actor by the pointer's offset from
	 * this point.
	 */
	private float dragOffsetX, dragOffsetY;
	private float cumulx,cumuly;
	public Object2DEventProcessor(Object2D object2d){
		object2D=object2d;
		// The actor must be touchable, or the stage never sends it the events this listener
		// handles.
		object2D.setTouchable(Touchable.enabled);
	}
	@Override
	 public boolean handle(Event e) {	
		
		// Nothing reaches the handlers unless the object-selection tool is active.
		if(!ToolController.getInstance().isSELECT_Objects())return false;
		if (e instanceof InputEvent) {
           // While more than one object is group-selected, this actor ignores drag events.
           if(((InputEvent) e).getType() == InputEvent.Type.touchDragged && isGroupSelectionActive()){
        	   return false;
           }
           
           // Hidden world objects take no input; returning false leaves the event unhandled.
           if (object2D != null && object2D.getWorldObject() != null && !object2D.getWorldObject().isHidden()) {
				return super.handle(e);
           }

            return false;
        }
        
	    return false;
   }
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		// Set focus for scroll/keyboard
		setScrollFocus();
		setKeyboardFocus();

		// Deliver selection notification
		deliverSelectionEvent(event.getStageX(), event.getStageY(), button);

		// Perform preparation
		object2D.calculateSurroundingEdges();
		// Scroll and keyboard focus come first, so a later scroll or key press goes to this actor
		// without another click.
		saveInitialPointerState(x, y);
		// A Ctrl press returns below, and its left release compares against these states.
		saveOldTransformStates();

		// Group selection
		if (handleGroupSelection(button)) {
			return true;
		}

		// Primary button actions
		if (button == Buttons.LEFT) {
			// Remembered so that touchDragged only acts on drags that started with a left press.
			activeButton = button;
			// A left press within 250 ms of the previous one asks for the object to be modified
			// instead of selected.
			if (isDoubleClick()) {
				dressing.events.Event sceneEvent = new dressing.events.Event(SceneEvent.MODIFY_OBJECT.name(), object2D.getWorldObject());
				EventDriver.getDriver().deliverEvent(sceneEvent);
			} else {
				selectKitchenElementIfApplicable();
				// Taken again after the selection hand-off, so the undo snapshot is the state
				// right before any drag.
				saveOldTransformStates();
			}
			dragOffsetX = x;
			dragOffsetY = y;
			// Running sums of drag coordinates, cleared at each left press.
			cumulx = 0;
			cumuly = 0;
		}

		// Right button actions
		else if (button == Buttons.RIGHT) {
			// Right-clicking on a surface screen makes this object the controller's reference, or
			// clears it when it already is.
			toggleSurfaceControllerReference();
		}

		return true;
	}



	
	/**
	 * Ends a gesture. Hidden flag, rotation and z-index go back to their pre-drag values; a left
	 * release of a moveable object outside freeze mode also turns its changes into undoable
	 * commands.
	 */
	public void touchUp(InputEvent event, float x, float y,int pointer,int button){
		activeButton=-1;
		object2D.getWorldObject().setHidden(false);
		object2D.setRotation(rotation);
		if(!ToolController.getInstance().isFREEZE_MOVE()&&button==Buttons.LEFT)
			if(object2D.getWorldObject().isMoveable()){
				CommandStack command=new CommandStack("change from window submit", "change from window", new ArrayList());
				float newRotation=object2D.getWorldObject().getRotation();
				Vector3 newPosition=object2D.getWorldObject().getRealWorldPosition();
				Vector4 newDimention=object2D.getWorldObject().getObjectDimention();
				boolean propertyChanged=false;
				// Each property compares against the snapshot from touchDown; position and
				// dimension allow a 0.001 tolerance, rotation must match exactly.
				if(newRotation!=object2D.getOldRotation()){
					RotateCommand rotate=new RotateCommand("rotate "+object2D.getWorldObject().getName(), "rotate", object2D.getWorldObject(), object2D.getOldRotation(), newRotation);
					command.addCommand(rotate);
					propertyChanged=true;
				}
				if(!newPosition.epsilonEquals(object2D.getOldPosition(), 0.001f)){
					MoveCommand move=new MoveCommand("move "+object2D.getWorldObject(), "move", object2D.getOldPosition(), newPosition, object2D.getWorldObject());
					command.addCommand(move);
					propertyChanged=true;
				}
				if(!newDimention.epsilonEquals(object2D.getOldDimention(),.001f)){
					ScaleCommand scale=new ScaleCommand("move "+object2D.getWorldObject().getName(), "move", object2D.getOldDimention(), newDimention , object2D.getWorldObject());
					command.addCommand(scale);
					propertyChanged=true;
				}	
				// Only a changed object is snapped and recorded.
				if (propertyChanged)
					rectifyAndAddCommand(command);
				else if(!command.getStack().isEmpty()) addCommandToController(command);
			}
					
		// Restored whatever the button, undoing the z-index of 100 that drag steps set.
		object2D.setZIndex(oldIndex);
	}
	/**
	 * Snaps the object with the screen controller's rectifyPosition when allowed, then adds
	 * commands for whatever the snap changed to the same stack, so one undo reverts both the drag
	 * and the snap.
	 */
	private void rectifyAndAddCommand(CommandStack command) {
		// Copied so the snap cannot change the stored old position through the same vector.
		Vector3 oldPos = object2D.getWorldObject().getRealWorldPosition().cpy();
		Vector4 oldDim = object2D.getWorldObject().getObjectDimention();
		float oldRot = object2D.getWorldObject().getRotation();
		if (shouldRectify()) {
			((AbstractScreen) Scene.game.getScreen()).getController().rectifyPosition(object2D);
		}

		Vector3 newPos = object2D.getWorldObject().getRealWorldPosition();
		Vector4 newDim = object2D.getWorldObject().getObjectDimention();
		float newRot = object2D.getWorldObject().getRotation();

		if (newRot != oldRot) {
			command.addCommand(new RotateCommand("rotate", "rotate", object2D.getWorldObject(), oldRot, newRot));
		}
		// A much tighter tolerance than in touchUp, since the snap may shift the object by very
		// small amounts.
		if (!newPos.epsilonEquals(oldPos, .0000001f)) {
			command.addCommand(new MoveCommand("move", "move", oldPos, newPos, object2D.getWorldObject()));
		}
		if (!newDim.epsilonEquals(oldDim, .0000001f)) {
			command.addCommand(new ScaleCommand("scale", "scale", oldDim, newDim, object2D.getWorldObject()));
		}

		addCommandToController(command);
	}
	/**
	 * The command is dropped when the screen controller has no change command controller.
	 */
	private void addCommandToController(CommandStack command) {
		ScreenController controller = ((AbstractScreen) Scene.game.getScreen()).getController();
		if (controller.getChangeCommandController() != null) {
			controller.getChangeCommandController().addCommand(command);
		}
	}
	/**
	 * Snapping is skipped when the free-move tool is on or either Shift key is held.
	 */
	private boolean shouldRectify() {
		return !ToolController.getInstance().isFREE_MOVE() &&
				!Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) &&
				!Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT);
	}

	/**
	 * Moves the actor with the pointer during a left drag, unless freeze mode is on.
	 */
	public void touchDragged(InputEvent event, float x, float y, int pointer){
		if(ToolController.getInstance().isFREEZE_MOVE())return;
		if(!(activeButton==Buttons.LEFT))return;
		Vector3 world=new Vector3(x,y, 0);
		
		cumulx+=world.x;
		cumuly+=world.y;
		// On screens other than SurfaceScreen each drag step flattens the actor's rotation, lifts
		// it above the other actors and frees the world object from its constraint.
		if(!(Scene.game.getScreen() instanceof SurfaceScreen)){
			object2D.setRotation(0);
			object2D.setZIndex(100);
			if(object2D.getWorldObject().isConstraint())
				ProjectManager.getManager().getCurrentScene().removeConstraint(object2D.getWorldObject());
		}
		
		// The object moves if it is moveable, if W is held, or if it is a Wall and the wall-move
		// tool is on; the && binds tighter than the ||.
		if(object2D.getWorldObject().isMoveable()||Gdx.input.isKeyPressed(Keys.W)||object2D.getWorldObject() instanceof Wall&&ToolController.getInstance().isALLOW_WALL_MOVE()){
		
			// x and y are local to the actor, so the move is their offset from the press point.
			// For example, a press at (20, 30) and a drag event at (25, 28) move the actor by (5,
			// -2).
			object2D.setPosition(object2D.getX()+world.x-dragOffsetX, object2D.getY()+world.y-dragOffsetY);
		}
		
		if(Scene.game.getScreen() instanceof SurfaceScreen)
			DrawingHelper.drawPositionOnWalls(object2D);
	}
	/**
	 * Keeps a position within the stage while letting up to half the actor hang over each edge.
	 * With a stage 800 wide and an actor 100 wide, x is held between -50 and 750.
	 */
	private Vector2 clampToStageBounds(float x, float y) {
		if (object2D.getStage() == null) {
			return new Vector2(x, y);
		}
		float maxX = object2D.getStage().getWidth() - object2D.getWidth() / 2;
		float maxY = object2D.getStage().getHeight() - object2D.getHeight() / 2;

		float clampedX = Math.max(-object2D.getWidth() / 2, Math.min(maxX, x));
		float clampedY = Math.max(-object2D.getHeight() / 2, Math.min(maxY, y));

		return new Vector2(clampedX, clampedY);
	}

	public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor){
		
		
	}
	
	public void exit(InputEvent event, float x, float y, int pointer, Actor toActor){
		
		 long newClickDate = System.currentTimeMillis();
		
		// Scroll focus is released on exit only when the last press was more than 2000 ms ago.
		// Right after a press the actor keeps the focus even when the pointer leaves.
		if(object2D!=null&&object2D.getStage()!=null&&(object2D).equals(object2D.getStage().getScrollFocus())&&(newClickDate-lastClickDate>2000))
				object2D.getStage().setScrollFocus(null);
	}

	/**
	 * Rotates a moveable object by 15 degrees per scroll event and records a RotateCommand.
	 * Surface screens, POLY objects, held Ctrl keys and freeze mode are all left to other
	 * handlers.
	 */
	public boolean scrolled(InputEvent event, float x, float y, int amount){
		
		if(((AbstractScreen) Scene.game.getScreen()).getController() instanceof SurfaceController)return false;
		if(object2D.getWorldObject().getType()==WorldObject.ObjectType.POLY)return false;
		if(Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)||Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT))return false;
		if(ToolController.getInstance().isFREEZE_MOVE())return false;
		if(!object2D.getWorldObject().isMoveable())return false;
		float oldRotation=object2D.getWorldObject().getRotation();
		 // Only the sign of amount counts. For example, amount -3 gives -3/3 = -1 and a turn of
		 // -15 degrees.
		 float rotation=15*(amount/Math.abs(amount));
		 object2D.rotateBy(rotation);
		rotation=object2D.getRotation();
		// Java's % keeps the sign, so 350 + 15 becomes 5 and -15 stays -15.
		rotation%=360;
		object2D.getWorldObject().setRotation(rotation);
		 // Tells the actor its transform changed, after the world object has its new rotation.
		 object2D.positionChanged();
		 float newRotation=object2D.getWorldObject().getRotation();
		 RotateCommand rotate=new RotateCommand("rotate "+object2D.getWorldObject().getName(), "rotate", object2D.getWorldObject(), oldRotation, newRotation);
		 if(((AbstractScreen) Scene.game.getScreen()).getController().getChangeCommandController()!=null)
				((AbstractScreen) Scene.game.getScreen()).getController().getChangeCommandController().addCommand(rotate);
		 
		 return true;
	}
	
	/**
	 * Finds the edge of the object closest to point, clears the selection flag on all its edges,
	 * and marks that edge only if it lies within 100 units. Otherwise it returns null.
	 */
	public Edge detectEdgeSelection(Vector3 point){
		Edge selectedEdge=null;
		List<Edge> edges=object2D.calculateEdges();
		for(Edge edge:edges){
			if(selectedEdge==null){
				// The first edge seeds the search; each later edge replaces it only when strictly
				// closer, so ties keep the earlier edge.
				selectedEdge=edge;continue;
			}
			//detect distance from Edge
			float dist1=MathUtilities.lineToPointDistance(point.x, point.y, edge.getV0().x, edge.getV0().y, edge.getV1().x, edge.getV1().y);
			float dist2=MathUtilities.lineToPointDistance(point.x, point.y, selectedEdge.getV0().x, selectedEdge.getV0().y, selectedEdge.getV1().x, selectedEdge.getV1().y);
			if(dist1<dist2){
				selectedEdge=edge;
			}
		}
		for(Edge edge:edges){
			edge.setSelected(false);
		}
		if(selectedEdge!=null){
		float dist2=MathUtilities.lineToPointDistance(point.x, point.y, selectedEdge.getV0().x, selectedEdge.getV0().y, selectedEdge.getV1().x, selectedEdge.getV1().y);
		if(dist2<100){
			selectedEdge.setSelected(true);
			return selectedEdge;
		}
		}
		return null;
	}
	public boolean keyDown(InputEvent event,int keycode){
		// Arrow keys nudge the actor by one unit, but only on the room screen. Its position is
		// first cut to whole numbers, so x = 10.7 with RIGHT becomes 11.
		if(Scene.game.getScreen()==RoomScreen.getInstance()){
			
			// Only one direction applies per key press, checked in the order DOWN, UP, LEFT,
			// RIGHT.
			if(Gdx.input.isKeyPressed(Input.Keys.DOWN))
				object2D.setPosition((int)object2D.getX(), (int)object2D.getY()-1);
			else if(Gdx.input.isKeyPressed(Input.Keys.UP))
				object2D.setPosition((int)object2D.getX(), (int)object2D.getY()+1);
			else if(Gdx.input.isKeyPressed(Input.Keys.LEFT))
				object2D.setPosition((int)object2D.getX()-1, (int)object2D.getY());
			else if(Gdx.input.isKeyPressed(Input.Keys.RIGHT))
				object2D.setPosition((int)object2D.getX()+1, (int)object2D.getY());
		
		}
		// The key event is never consumed, so other listeners still see it.
		return false;
	}
	public boolean keyUp(InputEvent event,int keycode){
		// Shift+R and Shift+P ask the actor to adjust its rotation or position and consume the
		// key. Forward-delete, without Shift, sends a removal request but does not consume it.
		if(Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)||Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT)){
			if(keycode==Keys.R){
				object2D.adjustRotation();
				return true;
			}else if(keycode==Keys.P){
				object2D.adjustPosition();
				return true;
			}
			
		}else if(keycode==Keys.FORWARD_DEL){
			EventDriver.getDriver().deliverEvent(SceneEvent.REMOVE_OBJECT_REQUEST, object2D.getWorldObject());
		}
		return false;
	}
	
	/**
	 * Handles presses during group selection. Ctrl-left toggles this actor in the group; a left
	 * press within 300 ms opens the measure window for the object as a KitchenElement. Any other
	 * left press selects it and snapshots its transform; a right press on a surface screen toggles
	 * the reference.
	 */
	public boolean touchDownGrp(InputEvent event, float x, float y, int pointer,int button){
		xoffset=x;
		yoffset=y;
		
		rotation = object2D.getRotation();
		if(Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT))
			GroupSelection.getInstance().toggleSelection(object2D);
		long newClickDate = System.currentTimeMillis();
		if(object2D!=null&&object2D.getWorldObject()!=null&&button==Buttons.LEFT){	
			if(newClickDate-lastClickDate<300){
				// The measure window and the selected-element panel live in SWT, so they are
				// driven through the SWT display thread.
				Display.getDefault().asyncExec(new Runnable() {
				    public void run() {
				    	MesureWidow windw = MesureWidow.getInstance();
				    	windw.setKitchenElemtn((KitchenElement) object2D.getWorldObject());
						windw.show();	
				    }
				});
			}else{
			
				if (object2D.getWorldObject() instanceof KitchenElement
						&& ((KitchenElement) object2D.getWorldObject())
								.getDesignObject() instanceof DesignObject3D) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							GdxPart
									.setSelectedElement((Space3D) ((KitchenElement) object2D
											.getWorldObject()).getDesignObject());
						}
					});
				}
				object2D.setOldRotation(object2D.getWorldObject().getRotation());
				object2D.setOldPosition(object2D.getWorldObject().getRealWorldPosition());
				object2D.setOldDimention(object2D.getWorldObject().getObjectDimention());
			}
		}
		if(object2D!=null&&object2D.getWorldObject()!=null&&button==Buttons.RIGHT&&((AbstractScreen) Scene.game.getScreen()).getController() instanceof SurfaceController){
			SurfaceController controller=(SurfaceController) ((AbstractScreen) Scene.game.getScreen()).getController();
			if(controller.getReference()==object2D)
				controller.setReference(null);
			else
				controller.setReference(object2D);	
		}
		// Updated for every button, so a right press also starts the double-click window.
		lastClickDate=newClickDate;
		return true;
	}

	/**
	 * A selection of exactly one object does not count as a group.
	 */
	private boolean isGroupSelectionActive() {
		if (GroupSelection.getInstance().getSelection() != null &&
				GroupSelection.getInstance().getSelection().size() > 1) {
			return true;
		}
		return false;
	}
	/**
	 * With left Ctrl held, the press toggles this actor in the group and ends the press handling.
	 * Otherwise the group is replaced by this actor alone, which keeps later drags from being
	 * blocked as a group drag.
	 */
	private boolean handleGroupSelection(int button) {
		if (Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) {
			GroupSelection.getInstance().toggleSelection(object2D);
			return true;
		}
		GroupSelection.getInstance().clearSelection();
		GroupSelection.getInstance().addObject(object2D);
		return false;
	}

	// ---------------------- Other Helpers ---------------------- //
	private void setScrollFocus() {
		if (object2D != null && object2D.getStage() != null) {
			object2D.getStage().setScrollFocus(object2D);
		}
	}

	private void setKeyboardFocus() {
		if (object2D != null && object2D.getStage() != null) {
			object2D.getStage().setKeyboardFocus(object2D);
		}
	}

	/**
	 * Right presses send OBJECT_RIGHT_CLICK and all other buttons send OBJECT_SELECTED. Both carry
	 * a map with the "location" and "source" keys.
	 */
	private void deliverSelectionEvent(float x, float y, int button) {
		HashMap<String, Object> eventData = new HashMap<>();
		AbstractScreen screen = (AbstractScreen) Scene.game.getScreen();
		// The event carries the pressed point in world coordinates.
		Vector3 location = screen.toWorldCoordiantes(new Vector3(x, y, 0));
		eventData.put("location", location);
		eventData.put("source", object2D.getWorldObject());

		String eventName = (button == Buttons.RIGHT) ? SceneEvent.OBJECT_RIGHT_CLICK.name() : SceneEvent.OBJECT_SELECTED.name();
		EventDriver.getDriver().deliverEvent(new dressing.events.Event(eventName, eventData));
	}

	private void saveInitialPointerState(float x, float y) {
		xoffset = x;
		yoffset = y;
		rotation = object2D.getRotation();
		oldIndex = object2D.getZIndex();
	}

	/**
	 * Every call moves lastClickDate to now. A third quick press therefore counts as a double
	 * click too, when it follows the second within 250 ms.
	 */
	private boolean isDoubleClick() {
		long now = System.currentTimeMillis();
		boolean doubleClick = now - lastClickDate < 250;
		lastClickDate = now;
		return doubleClick;
	}

	private void selectKitchenElementIfApplicable() {
		if (object2D.getWorldObject() instanceof KitchenElement &&
				((KitchenElement) object2D.getWorldObject()).getDesignObject() instanceof DesignObject3D) {

			// GdxPart is an SWT-side part, so the selection is handed to the SWT display thread
			// instead of being set on this thread.
			Display.getDefault().asyncExec(() -> GdxPart.setSelectedElement(
					(Space3D) ((KitchenElement) object2D.getWorldObject()).getDesignObject()));
		}
	}

	/**
	 * Records the undo baseline that touchUp compares the world object against.
	 */
	private void saveOldTransformStates() {
		object2D.setOldRotation(object2D.getWorldObject().getRotation());
		object2D.setOldPosition(object2D.getWorldObject().getRealWorldPosition());
		object2D.setOldDimention(object2D.getWorldObject().getObjectDimention());
	}

	private void toggleSurfaceControllerReference() {
		Screen currentScreen = Scene.game.getScreen();
		// Does nothing on screens that are not an AbstractScreen or whose controller is not a
		// SurfaceController.
		if (currentScreen instanceof AbstractScreen) {
			AbstractScreen abstractScreen = (AbstractScreen) currentScreen;
			ScreenController controller = abstractScreen.getController();

			if (controller instanceof SurfaceController) {
				SurfaceController surfaceController = (SurfaceController) controller;
				if (surfaceController.getReference() == object2D) {
					surfaceController.setReference(null);
				} else {
					surfaceController.setReference(object2D);
				}
			}
		}
	}
}
