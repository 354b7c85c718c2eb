/*
 * Keeps the 2D top view of the current scene: a libGDX stage of actors, each mirroring a
 * WorldObject, under an orthographic camera the user pans, zooms and moves by keys, with a grid,
 * metre labels and cursor readouts drawn over it. Positions pass between stage and world through a
 * fixed transform in which stage x and y divided by 1000 become world x and -z, and stage z
 * becomes world y. updateObject2D and its relatives place actors from their world objects, and
 * updateWorldObject writes them back. Scene events reach handle() only while the handle flag is
 * set. Placement helpers snap moved objects to wall edges, arcs and neighbouring objects.
 */
package melrorio.screens.room;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import dressing.events.Event;
import dressing.mathutils.Edge;
import dressing.mathutils.MathUtilities;
import dressing.mathutils.Surface;
import dressing.mathutils.Vector4;
import dressing.model.Intervale;
import dressing.model.ProjectManager;
import dressing.ui.ChangeCommandController;

import melrorio.Commun.AbstractScreen;
import melrorio.Commun.ActionProcessor;
import melrorio.Commun.AltitudeSorter;
import melrorio.Commun.Fleche;
import melrorio.Commun.GroupSelection;
import melrorio.Commun.Measure;
import melrorio.Commun.Preferences;
import melrorio.Commun.ScreenController;
import melrorio.assets.DrawingHelper;
import melrorio.fabs3d.WoodCovering;
import melrorio.object3d.GeometryObject;
import melrorio.object3d.GeometryObject2D;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object2D;
import melrorio.object3d.Plinth;
import melrorio.object3d.PlinthObject;
import melrorio.object3d.Wall;
import melrorio.object3d.WorldObject;
import melrorio.quotation.Quotation;
import melrorio.quotation.QuotationSorter;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.screens.wall.Wall2D;
import melrorio.screens.wall.WallFragment;
import melrorio.shapes.FlecheSegment;
import melrorio.shapes.LineSegment;
import melrorio.shapes.ShapeType;
import melrorio.ui.ActionItem;
import melrorio.ui.Note;
import melrorio.ui.ObjectMenuList;

import geometry.Arc;
import geometry.CompoundShape;
import geometry.Polygon;
import geometry.PolygonDrawer;
import geometry.Shape;

import java.awt.Canvas;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import reporting.htmlReporting.ElementReport;

/**
 * The shared instance is reached through getInstance; building one runs init, which creates
 * renderers and stages and installs its own input multiplexer in place of any processor libGDX
 * had.
 */
public class RoomController implements ScreenController<Object2D>
{

    public static final String TOP_VIEW = "TOP_VIEW";
    private static final String TAG = RoomController.class.getName();
    public Stage stage;
    public Stage uiStage;
    Image background;
    /**
     * The controller's own record of the actors it created for world objects. getObject,
     * removeDeletedActors and clear work on it, while getActor searches the stage, so an actor
     * taken off the stage by clearActors is still listed here and is put back by reloadActors.
     */
    private final ArrayList<Actor> actors = new ArrayList<>();
    public Polygon polygon;

    Table backgroundLayer = new Table();
    public Table controlLayer = new Table();
    Stack stack = new Stack();
    public InputMultiplexer inputMultiplexer;
    public static boolean refresh;
    public static Object2D selectedActor;

    public static boolean synchronize;
    private static RoomController instance;

    public ChangeCommandController changeCommandController = new ChangeCommandController();
    public ArrayList<Quotation> quotations;
    private Surface selectedSurface;
    private static PolygonSpriteBatch polyBatch;
    /**
     * Filled by debugEdges with the edges of stage objects; setEdges replaces the whole list.
     */
    private ArrayList<Edge> edges = new ArrayList<>();
    /**
     * Attachment positions of the stage objects, rebuilt by calculateCriticalPoints; null until
     * first computed.
     */
    private ArrayList<Vector2> criticalPoints;
    /**
     * Maps stage (x, y, z) to world (x/1000, z, -y/1000); both matrices are built together by
     * calculateSceneToWorldTranform and stay null until then. toRealWorldCoordinate reads this
     * field without the lazy getter.
     */
    private Matrix4 sceneToWorldTransform;
    /**
     * Inverse mapping, world (X, Y, Z) to stage (1000X, -1000Z, Y); placeActorOnEdge reads this
     * field directly.
     */
    private Matrix4 worldToSceneTransform;
    /**
     * Sides of the Wall2D actors used for snapping; addObject2D appends to it and
     * calculateWallSurfaces rebuilds it from every wall on the stage.
     */
    private ArrayList<Shape> wallsSurfaces;
    /**
     * Each geometry actor mapped to the object whose outline was last cut out of it by
     * makeExtrusion; resolveMarbleExtrusion uses it to undo cuts whose object has left the
     * geometry.
     */
    private HashMap<GeometryObject2D, Object2D> marbleExtrusions;
    private Wall2D editedWall;
    /**
     * Gate for handle(): while false every scene event is ignored; it starts false and only
     * setHandle changes it.
     */
    private boolean handle;
    private Skin skin;
    static Canvas lastcanvass=null;
    static int lastwidth;
    static int lasthight;
    /**
     * Static, so the values outlive the instance; the pan handler and both zoom methods store the
     * camera's latest zoom and position here.
     */
    static float lastzoom=1;
    static Vector3 lastcameraposition=new Vector3();
    private ShapeRenderer shapeRenderer;


    private OrthographicCamera camera;
    /**
     * Scratch vector reused by the unproject and project calls in the per-frame drawing and zoom
     * code, so those conversions allocate nothing.
     */
    private final com.badlogic.gdx.math.Vector3 tmp = new com.badlogic.gdx.math.Vector3();
    private final com.badlogic.gdx.math.Vector3 tmp2= new com.badlogic.gdx.math.Vector3();

    /**
     * Centre and radius of the red marker circle drawn by ajustcamera; with these defaults it
     * marks the stage origin with radius 10.
     */
    private float circle1X = 0;
    private float circle1Y = 0;
    private float radius1 = 10;

    private float dragOffsetX = 0;
    private float dragOffsetY = 0;
    /**
     * Set while the right mouse button is held; lastPanX and lastPanY hold the previous pointer
     * position in screen pixels.
     */
    private boolean panning = false;
    private int lastPanX, lastPanY;
    /**
     * Grid spacings in stage units: 1000 is one world unit under the 1000 scale, 100 the middle
     * grid, and 10 the fine grid that snap also rounds to.
     */
    private float gridSize1m = 1000f;
    private float gridSize = 100;
    private float gridSize1cm = 10;
    /**
     * When false, snap returns values unchanged, so panning is no longer rounded to the 10-unit
     * grid.
     */
    private boolean snapEnabled = true;
    /**
     * Both text batches keep the projection they get at creation, which covers the window in
     * pixels with y growing upward.
     */
    private SpriteBatch custombatch;
    private BitmapFont font;
    private SpriteBatch batch2;
    /**
     * Shared by stage and tempstage, and wrapping the camera that panning and zooming move.
     */
    ScreenViewport screenviewport;
    Stage tempstage;




    public RoomController()
    {
        init();
    }

    /**
     * The check and creation run under a lock on the class, so concurrent first calls build only
     * one controller.
     */
    public static RoomController getInstance()
    {
        synchronized (RoomController.class)
        {
            if (instance == null)
            {
                instance = new RoomController();
            }

            return instance;
        }
    }

    public ShapeRenderer getShapeRenderer()
    {
        return shapeRenderer;
    }

    /**
     * Builds a diagonal scale of 1/1000 on x and y and an axis swap that sends (x, y, z) to (x, z,
     * -y); the product applies the scale first. Example: stage point (1500, 2000, 0.4) becomes
     * world (1.5, 0.4, -2.0). The inverse is stored as the world to stage matrix.
     */
    public void calculateSceneToWorldTranform()
    {
        float scaleX = 1000;
        float scaleY = 1000;

        Vector3 sx = new Vector3(1 / scaleX, 0, 0);
        Vector3 sy = new Vector3(0, 1 / scaleY, 0);
        Vector3 sz = new Vector3(0, 0, 1);

        Matrix4 scaleM = new Matrix4(new float[]{
                sx.x, sx.y, sx.z, 0,
                sy.x, sy.y, sy.z, 0,
                sz.x, sz.y, sz.z, 0,
                0, 0, 0, 1
        });
        // Matrix4 reads the array column by column; after tra() the rows are (1,0,0), (0,0,1) and
        // (0,-1,0).
        Matrix4 rotationM = new Matrix4(new float[]{
                1, 0, 0, 0,
                0, 0, 1, 0,
                0, -1, 0, 0,
                0, 0, 0, 1
        }).tra();

        // mul right-multiplies, so a vector is scaled before it is rotated.
        this.sceneToWorldTransform = rotationM.mul(scaleM);

        // Inverted on a copy because inv() changes the matrix it is called on.
        this.worldToSceneTransform = this.sceneToWorldTransform.cpy().inv();
    }

    /**
     * Computes both matrices on first use and returns a copy, so callers can multiply or invert
     * the result without changing the stored matrix.
     */
    public Matrix4 getSceneToWorldTransform()
    {
        if(sceneToWorldTransform==null)
        {
            calculateSceneToWorldTranform();
        }
        return sceneToWorldTransform.cpy();
    }

    /**
     * Same lazy computation and copy rule as getSceneToWorldTransform.
     */
    public Matrix4 getWorldToSceneTransform()
    {
        if(worldToSceneTransform==null)
        {
            calculateSceneToWorldTranform();
        }
        return worldToSceneTransform.cpy();
    }



