/*
 * One shared menu actor lists action rows from top to bottom, and getInstance refills it when
 * given a list. Each act recomputes its size from the scale factor while keeping its top edge in
 * place, and draw uses the same factor for rows, labels and separators. A touch turns its y inside
 * the actor into a row index, removes the menu from its stage, then runs that row's action if the
 * index is valid.
 */
package melrorio.ui;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import melrorio.assets.DrawingHelper;

/**
 * The context menu: one row an action; a click on a row runs it and closes the menu. It keeps the
 * same size on screen whatever the zoom of the stage it is on.
 */
public class ObjectMenuList extends Actor {
	private static final float ROW_HEIGHT = 24f;
	private static final float WIDTH = 200f;
	private static ObjectMenuList instance;
	private final List<ActionItem> actions = new ArrayList<>();

	private ObjectMenuList() {
		setTouchable(Touchable.enabled);
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Rows are counted from the top, and y grows upward, so getHeight() - y is the
				// depth into the menu. At scale 1 with three rows (height 72), y = 30 gives (72 -
				// 30) / 24 = 1.75, which is row 1, the second action.
				int row = (int) ((getHeight() - y) / (ROW_HEIGHT * scale()));
				// The menu closes on any touch, even one that falls outside every row.
				remove();
				if (row >= 0 && row < actions.size())
					actions.get(row).run();
				return true;
			}
		});
	}

	/**
	 * The menu, filled with the given actions (null: as it is).
	 */
	public static ObjectMenuList getInstance(List<ActionItem> actions) {
		if (instance == null)
			instance = new ObjectMenuList();
		if (actions != null) {
			instance.actions.clear();
			instance.actions.addAll(actions);
			// This size is unscaled; the next act rescales it by the factor.
			instance.setSize(WIDTH, ROW_HEIGHT * actions.size());
		}
		return instance;
	}

	public List<ActionItem> getActionItems() {
		return actions;
	}

	private float scale() {
		return DrawingHelper.getPixelSize(this);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The top edge is saved before resizing, so a change of scale grows or shrinks the menu
		// downward from a fixed top.
		float top = getY() + getHeight();
		setSize(WIDTH * scale(), ROW_HEIGHT * actions.size() * scale());
		setY(top - getHeight());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		float scale = scale();
		batch.setColor(0.95f, 0.95f, 0.95f, parentAlpha);
		batch.draw(DrawingHelper.getWhiteRegion(), getX(), getY(), getWidth(), getHeight());
		DrawingHelper.getFont().setColor(Color.BLACK);
		DrawingHelper.getFont().getData().setScale(scale);
		for (int i = 0; i < actions.size(); i++) {
			// y is the top of row i. The label is drawn 6 scaled units below it, and a gray line
			// one scaled unit thick marks the row's bottom.
			float y = getY() + getHeight() - i * ROW_HEIGHT * scale;
			DrawingHelper.getFont().draw(batch, actions.get(i).getLabel(), getX() + 8 * scale, y - 6 * scale);
			batch.setColor(Color.GRAY);
			batch.draw(DrawingHelper.getWhiteRegion(), getX(), y - ROW_HEIGHT * scale, getWidth(), scale);
		}
		DrawingHelper.getFont().getData().setScale(1);
		batch.setColor(Color.WHITE);
	}
}
