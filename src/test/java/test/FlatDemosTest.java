/*
 * Drives the 2D demos through synthetic pointer, wheel and key input, each loaded by class name
 * from the test package and installed in the shared application, then checks their fields, cameras
 * and frame-buffer pixels. Helpers turn world points into y-down pointer pixels through the demo's
 * camera, snap expected values to a grid, read a pixel colour after one more render, and hold keys
 * over a run of frames. Parameterized tests run the same drag, pan and zoom checks over demos
 * listed by name, with the grid size each one snaps to.
 */
package test;

import static harness.GdxHarness.drag;
import static harness.GdxHarness.field;
import static harness.GdxHarness.onRender;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ScreenUtils;

import harness.GdxHarness;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** The 2D demos, each run in the shared application and driven through its own InputProcessor. */
class FlatDemosTest {

    @BeforeEach
    void resetSavedViews() {
        // These saved views are static, so they outlive each demo instance; putting them back to
        // zoom 1 at the origin before every test keeps a view left by one test from changing where
        // the next one's points land on screen.
        LibGdGridZoomOKI.lastzoom = 1f;
        LibGdGridZoomOKI.lastcameraposition = new Vector3();
        LibGdGridZoomDragRectangles.lastzoom = 1f;
        LibGdGridZoomDragRectangles.lastcameraposition = new Vector3();
    }

    static ApplicationListener start(String name) throws Exception {
        // A no-argument constructor is required, and an unknown name fails the test with the
        // reflection exception rather than skipping it.
        ApplicationListener demo = (ApplicationListener) Class.forName("test." + name).getDeclaredConstructor().newInstance();
        GdxHarness.install(demo);
        return demo;
    }

    /** Screen pixel (y down) of a world point: through the demo's camera, or the window itself. */
    static int[] screen(Object demo, float x, float y) {
        return onRender(() -> {
            Vector3 v = new Vector3(x, y, 0);
            // A demo without a camera field makes field throw IllegalArgumentException, and the
            // point is then taken as window pixels unchanged.
            try {
                ((OrthographicCamera) field(demo, "camera")).project(v);
            } catch (IllegalArgumentException noCamera) {
                // drawn in window pixels
            }
            // project gives y-up window coordinates, while pointer events count y down from the
            // top, hence the flip against the window height.
            return new int[] {Math.round(v.x), Math.round(Gdx.graphics.getHeight() - v.y)};
        });
    }

    static float snap(float v, int grid) {
        // Grid 0 means no snapping; otherwise, for example, 133 on grid 20 gives round(6.65) = 7,
        // so 140.
        return grid == 0 ? v : Math.round(v / grid) * grid;
    }

    @ParameterizedTest
    @CsvSource({"LibGdxJFrameDragExample,0", "LibGdxJFrameZoomDragExample,0", "LibGdxJFramePanZoomExample,0",
            "LibGdxJFrameSnapGridExample,20", "LibGdxJFrameSnapGridHint,20", "LibGdxJFrameSnapGridHint2,20",
            "LibGdxGridDemo4,20", "LibGdGridZoomOKI,20"})
    void aCircleDraggedFromItsCentreFollowsThePointerOntoTheGrid(String name, int grid) throws Exception {
        ApplicationListener demo = start(name);
        float x = field(demo, "circle1X"), y = field(demo, "circle1Y");
        int[] p = screen(demo, x, y);
        // Moving 27 px up on screen is +27 in y-up world units; equal pixel and world deltas hold
        // only at zoom 1, which resetSavedViews restores for the two demos that keep their view.
        drag(Buttons.LEFT, p[0], p[1], p[0] + 33, p[1] - 27, 3);
        assertEquals(snap(x + 33, grid), (float) field(demo, "circle1X"), 0.01f);
        assertEquals(snap(y + 27, grid), (float) field(demo, "circle1Y"), 0.01f);
    }

    @ParameterizedTest
    @ValueSource(strings = {"LibGdxJFramePanZoomExample", "LibGdxJFrameSnapGridExample", "LibGdxJFrameSnapGridHint",
            "LibGdxJFrameSnapGridHint2", "LibGdxGridDemo4", "LibGdGridZoomOKI", "LibGdGridZoomDragRectangles"})
    void aRightDragPansTheSceneWithThePointer(String name) throws Exception {
        ApplicationListener demo = start(name);
        OrthographicCamera camera = field(demo, "camera");
        Vector3 before = camera.position.cpy();
        // The pointer goes 60 px left and 40 px down on screen, and the camera is expected 60
        // right and 40 up, the opposite of the pointer, so the scene follows it.
        drag(Buttons.RIGHT, 400, 300, 340, 340, 30); // steps of 1 to 2 px, each under half a grid cell
        assertEquals(before.x + 60, camera.position.x, 0.01f);
        assertEquals(before.y + 40, camera.position.y, 0.01f);
    }

    @ParameterizedTest
    @ValueSource(strings = {"LibGdxJFrameZoomDragExample", "LibGdxJFramePanZoomExample", "LibGdxJFrameSnapGridExample",
            "LibGdxJFrameSnapGridHint", "LibGdxJFrameSnapGridHint2", "LibGdxGridDemo4", "LibGdGridZoomOKI",
            "LibGdGridZoomDragRectangles"})
    void theWheelZoomsAboutThePointer(String name) throws Exception {
        ApplicationListener demo = start(name);
        OrthographicCamera camera = field(demo, "camera");
        // The world point under the pointer is taken before the wheel notch and compared after it;
        // zooming about the pointer keeps that point fixed while zoom goes from 1 to 1.1.
        Vector3 under = onRender(() -> camera.unproject(new Vector3(300, 200, 0)));
        GdxHarness.scrolled(300, 200, 1);
        assertEquals(1.1f, camera.zoom, 0.001f);
        Vector3 after = onRender(() -> camera.unproject(new Vector3(300, 200, 0)));
        assertEquals(under.x, after.x, 0.05f);
        assertEquals(under.y, after.y, 0.05f);
    }