    /**
     * Creates the shape renderer, camera, viewport, stages, text batches and font, then installs
     * an input multiplexer. Events go to uiStage first, then the scene stage, then
     * ActionController, then the pan-and-zoom adapter; a later processor sees an event only when
     * the earlier ones return false. Camera, viewport and stages are built only while still null,
     * but the renderer, batches, font and multiplexer are created anew on each call.
     */
    void init()
    {

         shapeRenderer = new ShapeRenderer();

        if (camera == null)
        {
            camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            // y-up projection with the origin at the bottom-left of the window.
            camera.setToOrtho(false);
            camera.update();
            // The update override only records the screen bounds: it neither resizes the camera's
            // viewport nor re-centres it, so a window resize keeps the current pan and zoom.
            screenviewport = new ScreenViewport(camera)
            {
                @Override
                public void update(int screenWidth, int screenHeight, boolean centerCamera)
                {
                    setScreenBounds(0, 0, screenWidth, screenHeight);
                }
            };

            screenviewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }

        if (stage == null)
        {
            stage = new Stage(screenviewport);
            // tempstage shares the scene viewport and is drawn by drawMapInfos; uiStage has its
            // own screen viewport, so menus on it do not move with pan or zoom.
            tempstage=new Stage(screenviewport);
            uiStage = new Stage(new ScreenViewport());
        }
        custombatch=new SpriteBatch();
        font=new BitmapFont();
        batch2 = new SpriteBatch();

        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(uiStage);
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(new ActionController());
        inputMultiplexer.addProcessor(new InputAdapter()
        {


            // Tests whether a key is held rather than reading the keycode passed in; MINUS divides
            // the zoom and PLUS multiplies it. The event is never consumed.
            public boolean keyDown(int keycode)
            {

                if (Gdx.input.isKeyPressed(Input.Keys.MINUS))
                {

                    zommInOut(-1);
                } else if (Gdx.input.isKeyPressed(Input.Keys.PLUS))
                {
                    zommInOut(1);
                }


                return false;
            }


            public boolean touchDown(int screenX, int screenY, int pointer, int button)
            {
                // The right button starts panning and records the press point; the event still
                // passes on, so other listeners see the press too.
                if (button == Input.Buttons.RIGHT)
                {
                    panning = true;
                    lastPanX = screenX;
                    lastPanY = screenY;
                    return false;
                }
                return false;
            }

            public boolean touchDragged(int screenX, int screenY, int pointer)
            {
                if (panning)
                {
                    // Screen y grows downward while the camera's y grows upward, so x is
                    // subtracted and y added, each scaled by zoom so the view follows the pointer.
                    // Example: at zoom 2 a drag 15 px right moves the camera 30 units left before
                    // snap rounds it to the 10-unit grid.
                    int dx = screenX - lastPanX;
                    int dy = screenY - lastPanY;
                    float newX = camera.position.x - dx * camera.zoom;
                    float newY = camera.position.y + dy * camera.zoom;
                    camera.position.set(snap(newX), snap(newY), 0);
                    camera.update();
                    lastcameraposition=camera.position.cpy();
                    lastPanX = screenX;
                    lastPanY = screenY;
                    return false;
                }
                return false;
            }

            public boolean touchUp(int screenX, int screenY, int pointer, int button)
            {
                if (button == Input.Buttons.RIGHT)
                {
                    panning = false;
                }
                return false;
            }

            @Override
            public boolean scrolled(int amount)
            {
                zommInOut(amount);
                return false;
            }
        });
        // Replaces whatever input processor libGDX had before.
        Gdx.input.setInputProcessor(inputMultiplexer);

        // Subscribes to the scene events handled in handle().
        buildStage();
        subscribe(SceneEvent.OBJECT_DROP.name(), SceneEvent.DELETE_OBJECT.name(), SceneEvent.DISPLAY_ACTIONS_MENU.name(), SceneEvent.VOID_CLICK.name(), SceneEvent.OBJECT_SELECTED.name(), SceneEvent.EDIT_OBJECT.name(), SceneEvent.SHOW_OBJECT.name(), SceneEvent.HIDE_OBJECT.name(), SceneEvent.GENERATE_REPORT.name(), SceneEvent.OBJECT_CHANGED.name());
    }

    /**
     * Removes every stage actor and re-adds only the stack holding the background layer; scene
     * actors have to be added again afterwards, as reloadActors does.
     */
    public void buildStage()
    {
        stage.clear();
        stage.addActor(stack);
        stack.setFillParent(true);
        stack.add(backgroundLayer);
        rebuildBackgroundLayer();
    }

    /**
     * The background image is made once, sized from the stage at that moment, and reused on later
     * rebuilds; only its placement in the layer is redone.
     */
    private void rebuildBackgroundLayer()
    {
        backgroundLayer.clearChildren();

        if (background == null)
        {
            Pixmap pixmap = DrawingHelper.createBackgroundPixmap(Math.round(stage.getWidth()), Math.round(stage.getHeight()), 1f, 0.1f);
            Texture texture = new Texture(pixmap);
            pixmap.dispose();
            background = new Image(texture);

            background.addListener(new InputListener()
            {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
                {
                    GroupSelection.getInstance().clearSelection();
                    stage.setScrollFocus(null);
                    stage.setKeyboardFocus(null);
                    return false;
                }
            });
        }

        backgroundLayer.add(background).grow();

    }

    @Override
    public void dropActor(Object actor, float x, float y)
    {
        Vector2 location = new Vector2(x, y);
        if (actor instanceof WorldObject)
        {
            ProjectManager.getManager().getCurrentScene().addActor((WorldObject) actor, false);
            Object2D object2d = ((WorldObject) actor).create2DObject();
            object2d.adjustTextureAndColors();
            object2d.setPosition(location.x, location.y);
            updateObject2D(object2d);
            stage.addActor(object2d);
            // Restores altitude order, since the new actor was appended at the end of the stage's
            // drawing order.
            stage.getActors().sort(AltitudeSorter.getSorter());
            actors.add(object2d);
        }
    }


    /**
     * Rebuilds both transforms before re-placing actors, since adaptObjectsToStage reads them
     * through updateObject2D.
     */
    public void resizeStage()
    {
        calculateSceneToWorldTranform();
        adaptObjectsToStage();
    }

    @Override
    public void reloadActors()
    {
        // Only the recorded pairs are forgotten; the extrusion already set on each geometry is
        // left as it is.
        if (marbleExtrusions != null)
            marbleExtrusions.clear();
        ArrayList<WorldObject> erronousObjects = new ArrayList<>();
        // Runs first so the lookups below do not find actors of deleted objects.
        removeDeletedActors();
        for (WorldObject wObject : ProjectManager.getManager().getCurrentScene().getSceneObjects())
        {
            // getObject searches the controller's list, so an actor taken off the stage is found
            // and reused instead of created again.
            Actor actor = getObject(wObject);
            if (actor == null)
            {
                actor = wObject.create2DObject();
                addActor(actor);
                try
                {
                    ((Object2D) actor).adjustTextureAndColors();
                } catch (Exception e)
                {
                    e.printStackTrace();
                    System.out.println("deleting object " + ((Object2D) actor).getWorldObject());
                    erronousObjects.add(wObject);
                    // continue keeps the failed actor out of the list and off the stage.
                    continue;
                }

                // addObject2D adds the actor to actors and to the stage; adding it to the stage
                // again only moves it to the top.
                addObject2D(actor);
                stage.addActor(actor);
                continue;
            }
            // Identity check: a listed actor removed from the stage, for example by clearActors,
            // is put back.
            if(!((stage.getActors().contains(actor, true))))
                stage.addActor(actor);
        }
        for (WorldObject erronous : erronousObjects)
        {
            ProjectManager.getManager().getCurrentScene().removeWorldObject(erronous);
        }

        // Sizes, places and rotates every actor from its world object before the altitude sort.
        adaptObjectsToStage();

        stage.getActors().sort(AltitudeSorter.getSorter());


        // Notes, measure line segments and fleche segments without a context are appended after
        // the sort, so they are drawn above the sorted objects.
        for (Note note : ProjectManager.instance.getCurrentScene().getNotes())
        {
            if ((note.getContext() == null && !stage.getActors().contains(note, true)))
                stage.addActor(note);
        }

        for (Measure measure : ProjectManager.instance.getCurrentScene().getMeasures())
        {

            if ((measure.getContext() == null && !stage.getActors().contains(measure.getLineSegment(), true)))
                stage.addActor(measure.getLineSegment());
        }

        for (Fleche fleche : ProjectManager.instance.getCurrentScene().getFleches())
        {

            if ((fleche.getContext() == null && !stage.getActors().contains(fleche.getFlecheSegment(), true)))
                stage.addActor(fleche.getFlecheSegment());
        }
        // Refreshed last, once every actor has its final position.
        calculateCriticalPoints();

    }

    /**
     * Registers the actor in the list and on the stage; a wall's sides are appended to the cached
     * surfaces rather than recomputed from all walls.
     */
    private void addObject2D(Actor actor)
    {
        actors.add(actor);
        stage.addActor(actor);
        if (actor instanceof Wall2D)
        {
            if (wallsSurfaces == null)
                wallsSurfaces = new ArrayList<>();
            wallsSurfaces.addAll(((Wall2D) actor).getSides());

        }
    }

