package test;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import java.awt.Canvas;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

/**
 * Resize listener of LibGdGridZoomOKI's frame: records the frame size and, on the first resize,
 * when the frame has a real size, adds the canvas and starts the app on it.
 */
public class FrameComponentListener extends ComponentAdapter {
	private final JFrame frame;

	public FrameComponentListener(JFrame frame) {
		this.frame = frame;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// The size is recorded on every resize, not only the first.
		LibGdGridZoomOKI.lastwidth = e.getComponent().getWidth();
		LibGdGridZoomOKI.lasthight = e.getComponent().getHeight();
		// Only the first resize builds the canvas and the app; later ones only record the size.
		if (LibGdGridZoomOKI.lastcanvass == null) {
			Canvas canvas = new Canvas();
			canvas.setSize(LibGdGridZoomOKI.lastwidth, LibGdGridZoomOKI.lasthight);
			frame.add(canvas);
			LibGdGridZoomOKI.lastcanvass = canvas;
			// The app renders into the canvas added to the frame.
			new LwjglApplication(new LibGdGridZoomOKI(), new LwjglApplicationConfiguration(), canvas);
		}
	}
}
