package melrorio.assets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ShortArray;

import melrorio.object3d.Object2D;
import melrorio.screens.wall.OnSurfacePositioner;

/**
 * Drawing utilities shared by the views; everything here runs on the render thread.
 */
public class DrawingHelper {
	private static ShapeRenderer debugRenderer;
	private static TextureRegion whiteRegion;
	private static BitmapFont font;
	/**
	 * Keyed by path, so each image is loaded once.
	 */
	private static final HashMap<String, Texture> textures = new HashMap<>();
	private static final EarClippingTriangulator triangulator = new EarClippingTriangulator();
	/**
	 * Scratch buffer shared by every fillQuad call; render thread only.
	 */
	private static final float[] quad = new float[20];

	/**
	 * A plain pixmap of the given grey level and alpha.
	 */
	public static Pixmap createBackgroundPixmap(int width, int height, float gray, float alpha) {
		// Clamped to at least 1 by 1 pixel.
		Pixmap pixmap = new Pixmap(Math.max(width, 1), Math.max(height, 1), Pixmap.Format.RGBA8888);
		pixmap.setColor(gray, gray, gray, alpha);
		pixmap.fill();
		return pixmap;
	}

	public static ShapeRenderer getDebugRenderer() {
		if (debugRenderer == null)
			debugRenderer = new ShapeRenderer();
		return debugRenderer;
	}

	public static BitmapFont getFont() {
		if (font == null)
			font = new BitmapFont();
		return font;
	}

	/**
	 * The image at that path, loaded once; throws when it cannot be loaded.
	 */
	public static Texture getTexture(String path) {
		Texture texture = textures.get(path);
		if (texture == null) {
			// An absolute file path. A failed load throws before caching, so the next call tries
			// again.
			texture = new Texture(Gdx.files.absolute(path));
			textures.put(path, texture);
		}
		return texture;
	}

	/**
	 * The size of a screen pixel in the units of the actor's stage.
	 */
	public static float getPixelSize(Actor actor) {
		if (actor.getStage() != null && actor.getStage().getCamera() instanceof OrthographicCamera)
			return ((OrthographicCamera) actor.getStage().getCamera()).zoom;
		// With another camera type, or off stage, a pixel counts as one unit.
		return 1f;
	}

	public static TextureRegion getWhiteRegion() {
		if (whiteRegion == null) {
			Pixmap pixmap = createBackgroundPixmap(1, 1, 1f, 1f);
			whiteRegion = new TextureRegion(new Texture(pixmap));
			// The texture has its own copy, so the pixmap can go.
			pixmap.dispose();
		}
		return whiteRegion;
	}

	public static void drawLine(Batch batch, Vector2 a, Vector2 b, float width, Color color) {
		Vector2 d = b.cpy().sub(a);
		batch.setColor(color);
		// Rotates about the middle of the start edge, so the line's axis runs from a to b with the
		// given width.
		batch.draw(getWhiteRegion(), a.x, a.y - width / 2f, 0, width / 2f, d.len(), width, 1, 1, d.angle());
	}

	/**
	 * A dimension line with a tick at each end and its text centred above it; pixel is the size of
	 * a screen pixel in the batch's units.
	 */
	public static void drawDimension(Batch batch, Vector2 from, Vector2 to, float pixel, Color color, String text) {
		// Perpendicular ticks, 6 pixels on each side of the line. When from equals to, the tick
		// has zero length.
		Vector2 tick = to.cpy().sub(from).nor().rotate90(1).scl(6 * pixel);
		drawLine(batch, from, to, 2 * pixel, color);
		drawLine(batch, from.cpy().sub(tick), from.cpy().add(tick), 2 * pixel, color);
		drawLine(batch, to.cpy().sub(tick), to.cpy().add(tick), 2 * pixel, color);
		Vector2 middle = from.cpy().add(to).scl(0.5f);
		getFont().setColor(color);
		// Scaled so the text keeps its screen size at any zoom. The scale is reset after, because
		// the font is shared.
		getFont().getData().setScale(pixel);
		// Centred on the middle, 16 pixels above the line.
		getFont().draw(batch, text, middle.x, middle.y + 16 * pixel, 0, Align.center, false);
		getFont().getData().setScale(1);
		batch.setColor(Color.WHITE);
	}

	/**
	 * Fills a simple polygon, triangle by triangle.
	 */
	public static void fillPolygon(Batch batch, List<Vector2> points, Color color) {
		float[] coords = new float[points.size() * 2];
		for (int i = 0; i < points.size(); i++) {
			coords[2 * i] = points.get(i).x;
			coords[2 * i + 1] = points.get(i).y;
		}
		// The indices point into points. The result belongs to the shared triangulator, so it is
		// read before any other fill.
		ShortArray triangles = triangulator.computeTriangles(coords);
		for (int i = 0; i + 2 < triangles.size; i += 3) {
			Vector2 a = points.get(triangles.get(i)), b = points.get(triangles.get(i + 1)), c = points.get(triangles.get(i + 2));
			// A triangle drawn as a quad whose last two corners are the same point.
			fillQuad(batch, a, b, c, c, color);
		}
	}

	/**
	 * Fills the band between two lines of as many points.
	 */
	public static void fillBand(Batch batch, Vector2[] outer, Vector2[] inner, Color color) {
		// inner must have at least as many points as outer. The corner order goes round each cell.
		for (int i = 0; i + 1 < outer.length; i++)
			fillQuad(batch, outer[i], outer[i + 1], inner[i + 1], inner[i], color);
	}

	private static void fillQuad(Batch batch, Vector2 a, Vector2 b, Vector2 c, Vector2 d, Color color) {
		TextureRegion region = getWhiteRegion();
		float packed = color.toFloatBits();
		Vector2[] corners = { a, b, c, d };
		for (int i = 0; i < 4; i++) {
			// Five floats per corner: x, y, packed colour, u, v. All corners take the same texel
			// of the plain white region.
			quad[i * 5] = corners[i].x;
			quad[i * 5 + 1] = corners[i].y;
			quad[i * 5 + 2] = packed;
			quad[i * 5 + 3] = region.getU();
			quad[i * 5 + 4] = region.getV();
		}
		// SpriteBatch copies the vertices, so quad can be reused by the next call.
		batch.draw(region.getTexture(), quad, 0, 20);
	}

	/**
	 * Shows the dragged actor's distances on the wall view.
	 */
	public static void drawPositionOnWalls(Object2D object2D) {
		OnSurfacePositioner.getPositioner().setTarget(object2D);
	}
}
