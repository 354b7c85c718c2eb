/*
 * Draws a 10 by 10 grid with two circles and lets the user click a circle to select it, then move
 * that circle with the arrow keys. Circle positions are stored in grid cells, possibly fractional.
 * They are turned into drawing coordinates by adding half a cell and scaling by CELL_SIZE, both
 * for hit-testing in isPointInCircle and for drawing in drawCircle. Each frame, render runs
 * handleInput before draw, so a move made this frame shows at once. selectedCircle is the only
 * state linking input to the white highlight ring.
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

public class GridCircleApp  extends ApplicationAdapter {
    private static final int GRID_WIDTH = 10;
    private static final int GRID_HEIGHT = 10;
    private static final float CELL_SIZE = 50f; // kích thước ô lưới khi vẽ
    private static final float CIRCLE_RADIUS = 20f; // bán kính hình tròn khi vẽ
    /**
     * At 22.5 against 20, the white disc drawn first shows as a 2.5 unit ring around the coloured
     * one.
     */
    private static final float HIGHLIGHT_RADIUS = CIRCLE_RADIUS * 1.125f; // bán kính vòng sáng (lớn hơn 12.5%)

    private ShapeRenderer shapeRenderer;

    // Trạng thái hình tròn và vị trí lưới
    private Vector2 circle1;
    private Vector2 circle2;
    private int selectedCircle = 0; // 0: không chọn, 1: circle1, 2: circle2

    @Override
    public void create() {
        shapeRenderer = new ShapeRenderer();
        circle1 = new Vector2(2, 2); // tọa độ lưới
        circle2 = new Vector2(7, 7);
    }

    @Override
    public void render() {
        handleInput();
        draw();
    }

    private void handleInput() {
        // 1. Chọn circle khi click
        if (Gdx.input.justTouched()) {
            Vector2 touchPos = screenToWorld(Gdx.input.getX(), Gdx.input.getY());

            // circle1 is tested first, so it wins where the two overlap; a click on empty space
            // keeps the previous selection.
            if (isPointInCircle(touchPos, circle1)) {
                selectedCircle = 1;
            } else if (isPointInCircle(touchPos, circle2)) {
                selectedCircle = 2;
            }
        }

        // 2. Move circle đã chọn bằng phím
        if (selectedCircle != 0) {
            Vector2 target = (selectedCircle == 1) ? circle1 : circle2;
            float speed = 5f; // số ô / giây

            // Movement is scaled by frame time: at 60 frames per second, a delta of about 0.0167
            // moves the circle about 0.083 of a cell per frame.
            if (Gdx.input.isKeyPressed(Input.Keys.UP)) target.y += speed * Gdx.graphics.getDeltaTime();
            if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) target.y -= speed * Gdx.graphics.getDeltaTime();
            if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) target.x -= speed * Gdx.graphics.getDeltaTime();
            if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) target.x += speed * Gdx.graphics.getDeltaTime();

            // Giới hạn trong lưới
            target.x = Math.max(0, Math.min(GRID_WIDTH - 1, target.x));
            // Clamping after all four keys keeps the centre within cells 0 to 9, so the circle
            // stays on the drawn grid; positions stay fractional and are not snapped to cells.
            target.y = Math.max(0, Math.min(GRID_HEIGHT - 1, target.y));
        }
    }

    // Chuyển tọa độ màn hình sang tọa độ vẽ
    private Vector2 screenToWorld(float screenX, float screenY) {
        // Treats drawing units as window pixels with the origin at the bottom left, so only y
        // needs flipping, because input counts from the top.
        float worldX = screenX;
        float worldY = Gdx.graphics.getHeight() - screenY; // đảo trục y
        return new Vector2(worldX, worldY);
    }

    // Kiểm tra click chuột có trong hình tròn không
    private boolean isPointInCircle(Vector2 point, Vector2 circleCenter) {
        // Cell (2,2) maps to centre (125,125), so a click at (140,125) is 15 away and falls inside
        // the 20 radius.
        float worldX = (circleCenter.x + 0.5f) * CELL_SIZE;
        float worldY = (circleCenter.y + 0.5f) * CELL_SIZE;
        float distance = point.dst(worldX, worldY);
        return distance <= CIRCLE_RADIUS;
    }

    private void draw() {
        Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        // Vẽ lưới
        shapeRenderer.setColor(Color.LIGHT_GRAY);
        // Eleven lines per axis bound ten cells, spanning 0 to 500 units, which is smaller than
        // the 800 by 600 frame.
        for (int x = 0; x <= GRID_WIDTH; x++) shapeRenderer.rectLine(x * CELL_SIZE, 0, x * CELL_SIZE, GRID_HEIGHT * CELL_SIZE, 1);
        for (int y = 0; y <= GRID_HEIGHT; y++) shapeRenderer.rectLine(0, y * CELL_SIZE, GRID_WIDTH * CELL_SIZE, y * CELL_SIZE, 1);

        // Vẽ hình tròn & highlight
        drawCircle(circle1, Color.BLUE, selectedCircle == 1);
        drawCircle(circle2, Color.RED, selectedCircle == 2);

        shapeRenderer.end();
    }

    private void drawCircle(Vector2 position, Color baseColor, boolean isSelected) {
        float worldX = (position.x + 0.5f) * CELL_SIZE;
        float worldY = (position.y + 0.5f) * CELL_SIZE;

        if (isSelected) {
            shapeRenderer.setColor(Color.WHITE);
            // Drawn before the base circle so that the base circle covers its middle.
            shapeRenderer.circle(worldX, worldY, HIGHLIGHT_RADIUS);
        }

        shapeRenderer.setColor(baseColor);
        shapeRenderer.circle(worldX, worldY, CIRCLE_RADIUS);
    }

    @Override
    public void dispose() {
        shapeRenderer.dispose();
    }

    public static void main(String[] args) {
        // The frame, and the canvas that hosts the libGDX loop, are created on the Swing event
        // thread.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("LibGDX + JFrame + Grid + Hint");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(800, 600);

            LwjglAWTCanvas canvas = new LwjglAWTCanvas(new GridCircleApp());
            frame.add(canvas.getCanvas());

            frame.setVisible(true);
        });
    }
}
