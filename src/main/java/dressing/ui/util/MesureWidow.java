/*
 * Edits one kitchen element's width, height and depth through a single reusable window. The caller
 * sets the element, then show rebuilds the shell from its current dimension in millimetres. apply
 * checks all three fields before changing anything, then notifies the views with OBJECT_CHANGED.
 */
package dressing.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import dressing.events.EventDriver;
import dressing.model.Space3DFree;
import melrorio.object3d.KitchenElement;
import melrorio.scenes.SceneEvent;
import param.MechanicPublicParam;

/**
 * The measures window of a kitchen element: its width, height and depth in mm. Applied, they go
 * through the element's global.* parameters where it has them, else to its dimension.
 */
public class MesureWidow {
	private static MesureWidow instance;
	/**
	 * LABELS, PARAMS and the fields share indices: 0 is width, 1 height and 2 depth.
	 */
	private static final String[] LABELS = { "Largeur (mm)", "Hauteur (mm)", "Profondeur (mm)" };
	private static final String[] PARAMS = { "global.l", "global.h", "global.p" };
	private KitchenElement element;
	private Shell shell;
	private Text[] fields;

	public static MesureWidow getInstance() {
		// Created on first use, and every caller then shares this one window.
		if (instance == null)
			instance = new MesureWidow();
		return instance;
	}

	/**
	 * Must be called before show and apply, because both read this element.
	 */
	public void setKitchenElemtn(KitchenElement element) {
		this.element = element;
	}

	public void show() {
		// An open window is closed first, so only one measures shell exists and the old fields are
		// dropped.
		if (shell != null && !shell.isDisposed())
			shell.dispose();
		shell = new Shell(Display.getDefault());
		shell.setText("Mesures - " + element.getName());
		shell.setLayout(new GridLayout(2, false));
		float[] values = { element.getRealWorldDimension().x, element.getRealWorldDimension().y, element.getRealWorldDimension().z };
		fields = new Text[3];
		for (int i = 0; i < 3; i++) {
			new Label(shell, SWT.NONE).setText(LABELS[i]);
			fields[i] = new Text(shell, SWT.BORDER);
			// Metres shown as rounded millimetres: a width of 0.6 shows as 600.
			fields[i].setText(String.valueOf(Math.round(values[i] * 1000)));
			fields[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		Button apply = new Button(shell, SWT.PUSH);
		apply.setText("Appliquer");
		apply.addListener(SWT.Selection, e -> apply());
		shell.pack();
		shell.open();
	}

	public Text[] getFields() {
		return fields;
	}

	/**
	 * Applies the fields to the element and tells the views; a field that holds no positive number
	 * leaves the element as it was and the window open.
	 */
	public void apply() {
		float[] mm = new float[3];
		for (int i = 0; i < 3; i++) {
			try {
				mm[i] = Float.parseFloat(fields[i].getText().trim());
			} catch (NumberFormatException e) {
				return;
			}
			// The negated test also rejects NaN, which Float.parseFloat accepts from the text NaN.
			if (!(mm[i] > 0))
				return;
		}
		boolean parametric = element.getDesignObject() instanceof Space3DFree;
		for (int i = 0; i < 3; i++) {
			MechanicPublicParam param = element.getMechanicDesign().getPublicParam(PARAMS[i]);
			// Only parametric elements have their parameters rewritten, stored as whole
			// millimetres: 599.6 becomes 600.
			if (parametric && param != null)
				param.setDefaultvalue(String.valueOf(Math.round(mm[i])));
		}
		// update reads the parameters back, so a global.l of 600 sets the width to 0.6; a missing
		// global.h or global.p leaves that value as it was.
		if (parametric)
			((Space3DFree) element.getDesignObject()).update();
		// Written directly when the element is not parametric or lacks global.l; the alternate
		// depth w is kept.
		if (!parametric || element.getMechanicDesign().getPublicParam("global.l") == null)
			element.getRealWorldDimension().set(mm[0] / 1000f, mm[1] / 1000f, mm[2] / 1000f, element.getRealWorldDimension().w);
		element.setRequireRefrech(true);
		// The window closes before the event goes out; because delivery is synchronous, handlers
		// such as the selection panel update before apply returns.
		shell.dispose();
		EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_CHANGED, element);
	}
}
