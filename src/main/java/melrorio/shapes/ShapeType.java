package melrorio.shapes;

/**
 * The kind of shape to draw: a closed outline, or an open line.
 */
public enum ShapeType {
	/**
	 * POLYGON joins the last point back to the first; POLYLINE does not.
	 */
	POLYGON, POLYLINE
}
