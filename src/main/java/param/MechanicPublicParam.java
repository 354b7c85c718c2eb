package param;

/**
 * A public parameter of an element's design; lengths are millimetre strings.
 */
public class MechanicPublicParam {
	/**
	 * The key under which MechanicDesign files this param.
	 */
	private final String name;
	private String defaultvalue;

	public MechanicPublicParam(String name, String defaultvalue) {
		this.name = name;
		this.defaultvalue = defaultvalue;
	}

	public String getName() {
		return name;
	}

	public String getDefaultvalue() {
		return defaultvalue;
	}

	public void setDefaultvalue(String defaultvalue) {
		this.defaultvalue = defaultvalue;
	}
}