    /**
     * Index loop over the live stage array. Each Object2D is sized and placed from its world
     * object before its rotated vertices are recalculated, so the vertices follow the new size,
     * position and rotation.
     */
    public void adaptObjectsToStage()
    {
        for (int i = 0; i < stage.getActors().size; i++)
        {
            Actor actor = stage.getActors().get(i);

            if (actor instanceof Object2D)
            {
                updateObject2D((Object2D)actor);
                ((Object2D) actor).setTopView(true);
                ((Object2D) actor).calculateRotatedVertices();
            }
        }

    }



    @Override
    public void updateWorldObject(Object2D object2d)
    {
        Vector3 position = new Vector3();
        position.x = object2d.getX() + 0.5f * object2d.getWidth();
        position.y = object2d.getY() + 0.5f * object2d.getHeight();
        if(object2d.getWorldObject().getRealWorldPosition()==null)
            position.z = 0.5f * object2d.getWorldObject().getRealWorldDimension().y;
        else
            position.z=object2d.getWorldObject().getRealWorldPosition().y;
        Matrix4 transform = getSceneToWorldTransform();

        Vector3 realpos = position.mul(transform);
        object2d.getWorldObject().setRealWorldPosition(realpos);

    }

    /**
     * Width is dimension x times 1000; stage height is dimension w when w exceeds 0.001 and z
     * otherwise, times 1000. Example: x 0.6, w 0 and z 0.58 give 600 by 580. With a world
     * position, the centre is mapped to the stage and shifted by half the size to the lower-left
     * corner; the origin goes to the centre so rotation turns about it. Unlike updateObject2D,
     * there is no COINS_L rule and no property change.
     */
    private void updateKitchenElement(KitchenElement element)
    {
        Object2D object2D = getObject(element);
        if(object2D!=null)
        {
            Vector4 realDim = object2D.getWorldObject().getRealWorldDimension();
            float width = getScaleX()*object2D.getWorldObject().getRealWorldDimension().x;
            float height = (realDim.w>0.001f)?realDim.w:realDim.z;
            height*=getScaleY();
            object2D.setWidth(width);
            object2D.setHeight(height);
            if(element.getRealWorldPosition()!=null)
            {
                Matrix4 worldToStageTransform=getWorldToSceneTransform();
                Vector3 pos = object2D.getWorldObject().getRealWorldPosition().cpy().mul(worldToStageTransform);

                pos.x -=width/2f;
                pos.y-=height/2f;
                object2D.setPosition(pos.x, pos.y);


            }
            object2D.setOrigin(width / 2f, height / 2f);
            object2D.setRotation(object2D.getWorldObject().getRotation());
        }

    }

    private void updateWall(Wall wall)
    {
        // Looks the actor up on the stage, so a wall actor currently off the stage is not updated.
        // Visibility is restored because editWall hides the actor while it is edited; wall
        // surfaces are then rebuilt from every wall.
        Wall2D wall2D = (Wall2D) getActor(wall);
        if(wall2D!=null)
        {
            wall2D.geometryChanged();
            wall2D.setVisible(true);
            calculateWallSurfaces();
        }

    }

    private void updateGeometryObject(GeometryObject geometryObject)
    {
        // Same steps as updateWall for geometry actors, including rebuilding the wall surfaces.
        GeometryObject2D geometryObject2D = (GeometryObject2D) getActor(geometryObject);
        if(geometryObject2D!=null)
        {
            geometryObject2D.geometryChanged();
            geometryObject2D.setVisible(true);
            calculateWallSurfaces();
        }

    }

    private void updatePlinth(PlinthObject plinth)
    {
        // Refreshes the plinth actor's geometry and shows it; wall surfaces are left as they are.
        Plinth geometryObject2D = (Plinth) getActor(plinth);
        if(geometryObject2D!=null)
        {
            geometryObject2D.geometryChanged();
            geometryObject2D.setVisible(true);
        }

    }

    private void updateWoodCovering(WoodCovering covering)
    {
    }

    /**
     * Width is dimension x and height dimension z, both times 1000. For a kitchen element whose
     * design caisson type contains COINS_L, height instead comes from the global.largeur parameter
     * times 0.001 times 1000, so 900 gives 900; if reading or parsing it fails, the trace is
     * printed and the z-based height kept. Position, origin and rotation follow the same rule as
     * updateKitchenElement.
     */
    public void updateObject2D(Object2D object2D)
    {

        float width = getScaleX()*object2D.getWorldObject().getRealWorldDimension().x;
        float height = getScaleY()*object2D.getWorldObject().getRealWorldDimension().z;
        if(object2D.getWorldObject() instanceof  KitchenElement)
        {
            KitchenElement kitchenElement = (KitchenElement) object2D.getWorldObject();
            if(kitchenElement.getDesignObject()!=null&&kitchenElement.getDesignObject().getDesignCaissonType().contains("COINS_L"))
            {
                try
                {
                    String largeur =  kitchenElement.getMechanicDesign().getPublicParam("global.largeur").getDefaultvalue();
                    height = Float.parseFloat(largeur)*0.001f*getScaleX();
                }catch(Exception e){e.printStackTrace();}

            }
        }

        object2D.setWidth(width);


        object2D.setHeight(height);
        if (object2D.getWorldObject().getRealWorldPosition() != null)
        {
            {
                Matrix4 worldToStageTransform=getWorldToSceneTransform();
                Vector3 pos = object2D.getWorldObject().getRealWorldPosition().cpy().mul(worldToStageTransform);

                pos.x -=width/2f;
                pos.y-=height/2f;
                object2D.setPosition(pos.x, pos.y);
            }
        }
        object2D.setOrigin(width / 2f, height / 2f);
        object2D.setRotation(object2D.getWorldObject().getRotation());
        object2D.firePropertyChange("position", 2, 1);


    }

    @Override
    public void updateObject(WorldObject object)
    {

        // On null, calling getRealWorldPosition throws NullPointerException; the catch opens an
        // error dialog on the active SWT shell, prints the trace and returns.
        if (object == null)
        {
            try
            {
                object.getRealWorldPosition();
            }

            catch (NullPointerException e)
            {
                MessageDialog.openError(Display.getDefault().getActiveShell(),
                        "Erreur", "erreur lors de modification de l'objet!");
                System.err.println("attempt to update null object!");
                e.printStackTrace();
                return;
            }
        }
        // The order of these checks matters: subtypes must be tested before their supertypes. The
        // fallback updates the object's actor, when it has one.
        if(object instanceof KitchenElement)
            updateKitchenElement((KitchenElement) object);
        else if(object instanceof Wall)
            updateWall((Wall) object);
        else if(object instanceof PlinthObject)
            updatePlinth((PlinthObject) object);
        else if(object instanceof GeometryObject)
             updateGeometryObject((GeometryObject) object);
        else if(object instanceof WoodCovering)
            updateWoodCovering((WoodCovering) object);
        else
        {
            // Remaining types are looked up in the controller's list and placed with the generic
            // updateObject2D.
            Object2D object2D = getObject(object);
            if(object2D!=null)
                updateObject2D(object2D);
        }

    }

    /**
     * Works in two passes. First, each recorded geometry that no longer contains its object loses
     * its extrusion nodes, leaves the map, recomputes its vertices and is flagged for refresh; map
     * removal waits for a second loop so the key set is not changed while being iterated. Second,
     * each geometry actor is tested against every other stage Object2D that is flagged as an
     * extrusion maker and lies inside it.
     */
    public void resolveMarbleExtrusion()
    {
        if(marbleExtrusions==null)
            marbleExtrusions = new HashMap<>();

        ArrayList<GeometryObject2D> marbleToRemove = new ArrayList<>();
        for(GeometryObject2D marble : marbleExtrusions.keySet())
        {
            if(!marble.contains(marbleExtrusions.get(marble)))
            {
                marbleToRemove.add(marble);
                marble.getGeometryObject().getGeometry().getExtrusion().getNodes().clear();
            }
        }
        for(GeometryObject2D marble : marbleToRemove)
        {
            marbleExtrusions.remove(marble);
            marble.calculateVerticesData();
            marble.getGeometryObject().setRequireRefrech(true);
        }

        ArrayList<GeometryObject2D> geometries=getGeometries();
        for(GeometryObject2D geometry1 : geometries)
        {
            for(Actor actor : stage.getActors())
            {
                if(geometries.contains(actor))
                    continue;

                if(! (actor instanceof Object2D) )
                    continue;
                Object2D object2D=(Object2D)actor;
                // The flag may be stored as a String or a Boolean; a missing key counts as false,
                // and the string "true" parses to true.
                Object isExtrusionMaker=object2D.getWorldObject().getProperties().getOrDefault("is_extrusin_maker",false);
                boolean extrusionMaker=false;
                if(isExtrusionMaker instanceof String)
                    extrusionMaker = Boolean.parseBoolean((String) isExtrusionMaker);
                else
                    extrusionMaker=(Boolean) isExtrusionMaker;
                // With several makers inside one geometry, each call replaces the map entry, so
                // the map keeps the last one.
                if(geometry1.contains(object2D)&&extrusionMaker)
                {
                    makeExtrusion(geometry1,object2D);
                }

            }
        }
    }

