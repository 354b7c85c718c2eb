/*
 * Draws a note's text at the actor's position on a pale yellow box that reaches 3 scaled units
 * past the text on every side. The text is drawn at 1.5 times the pixel size factor, and the
 * shared font's scale is put back to 1 afterwards.
 */
package melrorio.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import dressing.mathutils.Surface;
import melrorio.assets.DrawingHelper;

/**
 * A text note, drawn in the view of its context: null for the room view, else a wall side.
 */
public class Note extends Actor {
	private final String text;
	private final Surface context;

	public Note(String text, Vector2 position, Surface context) {
		this.text = text;
		this.context = context;
		setPosition(position.x, position.y);
	}

	public String getText() {
		return text;
	}

	/**
	 * Returns the surface typed as Object; null means the note belongs to the room view.
	 */
	public Object getContext() {
		return context;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		float scale = 1.5f * DrawingHelper.getPixelSize(this);
		// The layout is measured at the font's current scale and then multiplied by scale, so the
		// box fits the drawn text only when the font's scale is 1 on entry.
		GlyphLayout layout = new GlyphLayout(DrawingHelper.getFont(), text);
		batch.setColor(1, 1, 0.7f, parentAlpha);
		batch.draw(DrawingHelper.getWhiteRegion(), getX() - 3 * scale, getY() - 3 * scale, layout.width * scale + 6 * scale,
				layout.height * scale + 6 * scale);
		DrawingHelper.getFont().setColor(Color.BLACK);
		DrawingHelper.getFont().getData().setScale(scale);
		// The font draws downward from the given y, so y is raised by the scaled height to put the
		// text's bottom at getY().
		DrawingHelper.getFont().draw(batch, text, getX(), getY() + layout.height * scale);
		DrawingHelper.getFont().getData().setScale(1);
		batch.setColor(Color.WHITE);
	}
}
