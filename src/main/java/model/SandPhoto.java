package model;

/** One raw preview frame (NV21 bytes) of a burst, with its size and capture time. */
public class SandPhoto {

	private int id;
	/**
	 * NV21 holds width * height * 3 / 2 bytes. For example, 640x480 gives 460800.
	 */
	private byte[] data;
	private int width;
	private int height;
	private long time;
	private boolean saved;

	public SandPhoto(int id, byte[] data, int width, int height, long time, boolean saved) {
		this.id = id;
		this.data = data;
		this.width = width;
		this.height = height;
		this.time = time;
		this.saved = saved;
	}

	public byte[] getData() {
		return data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
