package melrorio.Commun;

import melrorio.assets.Material;

/**
 * Preferences of a scene.
 */
public class Preferences {
	/** default wall height, metres */
	public static float WALL_HEIGHT = 2.5f;
	/**
	 * Per scene and null until set. WALL_HEIGHT is static and shared by all scenes.
	 */
	private Material wallMtl;

	public Material getWallMtl() {
		return wallMtl;
	}

	public void setWallMtl(Material wallMtl) {
		this.wallMtl = wallMtl;
	}
}
