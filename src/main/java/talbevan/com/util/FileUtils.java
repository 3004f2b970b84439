package talbevan.com.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Folders for recordings, snapshots and thumbnails. Utils.SAVE_SD_CARD picks the app's folder on
 * external storage, otherwise its internal files folder; each folder is created when missing.
 */
public class FileUtils {

	private static final String FOLDER_VIDEOS = "Videos";
	private static final String FOLDER_VIDEO_THUMBS = "Videos_Thumbs";
	private static final String FOLDER_RECORDS_JPEG = "Records";
	private static final String FOLDER_SNAPSHOTS = "Snapshots";
	private static final String FOLDER_CAMERA_THUMBS = "Thumbs";
	private static final String FILE_DATA_BACKUP = "data_backup.json";

	/** Copies the stream into the file and closes both. */
	public static void copyFile(InputStream in, File out_file) throws IOException {
		OutputStream out = new FileOutputStream(out_file);
		try {
			byte[] buffer = new byte[1024];
			int length;
			// read gives -1 at the end of the stream and never 0 for a non-empty buffer, so "> 0"
			// stops only at the end.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} finally {
			// Both streams are closed even when a write fails. The caller hands over the input
			// stream and must not reuse it.
			out.close();
			in.close();
		}
	}

	/** The storage root chosen by Utils.SAVE_SD_CARD. */
	private static File getRoot() {
		if (Utils.SAVE_SD_CARD) {
			// This is the app-specific external folder, which is removed with the app.
			return Utils.context.getExternalFilesDir(null);
		}
		return Utils.context.getFilesDir();
	}

	private static File getFolder(File parent, String name) {
		File folder = new File(parent, name);
		// The result of mkdirs is not checked. The File is returned even when the folder could not
		// be made.
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	/**
	 * Utils.RECORD_MPEG (1) gives the folder of mp4 videos; any other type gives the folder that
	 * holds one folder of numbered JPEG frames (plus fps.txt) per recording.
	 */
	public static File getFolderRootRecord(int type) {
		if (type == Utils.RECORD_MPEG) {
			return getFolder(getRoot(), FOLDER_VIDEOS);
		}
		return getFolder(getRoot(), FOLDER_RECORDS_JPEG);
	}

	/** The JPEG-frame recordings listed by ListVideo_Jpeg; the same folder as getFolderRootRecord(0). */
	public static File getFolderRootRecord_old() {
		return getFolderRootRecord(Utils.RECORD_JPEG);
	}

	/** Video thumbnails, named after the video file plus ".jpg". */
	public static File getFolderThumbVideos() {
		return getFolder(getRoot(), FOLDER_VIDEO_THUMBS);
	}

	/** Camera thumbnails (<thumb>.jpg); kept in internal storage whatever the storage setting. */
	public static File get_thumb_folder() {
		// Uses getFilesDir directly rather than getRoot, so the storage setting never moves the
		// thumbnails.
		return getFolder(Utils.context.getFilesDir(), FOLDER_CAMERA_THUMBS);
	}

	/** Snapshots. */
	public static File getFolderSave() {
		return getFolder(getRoot(), FOLDER_SNAPSHOTS);
	}

	/** True when the chosen storage can be written: always for internal storage. */
	public static boolean isSDMounted() {
		if (!Utils.SAVE_SD_CARD) {
			return true;
		}
		// This is the state of the primary external storage.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free space of the chosen storage, in MB. */
	public static long getAvailableSpace() {
		// Bytes divided by 1,048,576 and rounded down, e.g. 1,572,864 bytes gives 1. A path that
		// names no partition gives 0.
		return getRoot().getUsableSpace() / (1024 * 1024);
	}

	/** The camera list backup file (JSON) in the chosen storage. */
	public static String get_file_data_backup() {
		// Only the path is built. The file is not created here.
		return new File(getRoot(), FILE_DATA_BACKUP).getAbsolutePath();
	}
}
