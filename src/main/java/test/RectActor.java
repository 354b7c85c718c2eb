/*
 * A scene2d actor that draws itself as a filled rectangle in its color, with an optional texture
 * stretched over it and then an outline, and that the left mouse button can drag around. Every
 * constructor ends in the TextureRegion one, which sets the actor's size, makes it touchable and
 * attaches its listeners. Drawing ends the stage's Batch, draws with the shared ShapeRenderer
 * using the camera's combined matrix, and restarts the Batch before returning. A left press also
 * takes keyboard focus, so pressing S afterwards moves the actor to (1000, 1000).
 */
package test;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;

class RectActor extends Actor {
    private float width;
    private float height;
    private Color color;
    private ShapeRenderer shapeRenderer;
    private OrthographicCamera camera; // supplies the projection matrix for the shape renderer

    private TextureRegion textureRegion;
    /**
     * Becomes true only when the main constructor receives a non-null region.
     */
    private boolean hasTexture = false;

    public RectActor(float width, float height, Color color, ShapeRenderer shapeRenderer, OrthographicCamera camera) {
        // The cast picks the TextureRegion constructor, and null there means the actor gets no
        // texture layer.
        this(width, height, color, shapeRenderer, camera, (TextureRegion)null);
    }

    public RectActor(float width, float height, Color color, ShapeRenderer shapeRenderer, OrthographicCamera camera, Texture texture) {
        // The region covers the whole texture.
        this(width, height, color, shapeRenderer, camera, new TextureRegion(texture));
    }

    public RectActor(float width, float height, Color color, ShapeRenderer shapeRenderer, OrthographicCamera camera, TextureRegion textureRegion) {
        this.width = width;
        this.height = height;
        this.color = color;
        this.shapeRenderer = shapeRenderer;
        this.camera = camera;

        if(textureRegion != null) {
            this.textureRegion = textureRegion;
            hasTexture = true;
        }

        // draw and hit read getWidth and getHeight from Actor, so setSize must match the given
        // size for either of them to work.
        setSize(width, height);
        setTouchable(Touchable.enabled);

        // Attached once, during construction.
        inputListner();
    }

    private void inputListner() {
        // Capture listener: left click takes keyboard focus, dragging moves the actor
        addCaptureListener(new InputListener() {
            // Where the pointer grabbed the actor, in actor-local coordinates, kept from touchDown
            // through the later drags.
            private float dragOffsetX, dragOffsetY;
            private float cumulx, cumuly;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only a left press returns true, which makes the stage send this touch's later
                // touchDragged events here; other buttons return false and get no drags.
                if(button == Input.Buttons.LEFT) {
                    dragOffsetX = x;
                    dragOffsetY = y;

                    cumulx = 0;
                    cumuly = 0;

                    // Needed for the keyDown listener below to receive key events.
                    getStage().setKeyboardFocus(RectActor.this);

                    return true;
                }
                return false;
            }

            @Override
            public void touchDragged (InputEvent event, float x, float y, int pointer) {
                Vector3 world = new Vector3(x, y, 0);
                cumulx = cumulx + world.x;
                cumuly = cumuly + world.y;
                // x and y are local to the actor, so subtracting the grab offset moves it by how
                // far the pointer left the grab point: grabbed at (10, 5), dragged to local (14,
                // 5), the actor moves 4 to the right and the pointer is again at local (10, 5).
                setPosition(getX() + world.x - dragOffsetX, getY() + world.y - dragOffsetY);
            }
        });

        addListener( new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Input.Keys.S) {
                    setPosition(1000, 1000);
                }
                // Returns true for every key, so each key event counts as handled.
                return true;
            }
        });

    }

    public RectActor(float x, float y, float width, float height, Color color, ShapeRenderer shapeRenderer, OrthographicCamera camera) {
        this(width, height, color, shapeRenderer, camera);
        // Set after the chained constructor, so the actor starts at (x, y) rather than at the
        // default origin.
        setPosition(x, y);
    }

    /**
     * ShapeRenderer and Batch must not be active at the same time, so the Batch is ended before
     * shapes are drawn, reopened only around the texture, and begun again at the end because the
     * stage keeps drawing with it.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {

        // Stop Batch and start ShapeRenderer
        batch.end();

        // The color passed to the constructor fills and tints the rectangle.
        Color c = color;

        // Configure and draw shape
        shapeRenderer.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        // Read every frame, so the rectangle follows any change to the camera.
        shapeRenderer.setProjectionMatrix(camera.combined);  // camera passed in
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.rect(getX(), getY(), getWidth(), getHeight());
        shapeRenderer.end();

        if(hasTexture && textureRegion != null) {
            batch.begin();

            // Inset on each side: at 0 the texture covers the whole rectangle, and at 2 a 100-wide
            // actor would get a 96-wide texture starting 2 in.
            float fitin = 0; // px
            batch.setColor(c.r, c.g, c.b, c.a * parentAlpha); // for batch
            batch.draw(textureRegion, getX()+fitin, getY()+fitin, getWidth()-fitin*2, getHeight()-fitin*2);
            // Reset so later batch draws are not tinted by this actor's color.
            batch.setColor(Color.WHITE);
            batch.end();
        }

        // The outline uses the same bounds as the fill, in Line mode, with color (0, 0, 0, 0).
        shapeRenderer.setColor(0, 0, 0, 0);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.rect(getX(), getY(), getWidth(), getHeight());
        shapeRenderer.end();

        // Restart Batch to continue drawing scene graph
        batch.begin();
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Returns null whenever the caller passes touchable as false.
        if(!touchable) return null;

        // x, y are relative to the actor, so add getX() / getY() to get parent coordinates
        float absx = x + getX();
        float absy = y + getY();

        Vector3 world = new Vector3( absx, absy, 0 );

        // Adding getX and getY to both sides leaves a test of 0 <= x <= width and 0 <= y <=
        // height, edges included: an actor at (50, 20) sized 100 by 40 gets local (10, 5), which
        // becomes (60, 25) and is inside.
        if(world.x >= getX() && world.x <= getX()+getWidth()
        && world.y >= getY() && world.y <= getY()+getHeight()) {
            return this;
        }
        return null;
    }
}
