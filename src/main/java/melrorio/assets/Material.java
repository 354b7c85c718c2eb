package melrorio.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

/**
 * A material whose albedo map is an image file, loaded by prepare().
 */
public class Material {
	private final String albedoPath;
	private Texture albedoMap;

	public Material(String albedoPath) {
		this.albedoPath = albedoPath;
	}

	public void prepare() {
		// Loaded on first use and reused after. A failed load throws and leaves the map null.
		if (albedoMap == null)
			albedoMap = new Texture(Gdx.files.absolute(albedoPath));
	}

	public Texture getAlbedoMap() {
		prepare();
		return albedoMap;
	}
}