    /**
     * Copies each rotated corner into a new vector, so later changes to the object's vertices
     * leave the cut as it is. The single-polygon shape becomes the geometry's extrusion, the
     * geometry is marked perforated and due for refresh, and the pair is recorded for
     * resolveMarbleExtrusion.
     */
    private void makeExtrusion(GeometryObject2D geometry1, Object2D object2d)
    {
        CompoundShape extrusion = new CompoundShape();
        // the extrusion follows the rotated corners of the object
        ArrayList<Vector2> extrusionVertices = new ArrayList<>();

        for(int i=0;i<object2d.getRotatedVertices().size();i++)
        {
            extrusionVertices.add(new Vector2(object2d.getRotatedVertices().get(i)));
        }

        Polygon polygon= new Polygon();
        polygon.setVertices(extrusionVertices);
        extrusion.addNode(polygon);
        geometry1.getGeometryObject().getGeometry().setExtrusion(extrusion);
        geometry1.getGeometryObject().getGeometry().setPerfored(true);
        geometry1.getGeometryObject().setRequireRefrech(true);
        marbleExtrusions.put(geometry1, object2d);
    }



    /**
     * Works on a copy of the stage actors, because actor.remove() changes the array being
     * iterated.
     */
    public void clearActors()
    {
        Array<Actor> actors = new Array<>();
        actors.addAll(getStage().getActors());
        for (Actor actor : actors)
        {
            if ((actor instanceof Object2D || (actor instanceof Note) || (actor instanceof LineSegment) || (actor instanceof FlecheSegment) || actor instanceof Wall2D))
                actor.remove();
        }
        actors = null;
    }

    /**
     * Checks each listed actor against the current scene's objects: Object2D actors are removed
     * and disposed, plinth and wall actors only removed. List removal happens after the loop,
     * since removing from an ArrayList inside its for-each loop throws
     * ConcurrentModificationException. Wall surfaces are rebuilt only when a wall actor went.
     */
    public void removeDeletedActors()
    {
        ArrayList<Actor> garbage = new ArrayList<>();
        boolean recalculateSurfaces = false;
        for (Actor actor : actors)
        {
            if ((actor instanceof Object2D) && !(ProjectManager.getManager().getCurrentScene()
                    .getSceneObjects().contains(((Object2D) actor).getWorldObject())))
            {
                ((Object2D) actor).remove();
                ((Object2D) actor).dispose();
                garbage.add(actor);
            }
            // Plinth actors are matched by their plinth object rather than by getWorldObject.
            if ((actor instanceof Plinth) && !(ProjectManager.getManager()
                    .getCurrentScene().getSceneObjects().contains(((Plinth) actor).getPlinthObject())))
            {
                ((Plinth) actor).remove();
                garbage.add(actor);
            }
            if ((actor instanceof Wall2D) && !(ProjectManager.getManager()
                    .getCurrentScene().getSceneObjects().contains(((Wall2D) actor).getWorldObject())))
            {
                ((Wall2D) actor).remove();
                garbage.add(actor);
                recalculateSurfaces = true;
            }
        }

        for (Actor actor : garbage)
        {
            actors.remove(actor);
        }
        if (recalculateSurfaces)
            calculateWallSurfaces();
    }



    /**
     * Pushes every stage Object2D's placement back into its world object; listed actors that are
     * off the stage are skipped.
     */
    public void updateActorsRealWorldPosition()
    {
        for(Actor actor : getStage().getActors())
        {
            if(actor instanceof Object2D)
                updateWorldObject((Object2D) actor);
        }
    }

    /**
     * Rebuilds the quotation list from the stage and hands it to QuotationSorter. A wall or
     * MODELED object contributes only when it asks for outer quotations or the global switch is
     * on, and then gives one quotation: the only one, the first when it is strictly longer than
     * the second, otherwise the second. Example: lengths 1200 and 800 give the first; equal
     * lengths give the second. Wall2D actors add all theirs while the global switch is on.
     */
    public void createQuotations()
    {
        if (quotations == null)
            quotations = new ArrayList<>();
        quotations.clear();
        Array<Actor> actors = new Array<>();
        actors.addAll(stage.getActors());
        for (Actor actor : actors)
        {
            if (actor instanceof Object2D)
            {
                Object2D object2d = (Object2D) actor;
                if (((object2d.getWorldObject() instanceof Wall) || object2d.getWorldObject().getType().equals(WorldObject.ObjectType.MODELED)) && (object2d.getWorldObject().isDrawOuterQuotation() || ActionProcessor.isShowOuterQuotations()))
                {
                    ArrayList<Quotation> quots = object2d.getQuotations();
                    if (quots.size() == 1 || quots.get(0).getLength() > quots.get(1).getLength())
                    {
                        quotations.add(quots.get(0));
                    } else
                    {
                        quotations.add(quots.get(1));
                    }
                }

            }
            if (actor instanceof Wall2D && ActionProcessor.isShowOuterQuotations())
            {
                quotations.addAll(((Wall2D) actor).getQuotations());
            }

        }
        QuotationSorter.getInstance().setQuotations(quotations);
    }

    /**
     * Recomputes the points on every call, draws each as a filled gold circle of radius 3 with the
     * shared debug renderer, then resets its colour to black.
     */
    public void drawCriticalPoints()
    {
        calculateCriticalPoints();

        DrawingHelper.getDebugRenderer().begin(ShapeRenderer.ShapeType.Filled);
        DrawingHelper.getDebugRenderer().setColor(Color.GOLD);
        for (Vector2 point : criticalPoints)
        {
            DrawingHelper.getDebugRenderer().circle(point.x, point.y, 3);
        }
        DrawingHelper.getDebugRenderer().setColor(Color.BLACK);
        DrawingHelper.getDebugRenderer().end();
    }

    /**
     * Rounds to the nearest multiple of 10 stage units. Example: 1234.6 / 10 = 123.46 rounds to
     * 123, giving 1230; 1235 gives 123.5, rounded to 124, giving 1240.
     */
    private float snap(float value)
    {
        if (!snapEnabled)
            return value;
        return Math.round(value / gridSize1cm) * gridSize1cm;
    }


