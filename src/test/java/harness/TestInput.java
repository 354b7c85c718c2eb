/*
 * Stands in for Gdx.input so that tests control keys, buttons and the pointer, while every other
 * query goes to the backend's input. The test thread uses hold and release, and GdxHarness calls
 * key, pointer and touch on the render thread before each event it sends. endFrame runs after
 * every rendered frame, and reset runs when a listener is installed. Concurrent sets and volatile
 * fields let the test thread and the render thread share this state. Each overridden query also
 * ORs in the backend's answer, so real device input still counts.
 */
package harness;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tests' Gdx.input: delegates to the backend's input, but keys a test declares held count as
 * pressed, and the pointer, touch and button state come from the events GdxHarness feeds. What is
 * "just" pressed or touched, and the pointer deltas, last one frame.
 */
public class TestInput implements Input {
    /**
     * The backend's input, which answers every query not simulated here.
     */
    private final Input real;
    /**
     * Keys down, whether declared with hold or sent as key events.
     */
    private final Set<Integer> held = ConcurrentHashMap.newKeySet();
    /**
     * Keys that went down since the last endFrame.
     */
    private final Set<Integer> justPressed = ConcurrentHashMap.newKeySet();
    private final Set<Integer> buttons = ConcurrentHashMap.newKeySet();
    /**
     * pointerSet stays false until the first pointer event, and until then position and delta
     * queries fall back to the backend.
     */
    private volatile boolean pointerSet, touched, justTouched;
    private volatile int x, y, deltaX, deltaY;

    TestInput(Input real) {
        this.real = real;
    }

    /** Declares keys held down (Shift, Ctrl, W ...) until released, without sending events. */
    public void hold(int... keys) {
        for (int key : keys) held.add(key);
    }

    public void release(int... keys) {
        for (int key : keys) held.remove(key);
    }

    void key(int key, boolean down) {
        // held.add returns false for a key already down, so a repeated keyDown, or one for a key
        // declared with hold, does not count as just pressed.
        if (down && held.add(key)) justPressed.add(key);
        // A keyUp also clears a key declared with hold.
        if (!down) held.remove(key);
    }

    void pointer(int x, int y) {
        // The first pointer event gives zero deltas. For example, pointer(100, 50) then
        // pointer(130, 40) gives deltas of 30 and -10.
        deltaX = pointerSet ? x - this.x : 0;
        deltaY = pointerSet ? y - this.y : 0;
        this.x = x;
        this.y = y;
        pointerSet = true;
    }

    void touch(int button, boolean down) {
        // touched follows only the latest press or release, whatever the button. Releasing one
        // button clears it even if another stays in buttons.
        touched = down;
        if (down) {
            justTouched = true;
            buttons.add(button);
        } else {
            buttons.remove(button);
        }
    }

    /**
     * Clears only the one-frame state: held keys, buttons and the pointer position stay.
     */
    void endFrame() {
        justPressed.clear();
        justTouched = false;
        deltaX = deltaY = 0;
    }

    /**
     * The pointer is forgotten too, so getX and getY go back to the backend.
     */
    void reset() {
        endFrame();
        held.clear();
        buttons.clear();
        touched = pointerSet = false;
    }

