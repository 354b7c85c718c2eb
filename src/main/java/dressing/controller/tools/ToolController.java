/*
 * Holds four process-wide tool flags in one shared instance that the host's check boxes write and
 * other code reads. Each setter changes only its own flag, so any mix of flags can be set. Object
 * selection starts on and the three move flags start off.
 */
package dressing.controller.tools;

/**
 * The tool modes of the editor, set by the host; selecting is on, the others off.
 */
public class ToolController {
	private static final ToolController instance = new ToolController();
	private boolean SELECT_Objects = true;
	private boolean FREE_MOVE;
	private boolean FREEZE_MOVE;
	private boolean ALLOW_WALL_MOVE;

	public static ToolController getInstance() {
		return instance;
	}

	public boolean isSELECT_Objects() {
		return SELECT_Objects;
	}

	public void setSELECT_Objects(boolean sELECT_Objects) {
		SELECT_Objects = sELECT_Objects;
	}

	public boolean isFREE_MOVE() {
		return FREE_MOVE;
	}

	public void setFREE_MOVE(boolean fREE_MOVE) {
		FREE_MOVE = fREE_MOVE;
	}

	public boolean isFREEZE_MOVE() {
		return FREEZE_MOVE;
	}

	public void setFREEZE_MOVE(boolean fREEZE_MOVE) {
		FREEZE_MOVE = fREEZE_MOVE;
	}

	public boolean isALLOW_WALL_MOVE() {
		return ALLOW_WALL_MOVE;
	}

	public void setALLOW_WALL_MOVE(boolean aLLOW_WALL_MOVE) {
		ALLOW_WALL_MOVE = aLLOW_WALL_MOVE;
	}
}