    /**
     * Lines run only from the stage origin to the right and top edges of the view, so nothing is
     * drawn at negative coordinates. The 10-unit grid is added only while xcount, right / 1000
     * truncated, is at most 2, that is the right edge is under 3000; the 100-unit grid and the
     * 1000-unit red lines follow, each drawn over the earlier ones. Coordinates are in camera
     * units, so the renderer needs the camera's projection, which ajustcamera sets.
     */
    public void drawGrid()
    {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        float left   = camera.position.x - camera.viewportWidth * camera.zoom / 2;
        float right  = camera.position.x + camera.viewportWidth * camera.zoom / 2;
        float bottom = camera.position.y - camera.viewportHeight * camera.zoom / 2;
        float top    = camera.position.y + camera.viewportHeight * camera.zoom / 2;


        int xcount=(int) (right/gridSize1m);
        if(xcount<=2) {
            shapeRenderer.setColor(0.3f, 0.3f, 0.3f, 1);
            for (float x = 0; x <= right; x += gridSize1cm) {
                shapeRenderer.line(x, 0, x, top);
            }
            for (float y = 0; y <= top; y += gridSize1cm) {
                shapeRenderer.line(0, y, right, y);
            }
        }
        shapeRenderer.setColor(0.3f, 0.2f, 0.8f, 1);
        for (float x = 0; x <= right; x += gridSize) {
            shapeRenderer.line(x, 0, x, top);
        }
        for (float y = 0; y <= top; y += gridSize) {
            shapeRenderer.line(0, y, right, y);
        }


        shapeRenderer.setColor(0.9f, 0.1f, 0.1f, 1);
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
     * Moves the camera with Z, S, Q and D at 2000 units per second times zoom; Z wins over S and Q
     * over D. Example: at 1/60 s per frame and zoom 1 each step is about 33 units. Unlike panning,
     * the result is neither snapped nor stored in lastcameraposition.
     */
    public void handleCameraInput() {
        float speed = 2000f * Gdx.graphics.getDeltaTime();
        float move=speed*camera.zoom;
        if (Gdx.input.isKeyPressed(Input.Keys.Z))  camera.position.y += move;
        else if (Gdx.input.isKeyPressed(Input.Keys.S)) camera.position.y -= move;
        if (Gdx.input.isKeyPressed(Input.Keys.Q))  camera.position.x -= move;
        else if (Gdx.input.isKeyPressed(Input.Keys.D)) camera.position.x += move;


        camera.update();
    }

    /**
     * zommInOut looks only at the sign of its argument, so the time-scaled value changes nothing:
     * each frame with MINUS held divides the zoom by 1.1 and each with PLUS multiplies it.
     */
    public void handleZoom(){
        float speed = 10f * Gdx.graphics.getDeltaTime();
        if (Gdx.input.isKeyPressed(Input.Keys.MINUS)) zommInOut(-1*speed);
        else if (Gdx.input.isKeyPressed(Input.Keys.PLUS)) zommInOut(speed);

    }

    /**
     * Positive amounts multiply camera.zoom by 1.1, negative ones divide it, zero leaves it; the
     * result is clamped to 0.005 through 200 and stored in lastzoom. Example: 1.0 becomes 1.1,
     * then 1.21, each step showing more of the stage. The camera position is not moved, so the
     * view scales about its centre.
     */
    public void zommInOut(float amount) {
        float zoomFactor = 1.1f;
        int mx = Gdx.input.getX();
        int my = Gdx.input.getY();
        tmp.set(mx, my, 0);
        camera.unproject(tmp);
        float beforeX = tmp.x;
        float beforeY = tmp.y;
        if (amount > 0) {
            camera.zoom *= zoomFactor;
        } else if (amount < 0) {
            camera.zoom /= zoomFactor;
        }
        camera.zoom = MathUtils.clamp(camera.zoom, 0.005f, 200f);
        camera.update();
        lastzoom=camera.zoom;

    }


    /**
     * Cursor-aware zoom: moves the camera partly toward or away from the cursor in proportion to
     * the relative change in zoom. unproject takes the pointer's screen Y as it is.
     */
    public void zommInOutAtCursor(float amount){
        float zoomStep = 1.1f;


        int mx = Gdx.input.getX();
        int my = Gdx.input.getY();

        tmp.set(mx, my, 0);
        camera.unproject(tmp);
        // Cursor position in stage units, taken before the zoom changes.
        Vector2 cursorWorld = new Vector2(tmp.x, tmp.y);


        float oldZoom = camera.zoom;
        if (amount > 0) camera.zoom *= zoomStep;
        else if (amount < 0) camera.zoom /= zoomStep;
        camera.zoom = MathUtils.clamp(camera.zoom, 0.005f, 200f);
        float zoomChange = camera.zoom - oldZoom;


        Vector2 camPos = new Vector2(camera.position.x, camera.position.y);
        Vector2 dir = cursorWorld.cpy().sub(camPos);
        // Example: zooming in from 1.0 to 1/1.1 gives zoomChange ≈ -0.091; the factor is
        // -0.5 × -0.091 ≈ 0.045, which moves the camera slightly toward the cursor.
        float moveFactor = -0.5f * zoomChange / oldZoom;
        // dir is scaled in place by the factor; zooming out from 1 to 1.1 gives a factor of -0.05,
        // moving the camera a twentieth of the offset away from the cursor.
        camera.position.add(new com.badlogic.gdx.math.Vector3(dir.scl(moveFactor), 0));

        camera.update();
        lastzoom=camera.zoom;
        lastcameraposition=camera.position.cpy();


    }

    /**
     * Refreshes the camera matrices and gives shapeRenderer the camera's combined matrix, which
     * drawGrid then draws with, then draws the red marker circle at circle1X, circle1Y.
     */
    public void  ajustcamera(){

        camera.update();
        shapeRenderer.setProjectionMatrix(camera.combined);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        shapeRenderer.setColor(1, 0, 0, 1);
        shapeRenderer.circle(circle1X, circle1Y, radius1);


        shapeRenderer.end();

    }

    /**
     * Draws the metre labels, then with custombatch the cursor's stage coordinates and window size
     * at (50, 50) and the raw screen coordinates at (40, 80), the memory line near the
     * bottom-right with batch2, and finally tempstage. The batches keep the window-pixel
     * projection they were created with.
     */
    public void drawMapInfos(){
        drawGridMapInfos();
        custombatch.begin();
        int mx = Gdx.input.getX();
        int my = Gdx.input.getY();
        int modmy=Gdx.graphics.getHeight()-my;

        tmp.set(mx, my, 0);
        // unproject turns the y-down screen position into stage units.
        camera.unproject(tmp);
        font.setColor(Color.BLACK);
        float cambddrawx=snap(tmp.x);
        float cambddrawy=snap(tmp.y);
        String coords = String.format("X: %.2f  Y: %.2f w:%d h:%d", tmp.x, tmp.y,Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
        font.draw(custombatch, coords, 50, 50);

        String rawcoords = String.format("X: %d  Y: %d ", mx, my);
        font.draw(custombatch, rawcoords, 40f, 80f);

        custombatch.end();
        batch2.begin();
        font.draw(batch2,getMemoryUsageString(),Gdx.graphics.getWidth()-200,20f);
        batch2.end();

        tempstage.draw();

    }

    private static final Runtime runtime = Runtime.getRuntime();

    /**
     * Used memory is the allocated heap minus its free part; both figures are divided by 1024
     * squared. Example: 536870912 bytes used with a 2147483648-byte maximum reads Mem: 512.0 /
     * 2048 MB.
     */
    private String getMemoryUsageString() {
        long maxMemory = runtime.maxMemory();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        long usedMemory = totalMemory - freeMemory;

        float usedMB = usedMemory / (1024f * 1024f);
        float maxMB = maxMemory / (1024f * 1024f);

        return String.format("Mem: %.1f / %.0f MB", usedMB, maxMB);
    }

    /**
     * Labels each 1000-unit line from the origin up to the view's right and top edges; each
     * label's stage point is projected to window pixels to match custombatch. X labels 0 and 1
     * carry an m suffix, later ones are bare numbers. Y labels test repx after the x loop, so they
     * are blank unless more than one x label was drawn; example: a right edge of 2500 gives x
     * labels at 0, 1000 and 2000, repx ends at 3, and y labels show.
     */
    private void drawGridMapInfos(){

        custombatch.begin();
        float left   = camera.position.x - camera.viewportWidth * camera.zoom / 2;
        float right  = camera.position.x + camera.viewportWidth * camera.zoom / 2;
        float bottom = camera.position.y - camera.viewportHeight * camera.zoom / 2;
        float top    = camera.position.y + camera.viewportHeight * camera.zoom / 2;


        shapeRenderer.setColor(0.9f, 0.1f, 0.1f, 1);
        int repx=0;
        for (float x = 0; x <= right; x +=gridSize1m) {

            String rep=repx<=1?String.format("%d m",repx):String.format("%d",repx);
            tmp.set(x-20f, -10, 0);
            camera.project(tmp);
            font.draw(custombatch, rep, tmp.x, tmp.y);
            repx++;
        }
        int repy=0;
        for (float y = 0; y <= top; y += gridSize1m) {

            String rep=repx>1?String.format("%d",repy):"";
            tmp.set(-40f, y+10, 0);
            camera.project(tmp);
            font.draw(custombatch, rep, tmp.x, tmp.y);
            repy++;
        }

        custombatch.end();
    }

    /**
     * Reuses the list after clearing it and gathers the attachment positions of every Object2D
     * currently on the stage.
     */
    public void calculateCriticalPoints()
    {
        if (criticalPoints == null)
            criticalPoints = new ArrayList<>();
        else
            criticalPoints.clear();
        for (Actor actor : stage.getActors())
        {
            if (actor instanceof Object2D)
            {
                Object2D object2D = (Object2D) actor;
                criticalPoints.addAll(object2D.calculateAttachmentPosition());
            }
        }
    }

    /**
     * Returns the other non-wall object nearest by centre distance among those whose vertical
     * extent, centre y plus or minus half dimension y, overlaps the target's by more than one
     * point. Example: a target from 0 to 0.8 and a neighbour from 0.8 to 1.6 touch only at 0.8, so
     * the neighbour is skipped. Ties go to the later object because of <=. Null for null or empty
     * input or when nothing qualifies; distances of 1E07 or more never qualify.
     */
    public static WorldObject getClosest(WorldObject target, Array<WorldObject> brothers)
    {
        if (target == null || brothers == null || brothers.size < 1)
            return null;

        Vector3 targetPos = target.getRealWorldPosition();
        Vector4 targetDim = target.getRealWorldDimension();
        WorldObject closest = null;
        float distance = 1E07f;

        for (WorldObject objectX : brothers)
        {
            if (objectX.equals(target) || objectX instanceof Wall)
                continue;

            Vector3 objectXPos = objectX.getRealWorldPosition();
            Vector4 objectXDim = objectX.getRealWorldDimension();

            Intervale yintTarget = new Intervale(targetPos.y - targetDim.y / 2f, true, targetPos.y + targetDim.y / 2f, true);
            Intervale yintBro = new Intervale(objectXPos.y - objectXDim.y / 2f, true, objectXPos.y + objectXDim.y / 2f, true);
            Intervale yIntesect = yintBro.getintersection(yintTarget);

            if (yIntesect == null || yIntesect.isPoint())
                continue;


            float a = (targetPos.x - objectXPos.x);
            float b = (targetPos.y - objectXPos.y);
            float c = (targetPos.z - objectXPos.z);

            double distbyOrigin = Math.sqrt(a * a + b * b + c * c);

            if (distbyOrigin <= distance)
            {
                closest = objectX;
                distance = (float) distbyOrigin;
            }

        }

        return closest;
    }

    /**
     * Slides the actor so its surface meets the nearest neighbour surface. The target surface's
     * midpoint in the world x-z plane is measured against the neighbour's line, and the neighbour
     * normal scaled by that distance is applied on the stage times 1000, with z negated because
     * stage y is -1000 times world z. The world object is then updated through the controller of
     * the game's current screen.
     */
    public static void adaptobjecttoBrothersBySurface(Object2D object2d)
    {
        ArrayList<WorldObject> brothers = new ArrayList<>();
        brothers.addAll(ProjectManager.instance.getCurrentScene().getSceneObjects());
        brothers.remove(object2d.getWorldObject());
        WorldObject target = object2d.getWorldObject();

        if (brothers != null && brothers.size() > 0)
        {
            ArrayList<Surface> surfaces = getClosestbrotherSurface(target, brothers);
            if (surfaces != null)
            {
                Surface broSurface = surfaces.get(0);
                Surface targetSurface = surfaces.get(1);
                Vector3 normale = broSurface.getNormal().cpy().nor();
                //on considere les voisin comme acrochee sur le plan xOz
                Vector2 middle = (new Vector2(targetSurface.getStart().x + targetSurface.getEnd().x, targetSurface.getStart().z + targetSurface.getEnd().z)).scl(0.5f);
                float dist = MathUtilities.lineToPointDistance(middle.x, middle.y, broSurface.getStart().x, broSurface.getStart().z, broSurface.getEnd().x, broSurface.getEnd().z);
                // PROJECTION DU POINT MILLIEUX SUR LA SURFACE DU VOISIN POI DETERMINATION DU SENS DE tranlation par le scalaire obtenu
                //(les normale sont opposee par hypotese).
                Vector2 point = MathUtilities.getclosestPoint(middle.x, middle.y, broSurface.getStart().x, broSurface.getStart().z, broSurface.getEnd().x, broSurface.getEnd().z);

                Vector2 vector = point.cpy().sub(middle);
                // The sign makes the move always go from the midpoint toward the neighbour's line:
                // a step against the normal gives a negative scalar, a negated distance, and so a
                // move against the normal.
                float scalar = vector.cpy().dot(new Vector2(normale.x, normale.z));
                if (scalar < 0)
                    dist *= -1;

                normale.scl(dist);
                // The actor is moved, so the update below keeps the shift.
                object2d.moveBy(normale.x * 1000f, -normale.z * 1000f);
            } else
                System.err.println("surfaces is null");

        }

        ((AbstractScreen) Scene.game.getScreen()).getController().updateWorldObject(object2d);


    }

    /**
     * Returns the neighbour's surface first and the target's second, or null. Neighbours that are
     * the target, hidden, POLY, MODELED or walls are skipped, as are those without vertical
     * overlap, tested as in getClosest. A face pair qualifies when the normals are opposite and
     * collinear, the target centre passes iscontains for the neighbour face in the x-z plane, and
     * the centre's distance to that face exceeds half the target's width by less than 0.1; the
     * nearest wins. Example: width 0.6 and distance 0.35 give 0.05, which qualifies.
     */
    public static ArrayList<Surface> getClosestbrotherSurface(WorldObject target, ArrayList<WorldObject> brothers)
    {

        if (target == null || brothers == null || brothers.size() < 1)
            return null;

        Vector3 targetPos = target.getRealWorldPosition();
        Vector4 targetDim = target.getRealWorldDimension();
        Surface closestsurface = null;
        Surface surfacetarget = null;

        float distance = 1E07f;
        target.getContainerBox().update();
        ArrayList<Surface> targetsurfaces = new ArrayList<>();
        targetsurfaces.add(target.getContainerBox().getFace());
        targetsurfaces.add(target.getContainerBox().getBack());
        targetsurfaces.add(target.getContainerBox().getLeft());
        targetsurfaces.add(target.getContainerBox().getRight());


        for (WorldObject bro : brothers)
        {
            if (bro.equals(target) || bro.isHidden() ||
                    bro.getType().equals(WorldObject.ObjectType.POLY) ||
                    bro.getType().equals(WorldObject.ObjectType.MODELED) ||
                    bro instanceof Wall)
                continue;
            boolean isvalid = false;
            Vector3 objectXPos = bro.getRealWorldPosition();
            Vector4 objectXDim = bro.getRealWorldDimension();

            Intervale yintTarget = new Intervale(targetPos.y - targetDim.y / 2f, true, targetPos.y + targetDim.y / 2f, true);
            Intervale yintBro = new Intervale(objectXPos.y - objectXDim.y / 2f, true, objectXPos.y + objectXDim.y / 2f, true);
            Intervale yIntesect = yintBro.getintersection(yintTarget);
            if (yIntesect == null || yIntesect.isPoint())
                continue;
            bro.getContainerBox().update();
            ArrayList<Surface> surfaces = new ArrayList<>();
            surfaces.add(bro.getContainerBox().getFace());
            surfaces.add(bro.getContainerBox().getBack());
            surfaces.add(bro.getContainerBox().getLeft());
            surfaces.add(bro.getContainerBox().getRight());

            for (Surface targetSurface : targetsurfaces)
            {
                for (Surface surface : surfaces)
                {
                    if (MathUtilities.iscontains(targetPos.x, targetPos.z, surface.getStart().x, surface.getStart().z, surface.getEnd().x, surface.getEnd().z))
                    {
                        if (targetSurface.getNormal().isCollinearOpposite(surface.getNormal()))
                        {
                            float pdistance = MathUtilities.lineToPointDistance(targetPos.x, targetPos.z, surface.getStart().x, surface.getStart().z, surface.getEnd().x, surface.getEnd().z);
                            float xdistance = Math.abs(pdistance) - ((target.getRealWorldDimension().x) / 2f);
                            if (xdistance < 0.1f)
                                if (Math.abs(pdistance) < Math.abs(distance))
                                {
                                    closestsurface = surface;
                                    surfacetarget = targetSurface;
                                    distance = Math.abs(pdistance);
                                }
                        }
                    }
                }
            }

        }

        if (closestsurface != null && surfacetarget != null)
        {
            ArrayList<Surface> surfaces = new ArrayList<>();
            surfaces.add(closestsurface);
            surfaces.add(surfacetarget);
            return surfaces;
        } else return null;


    }

    /**
     * place un Object2D sur une arette ceci contraint a la tangence entre le centre de l'objet et l'arette
     *
     * @param edge
     * @param object2D
     */
    public void placeActorOnEdge(Edge edge, Object2D object2D)
    {
        // The model's role property, empty when missing or unreadable; below it decides whether a
        // constrained object is registered as a door.
        String role="";
        try
        {
             role=object2D.getWorldObject().getModel().getInfo().getProperties().getProperty("role","");
        }catch(Exception e){role="";}



        // Corner pairs are compared by squared length; translation keeps the shortest offset found
        // and edgeConnection its edge end.
        Vector2 translation = new Vector2(Float.MAX_VALUE, Float.MAX_VALUE);
        Vector2 edgeConnection = null;
        //on reherche le coin de l'arette le plus proche de l'un des coins de l'objet
        for (Vector2 edgeCorner : edge.getVertices())
        {
            for (Vector2 corner : object2D.getRotatedVertices())
            {
                Vector2 translationToCorner = edgeCorner.cpy().sub(corner);
                if (translationToCorner.len2() < translation.len2())
                {
                    translation.set(translationToCorner);
                    edgeConnection = edgeCorner;
                }
            }
        }
        // Corner snap applies when some corner lies within 20 stage units of an edge end and the
        // object is not a constraint; otherwise the object is laid against the edge.
        if (translation.len() < 20 && !object2D.getWorldObject().isConstraint())//contrainre a l'une des arettes de cote
        {
            float rotation = edge.getRotation();
            float objectRotation = object2D.getRotation();
            // Rotation is realigned only when the rounded angle difference is more than 1 degree
            // past a multiple of 90. Example: edge 90 and object 45 give 45 % 90 = 45, so the
            // object turns to -90; a difference of 180 gives 0 and keeps it.
            if (Math.round(Math.abs(rotation - objectRotation)) % 90 > 1)
            {
                rotation = rotation - 180;
                object2D.getWorldObject().setRotation(rotation);
                object2D.setRotation(rotation);
            }
            // Corners are read again after a possible rotation, and the nearest one is moved onto
            // the chosen edge end.
            Vector2 translationToCorner = new Vector2(Float.MAX_VALUE, Float.MAX_VALUE);
            for (Vector2 corner : object2D.getRotatedVertices())
            {
                Vector2 trans = edgeConnection.cpy().sub(corner);
                if (trans.len2() < translationToCorner.len2())
                    translationToCorner.set(trans);
            }
            object2D.moveBy(translationToCorner.x, translationToCorner.y);
        } else//contraindre par la face arriere
        {
            // The world width becomes a stage length by mapping (x, 0, 0) and the origin through
            // the world to stage matrix; example: width 0.6 gives 600, half 300. Constrained
            // objects get 0.1 extra width.
            Vector2 positionOnEdge = edge.projectPoint(object2D.getAbsoluteOrigin());
            float x=object2D.getWorldObject().getRealWorldDimension().x;
            if(object2D.getWorldObject().isConstraint())
                x+=0.1f;
            // Reads the field directly, so the transforms must have been computed before this
            // branch runs.
            float lengthOnScreen = new Vector3(x, 0.0f, 0.0f)
                    .mul(worldToSceneTransform)
                    .sub(new Vector3().mul(worldToSceneTransform))
                    .len();
            float halfLength = lengthOnScreen / 2;

            float dst0=positionOnEdge.dst(edge.getV0());
            float dst1=positionOnEdge.dst(edge.getV1());

            // Within 50 stage units, 0.05 times the scale, of the nearer end after subtracting
            // half the length, the object is pushed flush with that end. Example: half length 300
            // at 340 from V0 gives 40, so the centre moves to V0 plus 300 along the edge
            // direction.
            float maxThreshold=0.05f*getScaleX();
            if(dst0<dst1)
            {
                if((dst0-halfLength)<maxThreshold)
                    positionOnEdge.set(edge.getV0().cpy().add(edge.getDirector().nor().scl(halfLength)));
            }else
            {
                if ((dst1 - halfLength) < maxThreshold)
                    positionOnEdge.set(edge.getV1().cpy().add(edge.getDirector().nor().scl(-halfLength)));
            }

            // Ordinary objects move their centre half their stage height off the edge along its
            // normal; constrained objects go the other way by half their height, or a quarter for
            // doors.
            translation = positionOnEdge.sub(object2D.getAbsoluteOrigin());
            if (object2D.getWorldObject().isConstraint())
            {

                if(role.equals("door"))
                {
                    translation.add(edge.getNormal().scl(-object2D.getHeight() / 4f));
                }


                else
                    translation.add(edge.getNormal().scl(-object2D.getHeight() / 2f));
            }//on applique une translation selon la normale du plan
            else
                translation.add(edge.getNormal().scl(object2D.getHeight() / 2f));//on applique une translation selon la normale du plan

            object2D.moveBy(translation.x, translation.y);


            // The object faces opposite the edge's rotation. Constraints are then registered with
            // the scene at the edge point under their centre, with their world height passed as
            // stage z so it comes out as world y.
            float rotation = 180f + edge.getRotation();
            object2D.getWorldObject().setRotation(rotation);
            object2D.setRotation(rotation);
            if (object2D.getWorldObject().isConstraint()) {
                Vector3 center = new Vector3(edge.projectPoint(object2D.getAbsoluteOrigin()), object2D.getWorldObject().getRealWorldPosition().y).mul(getSceneToWorldTransform());

                if(role.equals("door"))

                    ProjectManager.getManager().getCurrentScene().addDoor(object2D.getWorldObject(), center);

                else
                    ProjectManager.getManager().getCurrentScene().addConstraint(object2D.getWorldObject(), center);
            }
        }
    }

    /**
     * Moves the object toward its projection on the arc, stopping half its width short, then turns
     * it to face the arc's centre: the angle of the centre-to-origin vector plus 180. Example: an
     * origin due east of the centre, angle 0, gives rotation 180.
     */
    public void placeActorOnArc(Arc arc, Object2D object2D)
    {
        Vector2 positionOnEdge = arc.projectPoint(object2D.getAbsoluteOrigin());
        Vector2 translation = positionOnEdge.sub(object2D.getAbsoluteOrigin());
        Vector2 trans = translation.cpy().nor().scl(object2D.getWidth() / 2f);
        translation.sub(trans);
        object2D.moveBy(translation.x, translation.y);
        Vector2 tangent = object2D.getAbsoluteOrigin().sub(arc.getCenter());
        float rotation = tangent.angle() + 180;
        object2D.getWorldObject().setRotation(rotation);
        object2D.setRotation(rotation);

    }

    /**
     * retourn l'actor Object2D selection ou null
     *
     * @return
     */
    public Object2D getSelectedActor()
    {
        // Compares by identity over a copy of the stage actors; with several matches the last
        // wins, and null is returned when nothing is selected or no actor matches.
        Object2D object2D = null;
        WorldObject selected = ProjectManager.instance.getCurrentScene().getSelectedobject();
        if (selected != null)
        {
            Array<Actor> actors = new Array<>();
            actors.addAll(getStage().getActors());
            for (Actor actor : actors)
            {

                if (actor instanceof Object2D)
                    if (((Object2D) actor).getWorldObject() == selected)
                        object2D = (Object2D) actor;
            }

        }

        return object2D;
    }

    /**
     * Picks the wall side nearest the point; only an Edge within 50 stage units is selected. Its
     * ends become a surface from stage z 0 at the start to the wall height at the end, so the
     * height comes out as world y; the fragment's height is used when the scene finds one, else
     * the preference. Example: edge (0, 0) to (3000, 0) with height 2.5 gives world (0, 0, 0) and
     * (3, 2.5, 0).
     */
    public void selectSurface(Vector2 point)
    {
        ArrayList<Shape> surfaces = new ArrayList();
        for (Wall2D wall : getWalls())
            surfaces.addAll(wall.getSides());
        if (!surfaces.isEmpty())
        {
            Shape closestShape = surfaces.get(0);
            for (int i = 1; i < surfaces.size(); i++)
            {
                if (surfaces.get(i).distanceTo(point) < closestShape.distanceTo(point))
                    closestShape = surfaces.get(i);
            }

            if (closestShape.distanceTo(point) < 50f)
                if (closestShape instanceof Edge)
                {
                    Edge edge = (Edge) closestShape;
                    Optional<WallFragment> fragment = ProjectManager.getManager().getCurrentScene().findFragment(edge);
                    float height = Preferences.WALL_HEIGHT;
                    if (fragment.isPresent())
                        height = fragment.get().getHeight();
                    Vector2 start = edge.getV0().cpy();
                    Vector2 end = edge.getV1().cpy();
                    Vector3 s = new Vector3(start, 0f).mul(getSceneToWorldTransform());
                    Vector3 e = new Vector3(end, height).mul(getSceneToWorldTransform());
                    setSelectedSurface(new Surface(s, e));

                }

        }
    }

    @Override
    public void handle(Event event) {
        if (!handle) return;
        SceneEvent EVENT = SceneEvent.valueOf(event.getTopic());
        switch (EVENT)
        {
            case DISPLAY_ACTIONS_MENU : displayRightClickMenu(event.getData()); break;
            case VOID_CLICK, OBJECT_SELECTED : removeObjectMenuList() ; break;
            case EDIT_OBJECT : Display.getDefault().asyncExec(() -> {editObject(event);});break;
            case SHOW_OBJECT : showElement(event);break;
            case HIDE_OBJECT : hideElement(event);break;
            case GENERATE_REPORT : generateReport(event);break;
            case OBJECT_DROP : objectDropped((Map<String, Object>) event.getData());break;
            case OBJECT_CHANGED : updateObject((WorldObject) event.getData());break;
            case DELETE_OBJECT : removeActor(event.getData());break;
            default : break;
        }
    }

    private void removeObjectMenuList()
    {
        ObjectMenuList.getInstance(null).remove();
    }

    /**
     * The location is in screen coordinates, defaulting to (600, 600), and is converted in place
     * to stage coordinates, flipping y, before dropActor uses it.
     */
    public void objectDropped(Map<String, Object> data) {
        Object object = data.get("object");
        Vector2 location = (Vector2) data.getOrDefault("location", new com.badlogic.gdx.math.Vector2(600, 600));
        stage.screenToStageCoordinates(location);
        dropActor(object, location.x, location.y);
    }

    /**
     * Only KitchenElement data produces a report; other data is ignored.
     */
    private void generateReport(Event event) {
        if(event.getData()!=null&&event.getData() instanceof  KitchenElement)
        {
            KitchenElement kitchenElement=((KitchenElement) event.getData());
            ElementReport report=new ElementReport(kitchenElement);
            report.generate(true);
        }
    }

    /**
     * Puts the listed actor back on the stage if missing and restores altitude order; any
     * exception is caught and only logged to stderr.
     */
    private void showElement(Event event) {
        if(event.getData() instanceof WorldObject)
        {
            Object2D object2D =null;
            try
            {
                object2D=getObject((WorldObject)event.getData());
                if(!stage.getActors().contains(object2D,true))
                    stage.addActor(object2D);
                stage.getActors().sort(AltitudeSorter.getSorter());
            }
            catch (Exception e)
            {
                System.err.println("error displaying object2D "+event.getData());
            }
        }
    }
    /**
     * Hiding is delegated to the scene; the actor itself is not touched here.
     */
    private void hideElement(Event event) {
        Object data=event.getData();
        if(data!=null&&data instanceof WorldObject)
        {
            ProjectManager.getManager().getCurrentScene().hide((WorldObject) data);
        }
    }

    /**
     * Runs on the SWT thread through handle; only wall and geometry actors are edited, other data
     * is ignored.
     */
    private void editObject(Event event) {

        Object target = event.getData();

       if (target instanceof Wall2D ||target instanceof GeometryObject2D)
            editWall((Object2D) target);
    }

    /**
     * Needs an open project and data that is a map holding an actions list; a failed cast prints
     * the trace and returns. The menu is placed at the pointer through uiStage's camera, which
     * turns y-down screen pixels into UI stage units, drawn above other actors and given that
     * stage's keyboard and scroll focus.
     */
    private void displayRightClickMenu(Object data)
    {
        if (ProjectManager.getInstance()
                .getCurrentProject() == null)
            return;
        ObjectMenuList menu = null;
        try
        {
            Map<String, Object> details = (Map<String, Object>) data;

            List<ActionItem> actions = (List<ActionItem>) details.get("actions");
            menu = ObjectMenuList.getInstance(actions);
        } catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        int mx = Gdx.input.getX();
        int my = Gdx.input.getY();
        com.badlogic.gdx.math.Vector3 temp = uiStage.getCamera().unproject(new com.badlogic.gdx.math.Vector3(mx, my, 0));
        menu.setPosition(temp.x, temp.y);
        menu.setZIndex(1000);
        uiStage.addActor(menu);
        uiStage.setKeyboardFocus(menu);
        uiStage.setScrollFocus(menu);


    }

    /**
     * Stage units per world unit on both axes, matching the 1/1000 scale in the transforms.
     */
    public float getScaleX()
    {
        return 1000;
    }

    public float getScaleY()
    {
        return 1000;
    }

    @Override
    public ChangeCommandController getChangeCommandController()
    {

        return changeCommandController;
    }

    public void setChangeCommandController(ChangeCommandController changeCommandController)
    {
        this.changeCommandController = changeCommandController;
    }

    /**
     * Linear search by identity over the controller's list; first match or null. Actors taken off
     * the stage are still found, unlike with getActor.
     */
    @Override
    public Object2D getObject(WorldObject worldObject)
    {
        Object2D object2D = null;

        for (Actor actor : actors)
        {
            if (actor instanceof Object2D && ((Object2D) actor).getWorldObject() == worldObject)
            {
                object2D = (Object2D) actor;
                break;
            }
        }
        return object2D;
    }

    @Override
    public Stage getUIStage()
    {
        return uiStage;
    }

    @Override
    public float[] getScales()
    {

        return new float[]{getScaleX(), getScaleY()};
    }

    /**
     * Rebuilds the edge list from every Object2D on the stage, walking a copy of the actor array.
     */
    public void debugEdges()
    {
        if (edges == null)
            edges = new ArrayList<>();
        edges.clear();

        Array<Actor> actors = new Array<>();
        actors.addAll(getStage().getActors());
        for (Actor actor : actors)
        {
            if (actor instanceof Object2D)
            {
                Object2D object2d = (Object2D) actor;
                edges.addAll(object2d.calculateEdges());
            }
        }
    }

    /**
     * Same rebuild, but the given object's own edges are left out, compared by identity.
     */
    public void debugEdges(Object2D object2D)
    {
        if (edges == null)
            edges = new ArrayList<>();
        edges.clear();

        Array<Actor> actors = new Array<>();
        actors.addAll(getStage().getActors());
        for (Actor actor : actors)
        {
            if (actor instanceof Object2D)
            {

                Object2D object2dX = (Object2D) actor;
                if (object2dX != object2D)
                    edges.addAll(object2dX.calculateEdges());
            }
        }

    }

    private boolean debugEdges;

    public boolean isDebugEdges()
    {
        return debugEdges;
    }

    public void setDebugEdges(boolean debugEdges)
    {
        this.debugEdges = debugEdges;
    }

    public ArrayList<Edge> getEdges()
    {
        return edges;
    }

    public void setEdges(ArrayList<Edge> edges)
    {
        this.edges = edges;
    }

    /**
     * Created on first call and shared through the static field by every caller.
     */
    public static PolygonSpriteBatch getPolyBatch()
    {
        if (polyBatch == null)
            polyBatch = new PolygonSpriteBatch();
        return polyBatch;
    }

    public ArrayList<Vector2> getCriticalPoints()
    {
        if (criticalPoints == null)
            calculateCriticalPoints();
        return criticalPoints;
    }

    /**
     * Clears the selection, puts the PolygonDrawer singleton on the stage once, gives it the stage
     * to world matrix and starts it closed for POLYGON and open for any other type, with keyboard
     * focus on the UI stage.
     */
    public void drawShape(ShapeType type)
    {
        GroupSelection.getInstance().clearSelection();
        CompoundShape shape = null;
        for (Actor actor : stage.getActors())
        {
            if (actor instanceof CompoundShape)
            {
                shape = (CompoundShape) actor;
                break;
            }
        }

        if (!stage.getActors().contains(PolygonDrawer.getInstance(), true))
        {
            stage.addActor(PolygonDrawer.getInstance());
        }
        PolygonDrawer.getInstance().setTransform(getSceneToWorldTransform());
        boolean closed = type == ShapeType.POLYGON;
        PolygonDrawer.getInstance().begin(closed);
        getUIStage().setKeyboardFocus(PolygonDrawer.getInstance());
    }

    public Surface getSelectedSurface()
    {
        return selectedSurface;
    }

    public void setSelectedSurface(Surface selectedSurface)
    {
        this.selectedSurface = selectedSurface;
    }

    /**
     * A fresh list of the Wall2D actors on the stage, in drawing order.
     */
    public ArrayList<Wall2D> getWalls()
    {
        ArrayList<Wall2D> walls = new ArrayList<>();
        Array<Actor> actors = new Array<>();
        actors.addAll(getStage().getActors());
        for (Actor actor : actors)
        {
            if (actor instanceof Wall2D)
                walls.add((Wall2D) actor);
        }
        return walls;
    }

    /**
     * Hands the actor's world object to PolygonDrawer for editing and hides the actor; updateWall
     * and updateGeometryObject show it again. When the cast or the edit call throws, the actor
     * stays visible and a message is printed.
     */
    public void editWall(Object2D geometryObject)
    {
        GroupSelection.getInstance().clearSelection();
        if (!stage.getActors().contains(PolygonDrawer.getInstance(), true))
        {
            stage.addActor(PolygonDrawer.getInstance());
        }
        PolygonDrawer.getInstance().setTransform(getSceneToWorldTransform());
        try
        {
            PolygonDrawer.getInstance().edit((GeometryObject) geometryObject.getWorldObject());
            geometryObject.setVisible(false);
        } catch (Exception e)
        {
            System.err.println("unable to get a polygin from wall object");
        }
    }

    /**
     * First wall on the stage whose geometry equals the shape; null when none.
     */
    public Wall2D getWall(CompoundShape compoundShape)
    {
        Wall2D wall = null;
        for (Wall2D wallX : getWalls())
        {
            if (wallX.getGeometry().equals(compoundShape))
            {
                wall = wallX;
                break;
            }
        }
        return wall;
    }

    /**
     * Rebuilds from scratch, unlike the appends in addObject2D, so sides of walls no longer on the
     * stage are dropped.
     */
    public void calculateWallSurfaces()
    {
        if (wallsSurfaces == null)
            wallsSurfaces = new ArrayList<>();
        wallsSurfaces.clear();
        for (Wall2D wall : getWalls())
            wallsSurfaces.addAll(wall.getSides());

    }

    /**
     * Searches only the actors on the stage, by identity; null when none matches.
     */
    private Object2D getActor(WorldObject worldObject)
    {

        for (Actor actor : stage.getActors())
        {
            if (actor instanceof Object2D)
            {
                Object2D object2D = (Object2D) actor;
                if (object2D.getWorldObject() == worldObject)
                    return object2D;
            }
        }
        return null;
    }

    /**
     * Computed on first use; afterwards the cached list is returned as it stands.
     */
    public ArrayList<Shape> getWallsSurfaces()
    {
        if (wallsSurfaces == null)
            calculateWallSurfaces();
        return wallsSurfaces;
    }

    public ArrayList<GeometryObject2D> getGeometries()
    {
        ArrayList<GeometryObject2D> geometries = new ArrayList<>();
        for (Actor actor : stage.getActors())
        {
            if (actor instanceof GeometryObject2D)
                geometries.add((GeometryObject2D) actor);
        }
        return geometries;
    }

    @Override
    public void rectifyPosition(Object2D object2d)
    {
        if (object2d.getWorldObject().getType() == WorldObject.ObjectType.POLY)
            return;

        if (!getWallsSurfaces().isEmpty())
        {
            Shape closestShape = getWallsSurfaces().get(0);
            ArrayList<Edge> edges = object2d.getEdges();
            Edge closestEdge = edges.get(0);
            if (edges != null)
            {
                if (edges.size() == 4)
                {
                    float closestDistance = 1E07f;
                    for (int i = 0; i < getWallsSurfaces().size(); i++)
                    {
                        Shape shape = getWallsSurfaces().get(i);
                        for (int j = 0; j < edges.size(); j++)
                        {
                            Edge edge = edges.get(j);
                            if (shape.distanceTo(edge.getMiddle()) < closestDistance)
                            {
                                closestEdge = edge;
                                closestShape = shape;
                                closestDistance = shape.distanceTo(edge.getMiddle());
                            }
                        }
                    }
                }
            }
            float dst = closestShape.distanceTo(closestEdge.getMiddle());
            dst=dst/getScaleX();

            if (closestEdge != null && closestShape.distanceTo(closestEdge.getMiddle()) / getScaleX() < 0.1f)
            {
                if (closestShape instanceof Edge)
                    placeActorOnEdge((Edge) closestShape, object2d);
                if (closestShape instanceof Arc)
                    placeActorOnArc((Arc) closestShape, object2d);

            }
        }
        WorldObject target = object2d.getWorldObject();
        if (!object2d.getWorldObject().isConstraint() && !(target instanceof Wall) && !target.getType().equals(WorldObject.ObjectType.POLY) && !target.getType().equals(WorldObject.ObjectType.MODELED))
            adaptobjecttoBrothersBySurface(object2d);

    }

    /**
     * Adds the SurfaceSelector singleton and gives it stage keyboard focus only when it is not
     * already on the stage.
     */
    public void addSurfaceSelector()
    {

        if (!stage.getActors().contains(SurfaceSelector.getInstance(), true))
        {
            stage.addActor(SurfaceSelector.getInstance());
            stage.setKeyboardFocus(SurfaceSelector.getInstance());
        }

    }

    /**
     * Transforms a copy, leaving the argument unchanged; it reads the field directly, so the
     * transforms must exist before the call.
     */
    public Vector3 toRealWorldCoordinate(Vector3 coords)
    {
        return coords.cpy().mul(sceneToWorldTransform);
    }

    @Override
    public void clear()
    {
        GroupSelection.getInstance().clearSelection();
        for (Actor actor : actors)
        {
            if (actor instanceof Object2D)
            {
                ((Object2D) actor).remove();
                ((Object2D) actor).dispose();
            }
            if (actor instanceof Plinth)
                ((Plinth) actor).remove();

            if (actor instanceof Wall2D)
                ((Wall2D) actor).remove();

        }
        actors.clear();
        stage.clear();
        stage.addActor(stack);
    }

    @Override
    public void addActor(Object actor)
    {
    }

    @Override
    public void removeActor(Object actor)
    {
        try
        {
            Object2D object2D = getObject((WorldObject) actor);
            actors.remove(object2D);
            object2D.delete();
            if (actor instanceof Wall)
                calculateWallSurfaces();
        } catch (NullPointerException | ClassCastException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void reloadActor(WorldObject... worldObject) {

    }


    public boolean isHandle() {
        return handle;
    }

    public void setHandle(boolean handle) {
        this.handle = handle;
    }

    @Override
    public Stage getStage() {
        return stage;
    }



}
