package talbevan.com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

/** Writes bitmaps to files: snapshots, thumbnails, the last frame and recorded JPEG frames. */
public class BitmapUtils {

	/**
	 * Used as the quality for every format. PNG is lossless and ignores it.
	 */
	private static final int JPEG_QUALITY = 90;

	/**
	 * Saves a snapshot to path (PNG when the name ends with ".png", JPEG otherwise) and lets the
	 * media scanner add it to the gallery.
	 */
	public static void saveImage(Context context, String path, Bitmap bitmap) {
		// Only the name's ending decides the format. ".PNG" is saved as PNG too, and any other
		// name is saved as JPEG.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		if (save(path, bitmap, format)) {
			MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
		}
	}

	/** Saves a camera thumbnail as FileUtils.get_thumb_folder()/<name>.jpg and returns the name. */
	public static String save_camera_thumb(Bitmap bitmap) {
		// The current time in ms is the name, so two thumbnails saved in the same ms share a file
		// and the later one wins.
		String name = String.valueOf(System.currentTimeMillis());
		save(FileUtils.get_thumb_folder() + "/" + name + ".jpg", bitmap, Bitmap.CompressFormat.JPEG);
		return name;
	}

	/** Saves the last frame of a view, shown again while the camera reconnects. */
	public static void save_last_image(String path, Bitmap bitmap) {
		save(path, bitmap, Bitmap.CompressFormat.JPEG);
	}

	/**
	 * Saves the frame to attach to a motion alert mail, one file per camera in the cache folder,
	 * and returns its path.
	 */
	public static String saveImage_by_motion_detect_for_email(Context context, String camera_name, Bitmap bitmap) {
		// Each camera has one fixed file, so every new motion frame overwrites the previous one.
		String path = context.getCacheDir() + "/motion_" + camera_name + ".jpg";
		save(path, bitmap, Bitmap.CompressFormat.JPEG);
		return path;
	}

	/** Saves a motion snapshot to the snapshot folder as <camera name>_<local time>.jpg. */
	public static void saveImage_by_motion_detect(Context context, String camera_name, Bitmap bitmap) {
		Calendar cal = Calendar.getInstance();
		// Calendar months start at 0, hence the +1. No field is zero-padded.
		String name = camera_name + "_" + (cal.get(Calendar.MONTH) + 1) + "_" + cal.get(Calendar.DAY_OF_MONTH) + "_" + cal.get(Calendar.YEAR) + "_" + cal.get(Calendar.HOUR_OF_DAY) + "h" + cal.get(Calendar.MINUTE) + "m" + cal.get(Calendar.SECOND) + "s";
		saveImage(context, FileUtils.getFolderSave() + "/" + name + ".jpg", bitmap);
	}

	/** Saves one frame of a JPEG-frame recording. */
	public static void save_image_for_record(String path, Bitmap bitmap) {
		save(path, bitmap, Bitmap.CompressFormat.JPEG);
	}

	/** Saves a video's thumbnail as <video path>.jpg. */
	public static void save_video_thumb(Bitmap bitmap, String video_thumb_name) {
		save(video_thumb_name + ".jpg", bitmap, Bitmap.CompressFormat.JPEG);
	}

	/** False when there is no bitmap or the file cannot be written. */
	private static boolean save(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
		// A missing or recycled bitmap cannot be compressed, so nothing is written.
		if (bitmap == null || bitmap.isRecycled()) return false;
		try {
			OutputStream out = new FileOutputStream(new File(path));
			try {
				return bitmap.compress(format, JPEG_QUALITY, out);
			} finally {
				// The stream is closed even when compress throws.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
