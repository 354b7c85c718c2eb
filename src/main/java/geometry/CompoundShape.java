package geometry;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A shape made of nodes (polygons, edges, arcs), with an optional extrusion: the hole cut in it.
 */
public class CompoundShape extends Actor {
	private final List<Shape> nodes = new ArrayList<>();
	private CompoundShape extrusion;
	private boolean perfored;

	public List<Shape> getNodes() {
		return nodes;
	}

	public void addNode(Shape shape) {
		nodes.add(shape);
	}

	/**
	 * Made on first request, so this never returns null. An empty extrusion means no hole.
	 */
	public CompoundShape getExtrusion() {
		if (extrusion == null)
			extrusion = new CompoundShape();
		return extrusion;
	}

	public void setExtrusion(CompoundShape extrusion) {
		this.extrusion = extrusion;
	}

	public void setPerfored(boolean perfored) {
		this.perfored = perfored;
	}
}
