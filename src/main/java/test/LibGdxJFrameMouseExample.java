/*
 * Draws one red circle in a Swing window that follows the mouse pointer while it moves with no
 * button held. The input handler writes the cursor position, with y flipped to the renderer's y-up
 * pixels, into the shared center fields, and render draws the circle there each frame.
 */
package test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.lwjgl.LwjglAWTCanvas;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import javax.swing.JFrame;

public class LibGdxJFrameMouseExample extends ApplicationAdapter {

    private ShapeRenderer shapeRenderer;
    private float circleX = 200, circleY = 200, radius = 50;

    @Override
    public void create() {
        shapeRenderer = new ShapeRenderer();

        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean mouseMoved(int screenX, int screenY) {
                // mouseMoved fires only with no button pressed, so during a drag the circle stays
                // where it was.
                circleX = screenX;
                // In a 600-pixel-high window, a pointer at screen y 100 puts the center at y 500.
                circleY = Gdx.graphics.getHeight() - screenY; // flip Y for OpenGL
                return true;
            }
        });
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0.1f, 0.1f, 0.3f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(1, 0, 0, 1); // red circle
        shapeRenderer.circle(circleX, circleY, radius);
        shapeRenderer.end();
    }

    @Override
    public void dispose() {
        shapeRenderer.dispose();
    }

    public static void main(String[] args) {
        javax.swing.SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("LibGDX + JFrame Mouse Example");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(800, 600);

            // The canvas hosts the app inside the 800x600 frame.
            LwjglAWTCanvas canvas = new LwjglAWTCanvas(new LibGdxJFrameMouseExample());
            frame.add(canvas.getCanvas());

            frame.setVisible(true);
        });
    }
}
