/*
 * Shows two filled circles in a Swing window that can be dragged with the mouse, drawn directly in
 * screen pixels with no camera. The input handler flips the mouse y to match the renderer's y-up
 * space. It picks a circle on press, moves that circle's center to the cursor while dragging and
 * clears the selection on release. render redraws both circles from those shared fields each
 * frame.
 */
package test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.lwjgl.LwjglAWTCanvas;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import javax.swing.JFrame;

public class LibGdxJFrameDragExample extends ApplicationAdapter {

    private ShapeRenderer shapeRenderer;

    // Two draggable circles
    private float circle1X = 200, circle1Y = 200, radius1 = 50;
    private float circle2X = 500, circle2Y = 300, radius2 = 70;

    /**
     * While dragging is true, selectedCircle says which circle each drag event moves.
     */
    private boolean dragging = false;
    private int selectedCircle = -1; // 1 = circle1, 2 = circle2

    @Override
    public void create() {
        shapeRenderer = new ShapeRenderer();

        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                float y = Gdx.graphics.getHeight() - screenY; // flip Y for OpenGL

                // Check if click is on circle1
                if (isInsideCircle(screenX, y, circle1X, circle1Y, radius1)) {
                    // Circle 1 wins where the two overlap. A press outside both leaves dragging
                    // false, so later drag events move nothing.
                    selectedCircle = 1;
                    dragging = true;
                }
                // Check if click is on circle2
                else if (isInsideCircle(screenX, y, circle2X, circle2Y, radius2)) {
                    selectedCircle = 2;
                    dragging = true;
                }
                return true;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                if (dragging) {
                    float y = Gdx.graphics.getHeight() - screenY;
                    if (selectedCircle == 1) {
                        // The center is set to the cursor itself, so on the first move the circle
                        // jumps to put its center under the mouse.
                        circle1X = screenX;
                        circle1Y = y;
                    } else if (selectedCircle == 2) {
                        circle2X = screenX;
                        circle2Y = y;
                    }
                }
                return true;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                // Any button's release ends the drag.
                dragging = false;
                selectedCircle = -1;
                return true;
            }
        });
    }

    private boolean isInsideCircle(float px, float py, float cx, float cy, float r) {
        float dx = px - cx;
        float dy = py - cy;
        // Squared distance against squared radius, with the edge counted as inside.
        return dx * dx + dy * dy <= r * r;
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0.1f, 0.1f, 0.3f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(1, 0, 0, 1);
        shapeRenderer.circle(circle1X, circle1Y, radius1);

        shapeRenderer.setColor(0, 1, 0, 1);
        shapeRenderer.circle(circle2X, circle2Y, radius2);
        shapeRenderer.end();
    }

    @Override
    public void dispose() {
        shapeRenderer.dispose();
    }

    public static void main(String[] args) {
        javax.swing.SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("LibGDX + JFrame Drag Example");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(800, 600);

            // The canvas hosts the libGDX app inside the 800x600 frame, and closing the frame
            // exits the JVM.
            LwjglAWTCanvas canvas = new LwjglAWTCanvas(new LibGdxJFrameDragExample());
            frame.add(canvas.getCanvas());

            frame.setVisible(true);
        });
    }
}