    @Override public boolean isKeyPressed(int key) {
        // ANY_KEY is pressed while any key is held.
        return held.contains(key) || key == Keys.ANY_KEY && !held.isEmpty() || real.isKeyPressed(key);
    }
    @Override public boolean isKeyJustPressed(int key) {
        return justPressed.contains(key) || key == Keys.ANY_KEY && !justPressed.isEmpty() || real.isKeyJustPressed(key);
    }
    @Override public boolean isButtonPressed(int button) { return buttons.contains(button) || real.isButtonPressed(button); }
    /**
     * A button counts as just pressed only in the frame of a press, and only while it is held.
     */
    @Override public boolean isButtonJustPressed(int button) { return justTouched && buttons.contains(button) || real.isButtonJustPressed(button); }
    @Override public boolean isTouched() { return touched || real.isTouched(); }
    /**
     * Only pointer 0 is simulated; other pointers come from the backend.
     */
    @Override public boolean isTouched(int pointer) { return pointer == 0 ? isTouched() : real.isTouched(pointer); }
    @Override public boolean justTouched() { return justTouched || real.justTouched(); }
    @Override public int getX() { return pointerSet ? x : real.getX(); }
    @Override public int getX(int pointer) { return pointer == 0 ? getX() : real.getX(pointer); }
    @Override public int getY() { return pointerSet ? y : real.getY(); }
    @Override public int getY(int pointer) { return pointer == 0 ? getY() : real.getY(pointer); }
    @Override public int getDeltaX() { return pointerSet ? deltaX : real.getDeltaX(); }
    @Override public int getDeltaX(int pointer) { return pointer == 0 ? getDeltaX() : real.getDeltaX(pointer); }
    @Override public int getDeltaY() { return pointerSet ? deltaY : real.getDeltaY(); }
    @Override public int getDeltaY(int pointer) { return pointer == 0 ? getDeltaY() : real.getDeltaY(pointer); }

    /**
     * The processor stays in the backend, so the backend's own events and GdxHarness's deliver
     * reach the same processor.
     */
    @Override public void setInputProcessor(InputProcessor processor) { real.setInputProcessor(processor); }
    @Override public InputProcessor getInputProcessor() { return real.getInputProcessor(); }
    @Override public float getAccelerometerX() { return real.getAccelerometerX(); }
    @Override public float getAccelerometerY() { return real.getAccelerometerY(); }
    @Override public float getAccelerometerZ() { return real.getAccelerometerZ(); }
    @Override public float getGyroscopeX() { return real.getGyroscopeX(); }
    @Override public float getGyroscopeY() { return real.getGyroscopeY(); }
    @Override public float getGyroscopeZ() { return real.getGyroscopeZ(); }
    @Override public int getMaxPointers() { return real.getMaxPointers(); }
    @Override public float getPressure() { return real.getPressure(); }
    @Override public float getPressure(int pointer) { return real.getPressure(pointer); }
    @Override public void getTextInput(TextInputListener listener, String title, String text, String hint) { real.getTextInput(listener, title, text, hint); }
    @Override public void setOnscreenKeyboardVisible(boolean visible) { real.setOnscreenKeyboardVisible(visible); }
    @Override public void vibrate(int milliseconds) { real.vibrate(milliseconds); }
    @Override public void vibrate(long[] pattern, int repeat) { real.vibrate(pattern, repeat); }
    @Override public void cancelVibrate() { real.cancelVibrate(); }
    @Override public float getAzimuth() { return real.getAzimuth(); }
    @Override public float getPitch() { return real.getPitch(); }
    @Override public float getRoll() { return real.getRoll(); }
    @Override public void getRotationMatrix(float[] matrix) { real.getRotationMatrix(matrix); }
    @Override public long getCurrentEventTime() { return real.getCurrentEventTime(); }
    @Override public void setCatchBackKey(boolean catchBack) { real.setCatchBackKey(catchBack); }
    @Override public boolean isCatchBackKey() { return real.isCatchBackKey(); }
    @Override public void setCatchMenuKey(boolean catchMenu) { real.setCatchMenuKey(catchMenu); }
    @Override public boolean isCatchMenuKey() { return real.isCatchMenuKey(); }
    @Override public void setCatchKey(int keycode, boolean catchKey) { real.setCatchKey(keycode, catchKey); }
    @Override public boolean isCatchKey(int keycode) { return real.isCatchKey(keycode); }
    @Override public boolean isPeripheralAvailable(Peripheral peripheral) { return real.isPeripheralAvailable(peripheral); }
    @Override public int getRotation() { return real.getRotation(); }
    @Override public Orientation getNativeOrientation() { return real.getNativeOrientation(); }
    @Override public void setCursorCatched(boolean catched) { real.setCursorCatched(catched); }
    @Override public boolean isCursorCatched() { return real.isCursorCatched(); }
    @Override public void setCursorPosition(int x, int y) { real.setCursorPosition(x, y); }
}
