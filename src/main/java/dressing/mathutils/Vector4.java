/*
 * Mutable four-float value: the constructor, both set methods and scl write these fields in place
 * and return this for chaining, while cpy makes an independent copy.
 */
package dressing.mathutils;

/**
 * Object dimension: x width, y height, z depth, w alternate depth (metres).
 */
public class Vector4 {
	public float x, y, z, w;

	public Vector4() {
	}

	public Vector4(float x, float y, float z, float w) {
		set(x, y, z, w);
	}

	public Vector4 set(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
		return this;
	}

	public Vector4 set(Vector4 v) {
		return set(v.x, v.y, v.z, v.w);
	}

	public Vector4 cpy() {
		return new Vector4(x, y, z, w);
	}

	/**
	 * Example: (0.6, 0.72, 0.56, 0) scaled by 1000 becomes (600, 720, 560, 0), changing this
	 * vector itself.
	 */
	public Vector4 scl(float scalar) {
		return set(x * scalar, y * scalar, z * scalar, w * scalar);
	}

	public boolean epsilonEquals(Vector4 other, float epsilon) {
		return other != null && Math.abs(x - other.x) <= epsilon && Math.abs(y - other.y) <= epsilon
				&& Math.abs(z - other.z) <= epsilon && Math.abs(w - other.w) <= epsilon;
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + "," + z + "," + w + ")";
	}
}
