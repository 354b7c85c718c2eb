package melrorio.object3d;

/**
 * The model an object is made from.
 */
public class Model {
	/**
	 * The field is final, so callers can keep the returned info.
	 */
	private final ModelInfo info = new ModelInfo();

	public ModelInfo getInfo() {
		return info;
	}
}
