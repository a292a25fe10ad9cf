/*
 * Streams one asset, 1024 bytes at a time, into a file at destPath, overwriting any existing file;
 * an IOException is only printed.
 */
package utils;

import android.content.res.AssetManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/*
	 * copy an asset file to destPath
	 */
	public static void copyAsset(AssetManager assetManager, String assetName, String destPath) {
		try {
			InputStream in = assetManager.open(assetName);
			OutputStream out = new FileOutputStream(destPath);
			byte[] buffer = new byte[1024];
			int read;
			// read returns -1 at the end of the asset; only the bytes actually read are written.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
