/*
 * Holds one byte array; getBytes returns the same array reference the constructor stored.
 */
package app.core.data;

public class Section {
	private final byte[] bytes;

	public Section(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return this.bytes;
	}
}
