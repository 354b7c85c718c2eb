/*
 * Drives the 3D demos through synthetic clicks, drags, wheel and key input, each constructed
 * directly and installed in the shared application, then checks materials, transforms, world-space
 * bounding boxes, fields and frame-buffer pixels. clickAt projects a world point through a demo's
 * camera and flips y for the pointer; colourAt renders once more and reads the pixel where the
 * point shows; bounds gives an instance's box in world space. Anything that touches the camera,
 * the models or the frame buffer runs inside onRender.
 */
package test;

import static harness.GdxHarness.click;
import static harness.GdxHarness.drag;
import static harness.GdxHarness.field;
import static harness.GdxHarness.key;
import static harness.GdxHarness.onRender;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.ScreenUtils;

import harness.GdxHarness;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The 3D demos, each run in the shared application and driven through its input. */
class SceneDemosTest {

    /** Clicks where the world point shows through the camera. */
    static void clickAt(Camera camera, float x, float y, float z) {
        int[] p = onRender(() -> {
            // project yields window coordinates with y up, flipped below because clicks count y
            // down from the top.
            Vector3 v = camera.project(new Vector3(x, y, z));
            return new int[] {Math.round(v.x), Math.round(Gdx.graphics.getHeight() - v.y)};
        });
        click(p[0], p[1]);
    }

    /** The colour the demo draws where the world point shows, read right after one more render. */
    static Color colourAt(SnapGridExtrudeDemo demo, Camera camera, float x, float y, float z) {
        return onRender(() -> {
            Vector3 v = camera.project(new Vector3(x, y, z));
            demo.render();
            // Frame-buffer reads count y up from the bottom, like project, so no flip is needed
            // here.
            byte[] p = ScreenUtils.getFrameBufferPixels(Math.round(v.x), Math.round(v.y), 1, 1, false);
            return new Color((p[0] & 255) / 255f, (p[1] & 255) / 255f, (p[2] & 255) / 255f, 1);
        });
    }

    static BoundingBox bounds(ModelInstance instance) {
        // calculateBoundingBox gives the box in model space; multiplying by the transform places
        // it in world space.
        return onRender(() -> instance.calculateBoundingBox(new BoundingBox()).mul(instance.transform));
    }

    @Test
    void aClickOnFaceZeroTintsTheCubeRedAndOnAnotherFaceGrey() {
        CubeFaceSelectionDemo demo = new CubeFaceSelectionDemo();
        GdxHarness.install(demo);
        Camera cam = field(demo, "cam");
        ModelInstance cube = field(demo, "cubeInstance");
        // This point lies on the z = -1 plane of the cube and the next on the y = 1 plane; the
        // test name calls the first face zero.
        clickAt(cam, 0.5f, -0.2f, -1);
        assertEquals(Color.RED, ((ColorAttribute) cube.materials.get(0).get(ColorAttribute.Diffuse)).color);
        clickAt(cam, 0.2f, 1, 0.5f);
        assertEquals(Color.GRAY, ((ColorAttribute) cube.materials.get(0).get(ColorAttribute.Diffuse)).color);
    }

    @Test
    void theCubeOfMy3DGameSpins() {
        My3DGame demo = new My3DGame();
        GdxHarness.install(demo);
        ModelInstance cube = field(demo, "instance");
        // The matrix values are cloned because transform.val is the live array, which would
        // otherwise change along with the cube.
        float[] before = onRender(() -> cube.transform.val.clone());
        GdxHarness.frames(5);
        assertFalse(Arrays.equals(before, onRender(() -> cube.transform.val.clone())));
    }

    @Test
    void aLeftDragInMyCADAppDrawsASnappedBoxThatTheNextDragExtrudes() {
        MyCADApp demo = new MyCADApp();
        GdxHarness.install(demo);
        drag(Buttons.LEFT, 300, 300, 460, 300, 3);
        List<ModelInstance> solids = field(demo, "solids");
        assertEquals(1, solids.size());
        BoundingBox box = bounds(solids.get(0));
        // A footprint at least 1 wide and deep, with whole sizes, shows the 160 px drag was
        // snapped to whole units.
        assertTrue(box.getWidth() >= 1 && box.getWidth() % 1 < 1e-3 && box.getDepth() >= 1 && box.getDepth() % 1 < 1e-3, "footprint " + box);
        assertEquals(0.1f, box.getHeight(), 1e-3f);
        Camera cam = field(demo, "cam");
        Vector3 centre = onRender(() -> cam.project(box.getCenter(new Vector3())));
        // The box centre must show within 40 px of the drag's midpoint, 380, 300.
        assertEquals(380, centre.x, 40, "the box lies under the drag");
        assertEquals(300, Gdx.graphics.getHeight() - centre.y, 40, "the box lies under the drag");
        // A 40 px upward drag raises the box from 0.1 to 2.1, so 2 units for those 40 px, with the
        // base kept on the ground.
        drag(Buttons.LEFT, 460, 300, 460, 260, 2);
        assertEquals(2.1f, bounds(solids.get(0)).getHeight(), 0.01f);
        assertEquals(0, bounds(solids.get(0)).min.y, 1e-3f, "the base stays on the ground");
        key(Keys.E);
        // With E held during the next 40 px drag, the height goes from 2.1 to 4.1, added to what
        // was reached rather than starting again.
        GdxHarness.keyDown(Keys.E);
        drag(Buttons.LEFT, 460, 260, 460, 220, 2);
        GdxHarness.keyUp(Keys.E);
        assertEquals(4.1f, bounds(solids.get(0)).getHeight(), 0.01f, "E extrudes again from the height reached");
    }

