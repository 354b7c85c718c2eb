package harness;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * One LwjglApplication (the real LWJGL 2 backend, 800x600, needs a display) for the whole test
 * JVM. Its listener hands every call to the listener a test installs, so each test runs the
 * program's own ApplicationListener or Game in it. Input is fed to the InputProcessor that listener
 * sets, on the render thread, and each event is followed by one rendered frame.
 */
public final class GdxHarness {
    private static final long TIMEOUT_S = 30;
    private static TestInput input;
    private static Thread renderThread;
    private static volatile ApplicationListener current;
    private static volatile long frames;
    private static volatile Throwable failure;

    private GdxHarness() {
    }

    /**
     * Only the first call builds the application. input is set only once create() has run, so
     * later calls return at once.
     */
    private static synchronized void start() {
        if (input != null) return;
        // A static switch, so it is set before the application is made.
        LwjglApplicationConfiguration.disableAudio = true;
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.title = "tests";
        config.width = 800;
        config.height = 600;
        // Keeps closing the window from calling System.exit on the test JVM.
        config.forceExit = false;
        CountDownLatch created = new CountDownLatch(1);
        new LwjglApplication(new ApplicationListener() {
            @Override public void create() {
                // Kept so onRender can run a task inline on this thread. Posting it and waiting
                // from the render thread would block that thread on its own queue.
                renderThread = Thread.currentThread();
                Gdx.input = new TestInput(Gdx.input);
                created.countDown();
            }
            @Override public void resize(int width, int height) { guard(l -> { l.resize(width, height); return null; }); }
            @Override public void render() {
                guard(l -> { l.render(); return null; });
                ((TestInput) Gdx.input).endFrame();
                // Only this thread writes frames, so the non-atomic increment is never lost. The
                // volatile lets the test thread see it.
                frames++;
            }
            @Override public void pause() { guard(l -> { l.pause(); return null; }); }
            @Override public void resume() { guard(l -> { l.resume(); return null; }); }
            @Override public void dispose() { guard(l -> { l.dispose(); return null; }); }
        }, config);
        try {
            if (!created.await(TIMEOUT_S, TimeUnit.SECONDS)) throw new IllegalStateException("the libGDX application did not start: is DISPLAY set?");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        input = (TestInput) Gdx.input;
    }

    /** A failure in the installed listener is kept for the test thread, not left to end the loop. */
    private static void guard(Function<ApplicationListener, Void> call) {
        ApplicationListener listener = current;
        // Once a failure is kept, the listener gets no further calls until install clears it.
        if (listener == null || failure != null) return;
        try {
            call.apply(listener);
        } catch (Throwable t) {
            failure = t;
        }
    }

    /** The test-owned Gdx.input, where a test declares keys held. */
    public static TestInput input() {
        start();
        return input;
    }

    /**
     * Disposes the listener installed before, clears the input state, the InputProcessor and the
     * clear colour, then runs the new listener's create() and resize() on the render thread and
     * lets one frame render.
     */
    public static void install(ApplicationListener listener) {
        start();
        frame(() -> {
            ApplicationListener old = current;
            // If create() or resize() throws, current stays null. The half-made listener then
            // never renders, and the exception reaches the caller through onRender.
            current = null;
            failure = null;
            input.reset();
            Gdx.input.setInputProcessor(null);
            if (old != null) old.dispose();
            Gdx.gl.glClearColor(0, 0, 0, 0); // the GL state a new window starts with
            Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
            listener.create();
            listener.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            current = listener;
            return null;
        });
    }

    /** Runs the task on the render thread and waits for it, rethrowing what it throws. */
    public static <T> T onRender(Callable<T> task) {
        start();
        // Run inline here; posting from the render thread would wait on a frame that cannot come.
        if (Thread.currentThread() == renderThread) {
            try {
                return task.call();
            } catch (Exception e) {
                throw rethrow(e);
            }
        }
        FutureTask<T> future = new FutureTask<>(task);
        Gdx.app.postRunnable(future);
        try {
            return future.get(TIMEOUT_S, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Rethrows the task's own exception rather than the ExecutionException around it.
            throw rethrow(e.getCause());
        } catch (Exception e) {
            // On a timeout the task may still run later, in some later frame.
            throw new AssertionError("the render thread did not run the task", e);
        }
    }

    public static void onRender(Runnable task) {
        onRender(() -> {
            task.run();
            return null;
        });
    }

    /** Lets n more frames render, then rethrows any failure of the installed listener. */
    public static void frames(int n) {
        start();
        // The target counts from the frames done so far, not from any earlier call.
        awaitFrame(frames + n);
    }

    private static void awaitFrame(long frame) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_S);
        // Polls every 2 ms. It stops early once the listener has failed, so that failure is thrown
        // rather than a timeout.
        while (frames < frame && failure == null) {
            if (System.nanoTime() > deadline) throw new AssertionError("no frame rendered for " + TIMEOUT_S + " s");
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (failure != null) throw rethrow(failure);
    }

    /** Runs the task on the render thread, then lets the frame after it render. */
    private static <T> T frame(Callable<T> task) {
        // at holds the frame count as seen on the render thread when the task ran. The wait is
        // then for a render finished after the task.
        long[] at = new long[1];
        T result = onRender(() -> {
            at[0] = frames;
            return task.call();
        });
        awaitFrame(at[0] + 1);
        return result;
    }

    private static boolean deliver(Runnable state, Function<InputProcessor, Boolean> event) {
        return frame(() -> {
            state.run();
            // With no InputProcessor set, the event is dropped and false is returned.
            InputProcessor processor = Gdx.input.getInputProcessor();
            return processor != null && event.apply(processor);
        });
    }

    // Input events in screen pixels (y down), as the backend delivers them, pointer 0; each returns
    // whether the InputProcessor handled it.

    public static boolean touchDown(int x, int y, int button) {
        // Input state is updated before the processor sees the event, so a handler polling
        // Gdx.input sees this pointer and button.
        return deliver(() -> { input.pointer(x, y); input.touch(button, true); }, p -> p.touchDown(x, y, 0, button));
    }

    public static boolean touchDragged(int x, int y) {
        return deliver(() -> input.pointer(x, y), p -> p.touchDragged(x, y, 0));
    }

    public static boolean touchUp(int x, int y, int button) {
        return deliver(() -> { input.pointer(x, y); input.touch(button, false); }, p -> p.touchUp(x, y, 0, button));
    }

    public static boolean mouseMoved(int x, int y) {
        return deliver(() -> input.pointer(x, y), p -> p.mouseMoved(x, y));
    }

    /** The wheel turned by amount (positive: toward the user) with the pointer at x, y. */
    public static boolean scrolled(int x, int y, int amount) {
        // scrolled() carries no position, so the pointer is set for handlers that read it from
        // Gdx.input.
        return deliver(() -> input.pointer(x, y), p -> p.scrolled(amount));
    }

    public static boolean keyDown(int key) {
        return deliver(() -> input.key(key, true), p -> p.keyDown(key));
    }

    public static boolean keyUp(int key) {
        return deliver(() -> input.key(key, false), p -> p.keyUp(key));
    }

    /** keyDown then keyUp. */
    public static void key(int key) {
        keyDown(key);
        keyUp(key);
    }

    /** A left press and release at x, y. */
    public static void click(int x, int y) {
        touchDown(x, y, Input.Buttons.LEFT);
        touchUp(x, y, Input.Buttons.LEFT);
    }

    /** Press at x0, y0, move to x1, y1 in the given number of steps, release there. */
    public static void drag(int button, int x0, int y0, int x1, int y1, int steps) {
        touchDown(x0, y0, button);
        // Integer division truncates the steps in between; the last step lands on x1,y1. With
        // steps of 0 or less there is only a press and a release.
        for (int i = 1; i <= steps; i++) touchDragged(x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        touchUp(x1, y1, button);
    }

    /** A field of the object or of its superclasses, private ones too. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        // The most derived class is searched first, so a shadowing field wins.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + target.getClass());
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException) return (RuntimeException) t;
        // Errors propagate as they are; checked exceptions are wrapped.
        if (t instanceof Error) throw (Error) t;
        return new RuntimeException(t);
    }
}
