package model;

import java.io.Serializable;

/** One stored live photo: its database id and the file names of its JPEG, GIF and MP4. */
public class Photo implements Serializable {

	/**
	 * path, gif and video are file names inside LivePhotos, not full paths.
	 */
	private String id;
	private String path;
	private String gif;
	private String video;

	public Photo(String id, String path, String gif, String video) {
		this.id = id;
		this.path = path;
		this.gif = gif;
		this.video = video;
	}

	public String getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getGif() {
		return gif;
	}

	public String getVideo() {
		return video;
	}
}