    @Test
    void myCADAppPansOnARightDragOrbitsOnAMiddleDragAndZoomsOnTheWheel() {
        MyCADApp demo = new MyCADApp();
        GdxHarness.install(demo);
        Camera cam = field(demo, "cam");
        Vector3 at = cam.position.cpy();
        drag(Buttons.RIGHT, 400, 300, 440, 300, 1);
        assertNotEquals(at, cam.position);
        float yaw = field(demo, "yaw");
        drag(Buttons.MIDDLE, 400, 300, 440, 300, 1);
        // A 40 px middle drag turns yaw by -20, half a degree per pixel.
        assertEquals(yaw - 20, (float) field(demo, "yaw"), 1e-3f);
        GdxHarness.scrolled(400, 300, 1);
        assertEquals(22f, (float) field(demo, "cameraDistance"), 1e-3f);
    }

    @Test
    void snapGridDemoKeepsTheRectangleOfTwoSnappedClicksOnEnterAndClearsOnSpace() {
        SnapGridDemo demo = new SnapGridDemo();
        GdxHarness.install(demo);
        Camera camera = field(demo, "camera");
        // The clicks at 2.2, 2.9 and -1.8, 0.1 are expected at 2, 3 and -2, 0, each coordinate
        // rounded to the nearest whole unit.
        clickAt(camera, 2.2f, 0, 2.9f);
        clickAt(camera, -1.8f, 0, 0.1f);
        assertEquals(new Vector3(2, 0, 3), field(demo, "firstPoint"));
        assertEquals(new Vector3(-2, 0, 0), field(demo, "secondPoint"));
        key(Keys.ENTER);
        assertEquals(1, ((List<?>) field(demo, "rectangles")).size());
        assertNull(field(demo, "firstPoint"));
        key(Keys.SPACE);
        assertTrue(((List<?>) field(demo, "rectangles")).isEmpty());
    }

    @Test
    void snapGridDemoV0ShowsTheRectangleOfTwoSnappedClicksUntilSpace() {
        SnapGridDemoV0 demo = new SnapGridDemoV0();
        GdxHarness.install(demo);
        Camera camera = field(demo, "camera");
        clickAt(camera, 2.2f, 0, 2.9f);
        clickAt(camera, -1.8f, 0, 0.1f);
        assertEquals(new Vector3(2, 0, 3), field(demo, "firstPoint"));
        assertEquals(new Vector3(-2, 0, 0), field(demo, "secondPoint"));
        key(Keys.SPACE);
        assertNull(field(demo, "firstPoint"));
        assertNull(field(demo, "secondPoint"));
    }

    @Test
    void snapGridExtrudeDemoRaisesTheLastRectangleWithTheMouseAfterEAndKeepsItOnEnter() {
        SnapGridExtrudeDemo demo = new SnapGridExtrudeDemo();
        GdxHarness.install(demo);
        Camera camera = field(demo, "camera");
        clickAt(camera, 1, 0, 1);
        clickAt(camera, -2, 0, -1);
        Color preview = colourAt(demo, camera, -0.5f, 0, 0.5f);
        // A green channel near half, with red and blue low, is what the translucent green preview
        // shows over the dark background.
        assertTrue(preview.g > 0.4f && preview.g < 0.6f && preview.r < 0.3f && preview.b < 0.3f, "translucent green preview, not " + preview);
        key(Keys.ENTER);
        key(Keys.E);
        // The pointer's current position is read so the move below goes exactly 40 px up from it.
        int[] at = {GdxHarness.input().getX(), GdxHarness.input().getY()};
        GdxHarness.mouseMoved(at[0], at[1] - 40);
        key(Keys.ENTER);
        List<ModelInstance> instances = field(demo, "instances");
        assertEquals(1, instances.size());
        BoundingBox box = bounds(instances.get(0));
        // The clicks at x 1 and -2 give width 3; the 40 px mouse rise after E gives height 2.1.
        assertEquals(3, box.getWidth(), 1e-3f);
        assertEquals(2.1f, box.getHeight(), 1e-3f);
        key(Keys.E);
        key(Keys.ENTER);
        // Centre x -0.5 is halfway between 1 and -2; a second E and Enter keep a single instance
        // there, so the box is extruded in place, not copied or moved.
        assertEquals(-0.5f, bounds(instances.get(0)).getCenterX(), 1e-3f, "extruded again in place");
    }

    @Test
    void snapGridExtrudeDemoV1TurnsTheLastRectangleIntoABoxOnE() {
        SnapGridExtrudeDemoV1 demo = new SnapGridExtrudeDemoV1();
        GdxHarness.install(demo);
        Camera camera = field(demo, "camera");
        clickAt(camera, 1, 0, 1);
        clickAt(camera, -2, 0, -1);
        key(Keys.ENTER);
        key(Keys.E);
        List<ModelInstance> instances = field(demo, "instances");
        assertEquals(1, instances.size());
        assertEquals(2f, bounds(instances.get(0)).getHeight(), 1e-3f);
        key(Keys.E);
        assertEquals(-0.5f, bounds(instances.get(0)).getCenterX(), 1e-3f, "extruded again in place");
    }
}
