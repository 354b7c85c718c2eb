/*
 * Draws the same 10 by 10 grid with two circles, each moved by its own keys at the same time: W,
 * A, S and D drive circle1, and the arrow keys drive circle2. Positions are in grid cells and may
 * be fractional. draw turns them into drawing units by adding half a cell and multiplying by
 * CELL_SIZE. handleInput runs before draw each frame, so the clamped position is what gets drawn.
 */
package test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl.LwjglAWTCanvas;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class GridCircleApp2 extends ApplicationAdapter {
    private static final int GRID_WIDTH = 10;
    private static final int GRID_HEIGHT = 10;
    private static final float CELL_SIZE = 50f;

    private ShapeRenderer shapeRenderer;

    private Vector2 circle1; // vị trí theo ô lưới (x,y)
    private Vector2 circle2;

    @Override
    public void create() {
        shapeRenderer = new ShapeRenderer();
        circle1 = new Vector2(2, 2); // đặt trong grid
        circle2 = new Vector2(7, 7);
    }

    @Override
    public void render() {
        handleInput();
        draw();
    }

    private void handleInput() {
        // Scaled by the frame delta, so at 30 frames per second each held key moves a circle about
        // 0.033 of a cell per frame.
        float speed = 1f; // 1 ô mỗi giây

        // WASD điều khiển circle1
        if (Gdx.input.isKeyPressed(Input.Keys.W)) circle1.y += speed * Gdx.graphics.getDeltaTime();
        if (Gdx.input.isKeyPressed(Input.Keys.S)) circle1.y -= speed * Gdx.graphics.getDeltaTime();
        if (Gdx.input.isKeyPressed(Input.Keys.A)) circle1.x -= speed * Gdx.graphics.getDeltaTime();
        if (Gdx.input.isKeyPressed(Input.Keys.D)) circle1.x += speed * Gdx.graphics.getDeltaTime();

        // mũi tên điều khiển circle2
        if (Gdx.input.isKeyPressed(Input.Keys.UP)) circle2.y += speed * Gdx.graphics.getDeltaTime();
        if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) circle2.y -= speed * Gdx.graphics.getDeltaTime();
        if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) circle2.x -= speed * Gdx.graphics.getDeltaTime();
        if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) circle2.x += speed * Gdx.graphics.getDeltaTime();

        // giới hạn trong grid
        circle1.x = Math.max(0, Math.min(GRID_WIDTH - 1, circle1.x));
        // Clamping comes after all key handling, so a position pushed past an edge this frame is
        // pulled back to 0 or 9 before it is drawn; nothing keeps the two circles from
        // overlapping.
        circle1.y = Math.max(0, Math.min(GRID_HEIGHT - 1, circle1.y));
        circle2.x = Math.max(0, Math.min(GRID_WIDTH - 1, circle2.x));
        circle2.y = Math.max(0, Math.min(GRID_HEIGHT - 1, circle2.y));
    }

    private void draw() {
        Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        // Vẽ lưới
        shapeRenderer.setColor(Color.LIGHT_GRAY);
        // Eleven lines per axis bound ten cells of 50 units, from 0 to 500.
        for (int x = 0; x <= GRID_WIDTH; x++) {
            shapeRenderer.rectLine(x * CELL_SIZE, 0, x * CELL_SIZE, GRID_HEIGHT * CELL_SIZE, 1);
        }
        for (int y = 0; y <= GRID_HEIGHT; y++) {
            shapeRenderer.rectLine(0, y * CELL_SIZE, GRID_WIDTH * CELL_SIZE, y * CELL_SIZE, 1);
        }

        // Vẽ circle1
        shapeRenderer.setColor(Color.BLUE);
        // The radius is 50 / 2 - 5 = 20, leaving 5 units of gap to the cell edge; cell (2,2)
        // centres at (125,125).
        shapeRenderer.circle((circle1.x + 0.5f) * CELL_SIZE, (circle1.y + 0.5f) * CELL_SIZE, CELL_SIZE / 2 - 5);

        // Vẽ circle2
        shapeRenderer.setColor(Color.RED);
        shapeRenderer.circle((circle2.x + 0.5f) * CELL_SIZE, (circle2.y + 0.5f) * CELL_SIZE, CELL_SIZE / 2 - 5);

        shapeRenderer.end();
    }

    @Override
    public void dispose() {
        shapeRenderer.dispose();
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("LibGDX + JFrame + Grid + Hint");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(800, 600);

            // The canvas hosts the libGDX loop inside a Swing frame created on the event thread.
            LwjglAWTCanvas canvas = new LwjglAWTCanvas(new GridCircleApp2());
            frame.add(canvas.getCanvas());

            frame.setVisible(true);
        });
    }
}