    @Test
    void theRectanglesOfLibGdGridZoomOKIShowInTheColoursTheyWereGiven() throws Exception {
        ApplicationListener demo = start("LibGdGridZoomOKI");
        assertEquals(Color.BLUE, colourAt(demo, 150, 175));
        assertEquals(Color.RED, colourAt(demo, 350, 250));
    }

    /** The colour of the window pixel x, y (y up), read right after one more render. */
    static Color colourAt(ApplicationListener demo, int x, int y) {
        return onRender(() -> {
            // Rendering once more inside the render call makes the frame buffer hold a full frame
            // when it is read.
            demo.render();
            byte[] c = ScreenUtils.getFrameBufferPixels(x, y, 1, 1, false);
            // Java bytes are signed, so & 255 brings each channel back to 0 to 255; alpha is fixed
            // at 1 so the comparison depends on red, green and blue only.
            return new Color((c[0] & 255) / 255f, (c[1] & 255) / 255f, (c[2] & 255) / 255f, 1);
        });
    }

    @Test
    void aTexturedRectangleFollowsTheDrag() throws Exception {
        ApplicationListener demo = start("LibGdGridZoomDragRectangles");
        // The second actor on the stage is the rectangle, and the world point 350, 250 is taken to
        // lie on it.
        Actor rect2 = ((Stage) field(demo, "stage")).getActors().get(1);
        int[] p = screen(demo, 350, 250);
        drag(Buttons.LEFT, p[0], p[1], p[0] - 50, p[1] + 50, 2);
        assertEquals(250, rect2.getX(), 0.01f);
        assertEquals(150, rect2.getY(), 0.01f);
    }

    @Test
    void aPressOnACircleBesideARectangleOfLibGdGridZoomDragRectanglesDragsTheCircle() throws Exception {
        ApplicationListener demo = start("LibGdGridZoomDragRectangles");
        int[] p = screen(demo, 70, 40); // on circle 1, under the blue rectangle's bottom left (55, 100)
        drag(Buttons.LEFT, p[0], p[1], p[0] + 100, p[1], 2);
        // The circle's expected coordinates show that the circle, not the overlapping rectangle,
        // took the drag.
        assertEquals(100f, (float) field(demo, "circle1X"), 0.01f);
        assertEquals(0f, (float) field(demo, "circle1Y"), 0.01f);
    }

    @Test
    void aResizedLibGdGridZoomDragRectanglesViewTakesTheNewSize() throws Exception {
        ApplicationListener demo = start("LibGdGridZoomDragRectangles");
        OrthographicCamera camera = field(demo, "camera");
        float[] size = onRender(() -> {
            // The size is read between the two resizes, and the window size is restored before
            // leaving so later frames draw at full size.
            demo.resize(400, 300);
            float[] seen = {camera.viewportWidth, ((Stage) field(demo, "stage")).getViewport().getScreenHeight()};
            demo.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            return seen;
        });
        assertEquals(400, size[0]);
        assertEquals(300, size[1]);
    }

    @Test
    void theCircleFollowsTheMouse() throws Exception {
        ApplicationListener demo = start("LibGdxJFrameMouseExample");
        GdxHarness.mouseMoved(123, 456);
        assertEquals(123f, (float) field(demo, "circleX"));
        // The pointer's y counts down from the top, and the circle's y is expected counted up from
        // the bottom.
        assertEquals(Gdx.graphics.getHeight() - 456f, (float) field(demo, "circleY"));
    }

    @Test
    void theArrowsMoveTheClickedCircleOfGridCircleApp() throws Exception {
        ApplicationListener demo = start("GridCircleApp");
        GdxHarness.click(375, Gdx.graphics.getHeight() - 375);
        holdFor(Keys.LEFT);
        Vector2 one = field(demo, "circle1"), two = field(demo, "circle2");
        // Circle 1 staying at 2, 2 while circle 2's x drops below 7 shows the click selected
        // circle 2 and the left arrow moved only it.
        assertEquals(new Vector2(2, 2), one);
        assertTrue(two.x < 7 && two.y == 7, "circle 2 at " + two);
    }

    @Test
    void wasdAndTheArrowsMoveTheTwoCirclesOfGridCircleApp2() throws Exception {
        ApplicationListener demo = start("GridCircleApp2");
        holdFor(Keys.W, Keys.RIGHT);
        Vector2 one = field(demo, "circle1"), two = field(demo, "circle2");
        // W and the right arrow, held together, each move only their own circle: circle 1 up,
        // circle 2 to the right.
        assertTrue(one.x == 2 && one.y > 2, "circle 1 at " + one);
        assertTrue(two.x > 7 && two.y == 7, "circle 2 at " + two);
    }

    static void holdFor(int... keys) {
        // The keys stay held for ten frames so the demo, which reacts while they are down, has
        // time to move; one more frame after the release lets it see the keys up.
        GdxHarness.input().hold(keys);
        GdxHarness.frames(10);
        GdxHarness.input().release(keys);
        GdxHarness.frames(1);
    }
}
