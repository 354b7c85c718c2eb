/*
 * Embeds a LibGDX scene in an AWT Canvas inside a Swing frame and shows two draggable circles,
 * three RectActors on a scene2d Stage, and a millimetre grid with metre labels, all in one
 * camera's world units. Input goes through a multiplexer: the Stage first, then a handler for
 * left-drag of circles, right-drag panning and scroll zoom around the cursor, with positions
 * snapped to 10 units. Zoom and camera position are copied into static fields on each change, and
 * resize() writes them back onto the camera. render() draws the circles, grid, labels,
 * screen-space text and then the Stage, so actors end up on top.
 */
package test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.awt.Canvas;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class LibGdGridZoomDragRectangles extends ApplicationAdapter {




    /**
     * Static state shared with main(): lastcanvass ensures only one Canvas and one
     * LwjglApplication are created, and componentResized records the frame size in lastwidth and
     * lasthight.
     */
    static Canvas lastcanvass=null;
    static int lastwidth;
    static int lasthight;
    /**
     * Written by scroll zoom and right-drag panning, and applied to the camera again in resize().
     */
    static float lastzoom = 1f;
    static Vector3 lastcameraposition=new Vector3();


    private ShapeRenderer shapeRenderer;
    private OrthographicCamera camera;
    /**
     * Scratch vectors reused by input handlers and rendering to avoid allocation; each use
     * overwrites them, so no value survives between calls.
     */
    private final Vector3 tmp = new Vector3();
    private final Vector3 tmp2 = new Vector3();

    /**
     * Circle centres and radii in world units; circle 1 starts at the world origin.
     */
    private float circle1X = 0, circle1Y = 0, radius1 = 100;
    private float circle2X = 500, circle2Y = 300, radius2 = 70;

    private boolean draggingCircle = false;
    /**
     * 1 or 2 while a circle is being dragged, -1 otherwise; the drag offset keeps the grabbed
     * point under the cursor so the circle does not jump its centre to it.
     */
    private int selectedCircle = -1;
    private float dragOffsetX = 0, dragOffsetY = 0;

    private boolean panning = false;
    /**
     * Screen position of the previous pan event, in pixels with y growing downward.
     */
    private int lastPanX, lastPanY;
    private float panRestX, panRestY; // what the snapped pan has not moved yet

    /**
     * Spacings for the metre, decimetre and centimetre grid lines when a world unit is a
     * millimetre; snap() rounds to gridSize1cm.
     */
    private float gridSize1m = 1000;
    private float gridSize = 100;
    private float gridSize1cm = 10; // Grid size in world units (mm)


    /**
     * When false, snap() returns its input unchanged, for circle drags, panning and the cursor
     * readout alike.
     */
    private boolean snapEnabled = true;
    /**
     * Set only by create() once the camera and viewport exist; resize() updates viewport sizes
     * only after that.
     */
    private boolean  cameraInitialized = false;

    private SpriteBatch batch;
    private BitmapFont font;
    private SpriteBatch batch2;
    private Stage stage;
    ScreenViewport screenviewport;

    public LibGdGridZoomDragRectangles(){ }

    @Override
    public void resize(int width, int height) {
        // Restore the last zoom and camera position when resizing
        if (cameraInitialized)
        {
            // The overridden update() below never calls apply(), so the camera's viewport size is
            // not changed by it and is set by hand on the next two lines.
            screenviewport.update(width, height);
            camera.viewportWidth = width;
            camera.viewportHeight = height;
        camera.update();
        }
        // Zoom and position are re-applied on every resize, including one before create() has set
        // cameraInitialized. Only the viewport size is skipped until then. camera.update()
        // is not called after this, so the change takes effect at the next render.
        camera.zoom = lastzoom;
        camera.position.set(lastcameraposition);

    }


    private Texture rectTexture;
    private Texture hauttexture;

    @Override
    public void create() {
        shapeRenderer = new ShapeRenderer();

        rectTexture = new Texture("pictures/rect.png");

        hauttexture= new Texture("pictures2d/haut.png");

        if (camera==null) {
            // setToOrtho(false) makes y point up and centres the camera on half the window, so at
            // zoom 1 world (0,0) is the lower-left corner of the window.
            camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            camera.setToOrtho(false);
            camera.update();

           // Keeps one world unit per screen pixel at zoom 1 and leaves camera position and zoom
           // untouched, so panning and zooming are not undone on resize.
           screenviewport = new ScreenViewport(camera) {
                @Override
                public void update(int screenWidth, int screenHeight, boolean centerCamera) {
                    // Set viewport bounds to start at (0, 0)
                    setScreenBounds(0, 0, screenWidth, screenHeight);

                    // Resize world to match screen
                    setWorldSize(screenWidth*1, screenHeight*1);
                }
            };


            screenviewport.update(Gdx.graphics.getWidth() , Gdx.graphics.getHeight() );
            cameraInitialized = true;
        }



        if (stage == null)
        {
        // mouseMoved returns true, so mouse-move events stop at the Stage and never reach the next
        // processor.
        stage = new Stage(screenviewport)
        {
            @Override
            public boolean mouseMoved(int screenX, int screenY) {
                return true;
            }
        };

        }
        batch = new SpriteBatch();
        font = new BitmapFont();
        batch2 = new SpriteBatch();

        // Create rectangles

        RectActor rect = new RectActor(500, 650, Color.BLUE, shapeRenderer, camera,hauttexture);
        // Stage coordinates equal world coordinates here, because the Stage uses the same camera
        // through screenviewport.
        rect.setPosition(55,100 );
        stage.addActor(rect);

        RectActor rect2 = new RectActor(720, 450, Color.RED, shapeRenderer, camera,rectTexture);
        rect2.setPosition(300,200 );
        stage.addActor(rect2);

        RectActor rect3 = new RectActor(18, 620, Color.RED, shapeRenderer, camera,rectTexture);
        rect3.setPosition(80,90);
        stage.addActor(rect3);

        // The multiplexer stops at the first processor that returns true, so anything the Stage
        // handles never reaches the handler added next.
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(stage);

        // Set combined input processor
        multiplexer.addProcessor(new InputAdapter() {

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Returning false when an actor was hit leaves the event unhandled and selects no
                // circle.
                if (button == Input.Buttons.LEFT) {
                    // Stage is first in the multiplexer, so it sees the click before this handler;
                    // the hit test here is against the same actors, in stage coordinates.
                    Vector2 stageCoords = stage.screenToStageCoordinates(new Vector2(screenX, screenY));
                    Actor hitActor = stage.hit(stageCoords.x, stageCoords.y, true);
                    if (hitActor != null) {
                        // The click hit an actor, stop here
                        return false;
                    }

                    // Check the circles
                    tmp.set(screenX, screenY, 0);
                    // unproject maps screen pixels, y down, to world coordinates using the
                    // camera's current position and zoom.
                    camera.unproject(tmp);
                    float worldX = tmp.x;
                    float worldY = tmp.y;

                    // Circle 1 is tested first, so where the circles overlap, circle 1 is picked.
                    if (isInsideCircle(worldX, worldY, circle1X, circle1Y, radius1)) {
                        selectedCircle = 1;
                        draggingCircle = true;
                        // Example: a click at world (30, 40) on circle 1 at (0, 0) stores offset
                        // (30, 40); dragging to (130, 40) then places the centre at snap(100) =
                        // 100.
                        dragOffsetX = worldX - circle1X;
                        dragOffsetY = worldY - circle1Y;
                        return true;
                    } else if (isInsideCircle(worldX, worldY, circle2X, circle2Y, radius2)) {
                        selectedCircle = 2;
                        draggingCircle = true;
                        dragOffsetX = worldX - circle2X;
                        dragOffsetY = worldY - circle2Y;
                        return true;
                    }
                } else if (button == Input.Buttons.RIGHT) {
                    // Right button starts a pan from this pixel; no hit test is done, so panning
                    // works over circles too.
                    panning = true;
                    lastPanX = screenX;
                    lastPanY = screenY;
                    return true;
                }

                return false;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                if (draggingCircle) {
                    tmp.set(screenX, screenY, 0);
                    camera.unproject(tmp);
                    float worldX = tmp.x;
                    float worldY = tmp.y;

                    // New centre is the cursor minus the grab offset, rounded to the 10-unit grid,
                    // so the circle moves in 10-unit steps.
                    if (selectedCircle == 1) {
                        circle1X = snap(worldX - dragOffsetX);
                        circle1Y = snap(worldY - dragOffsetY);
                    } else if (selectedCircle == 2) {
                        circle2X = snap(worldX - dragOffsetX);
                        circle2Y = snap(worldY - dragOffsetY);
                    }
                    return true;
                } else if (panning) {
                    // Pixel deltas are scaled by zoom into world units; x is subtracted and y
                    // added because screen y grows downward while world y grows upward, so the
                    // scene follows the cursor.
                    int dx = screenX - lastPanX;
                    int dy = screenY - lastPanY;

                    // Adding the unsnapped remainder lets slow drags add up. Example at zoom 0.5
                    // with dx = -3 per event: wanted x goes 1.5, 3, 4.5, 6; the first three snap
                    // to 0, the fourth snaps to 10 and leaves a remainder of -4.
                    float newX = camera.position.x + panRestX - dx * camera.zoom;
                    float newY = camera.position.y + panRestY + dy * camera.zoom;

                    camera.position.set(snap(newX), snap(newY), 0);
                    panRestX = newX - camera.position.x;
                    panRestY = newY - camera.position.y;
                    camera.update();
                    // A copy is stored so later changes to camera.position do not alter the value
                    // resize() restores.
                    lastcameraposition = camera.position.cpy();

                    lastPanX = screenX;
                    lastPanY = screenY;
                    return true;
                }

                return false;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                // Always returns true, so releases are consumed; left ends a circle drag, right
                // ends panning.
                if (button == Input.Buttons.LEFT) {
                    draggingCircle = false;
                    selectedCircle = -1;
                } else if (button == Input.Buttons.RIGHT) {
                    panning = false;
                }


                return true;
            }

            @Override
            public boolean scrolled(int amount) {
                // Positive amounts zoom out: zoom 1 becomes 1.1, showing 10 percent more world;
                // negative amounts divide by 1.1.
                float zoomFactor = 1.1f;

                // The cursor position is read from Gdx.input because this callback receives only
                // the scroll amount.
                int mx = Gdx.input.getX();
                int my = Gdx.input.getY();

                // Get world position before zoom
                tmp.set(mx, my, 0);
                camera.unproject(tmp);
                float beforeX = tmp.x;
                float beforeY = tmp.y;

                if (amount > 0) {
                    camera.zoom *= zoomFactor;
                } else if (amount < 0) {
                    camera.zoom /= zoomFactor;
                }

                // Clamped so repeated scrolling cannot shrink zoom toward zero or grow it without
                // bound.
                camera.zoom = MathUtils.clamp(camera.zoom, 0.005f, 200f);
                camera.update();
                lastzoom= camera.zoom;

                // Get world position after zoom
                tmp2.set(mx, my, 0);
                camera.unproject(tmp2);

                // Adjust camera position so that the point under mouse remains fixed
                camera.position.add(beforeX - tmp2.x, beforeY - tmp2.y, 0);
                camera.update();
                lastcameraposition = camera.position.cpy();

                return true;
            }


        });

        Gdx.input.setInputProcessor(multiplexer);
    }

    private boolean isInsideCircle(float px, float py, float cx, float cy, float r) {
        float dx = px - cx;
        float dy = py - cy;
        // Squared distances avoid a square root; a point exactly on the rim counts as inside.
        return dx * dx + dy * dy <= r * r;
    }

    private float snap(float value) {
        if (!snapEnabled) return value;
        // Example: 1234 becomes 123.4, rounds to 123, giving 1230; 1235 gives 1240, and -15 gives
        // -10 because Math.round rounds halves upward.
        return Math.round(value / gridSize1cm) * gridSize1cm;
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0.1f, 0.1f, 0.3f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Needed because resize() sets zoom and position without updating the camera matrices.
        camera.update();

        // Circles are drawn before the grid, so grid lines appear over them.
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(Color.RED);
        shapeRenderer.circle(circle1X, circle1Y, radius1);
        shapeRenderer.setColor(Color.GREEN);
        shapeRenderer.circle(circle2X, circle2Y, radius2);
        shapeRenderer.end();

        drawGrid();

        drawGridMapInfos();

        // This batch's projection is never set to the camera, so the text below is placed in
        // screen pixels from the lower-left corner.
        batch.begin();
        int mx = Gdx.input.getX() ;
        int my = Gdx.input.getY()  ;

        int modmy=Gdx.graphics.getHeight() - my;

        tmp.set(mx, my, 0);
        camera.unproject(tmp);
        // The world position under the cursor is shown snapped, with the same rounding used for
        // dragging.
        tmp.x = snap(tmp.x);
        tmp.y = snap(tmp.y);
        String coords = String.format("X: %.2f  Y: %.2f w:%d h:%d", tmp.x, tmp.y,Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
        font.draw(batch, coords, 10, 20);

        // Raw input coordinates, with y measured from the top of the window.
        String rawcoords = String.format("X: %d  Y: %d ", mx, my);
        font.draw(batch, rawcoords, 10, 50);
        batch.end();
        batch2.begin();
        // draw memory usage
        font.draw(batch2, getMemoryUsageString(), Gdx.graphics.getWidth() - 150, 20);
        batch2.end();

        stage.draw();

    }


    private static final Runtime runtime = Runtime.getRuntime();

    private String getMemoryUsageString() {
        // Used memory is total heap minus free heap, shown against the heap maximum, both in MB.
        long maxMemory = runtime.maxMemory();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        long usedMemory = totalMemory - freeMemory;

        float usedMB = usedMemory / (1024f * 1024f);
        float maxMB = maxMemory / (1024f * 1024f);

        return String.format("Mem: %.1f / %.0f MB", usedMB, maxMB);
    }


    private void drawGrid() {

        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

        // Visible world bounds: half the viewport, scaled by zoom, on each side of the camera
        // centre.
        float left = camera.position.x - camera.viewportWidth * camera.zoom / 2f;
        float right = camera.position.x + camera.viewportWidth * camera.zoom / 2f;
        float bottom = camera.position.y - camera.viewportHeight * camera.zoom / 2f;
        float top = camera.position.y + camera.viewportHeight * camera.zoom / 2f;

        // Only draw the fine grid when few meter lines are visible
        int xcount=(int) (right/gridSize1m);
        if (xcount<=2) {
            shapeRenderer.setColor(0.3f, 0.3f, 0.3f, 1f);
            // Every grid loop starts at world 0 and runs to the right and top edges, so lines
            // cover only the region with x and y at least 0; if right or top is negative, no lines
            // are drawn.
            for (float x = 0; x <= right; x += gridSize1cm) {
                shapeRenderer.line(x, 0, x, top);
            }
            for (float y = 0; y <= top; y += gridSize1cm) {
                shapeRenderer.line(0, y, right, y);
            }
        }
        shapeRenderer.setColor(0.3f, 0.8f, 0.3f, 1f);
        for (float x = 0; x <= right; x += gridSize) {
            shapeRenderer.line(x, 0, x, top );
        }
        for (float y = 0; y <= top; y += gridSize) {
            shapeRenderer.line(0, y, right, y);
        }
        shapeRenderer.setColor(0.9f, 0.1f, 0.1f, 1f);
        for (float x = 0; x <= right; x += gridSize1m) {
            shapeRenderer.line(x, 0, x, top);
            xcount++;
        }
        for (float y = 0; y <= top; y += gridSize1m) {
            shapeRenderer.line(0, y, right, y);
        }
        shapeRenderer.end();
    }

    /**
     * Projects world points to screen pixels so that labels keep a constant font size at any zoom,
     * drawn with the screen-space batch; the -20, -10, -40 and +10 offsets are world units, so the
     * label gap scales with zoom.
     */
    private void drawGridMapInfos()
    {
        batch.begin();
        float left = camera.position.x - camera.viewportWidth * camera.zoom / 2f;
        float right = camera.position.x + camera.viewportWidth * camera.zoom / 2f;
        float bottom = camera.position.y - camera.viewportHeight * camera.zoom / 2f;
        float top = camera.position.y + camera.viewportHeight * camera.zoom / 2f;


        shapeRenderer.setColor(0.9f, 0.1f, 0.1f, 1f);
        int repx=0;
        for (float x = 0; x <= right; x += gridSize1m) {
            // The first two x labels read "0 m" and "1 m"; later ones show only the number.
            String rep = repx <=1
                    ? String.format("%d m", repx)
                    : String.format("%d", repx);

            tmp.set(x-20, -10, 0);
            camera.project(tmp);
            font.draw(batch, rep, tmp.x, tmp.y);

            repx++;
        }
        int repy=0;
        for (float y = 0; y <= top; y += gridSize1m) {
            // repx now holds the number of metre labels on the x axis, so y labels are left empty
            // until the right edge reaches 1000.
            String rep = repx >1
                    ? String.format("%d", repy)
                    : "";


            tmp.set(-40, y+10, 0);
            camera.project(tmp);
            font.draw(batch, rep, tmp.x, tmp.y);

            repy++;
        }
        batch.end();
    }



    @Override
    public void dispose() {
        shapeRenderer.dispose();
        batch.dispose();
        batch2.dispose();
        font.dispose();
        stage.dispose();
        rectTexture.dispose();
        hauttexture.dispose();
    }


    /**
     * The frame is built on the Swing event thread; the LibGDX application is started from the
     * first resize event, with the canvas set to the frame's size.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
        JFrame frame = new JFrame("LibGDX + JFrame Drag + Zoom + Pan + Snap Grid");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(800, 600);

        frame.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {

                int w = e.getComponent().getWidth();
                int h = e.getComponent().getHeight();
                System.out.println("Resized to: " + w + " x " + h);
                lastwidth = w;
                lasthight = h;
                // Create the rendering canvas once the frame has a size
                if (lastcanvass == null)
                {
                    Canvas canvas = new Canvas();
                    canvas.setSize(w, h);
                    frame.add(canvas);
                    lastcanvass = canvas;
                    LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
                    // Passing the Canvas makes the LWJGL backend render into it inside the frame
                    // rather than into a window of its own.
                    new LwjglApplication(new LibGdGridZoomDragRectangles(), config, canvas);
                }
            }
        });
        frame.setVisible(true);
        });

    }
}
