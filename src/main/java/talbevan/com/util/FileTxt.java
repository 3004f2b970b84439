package talbevan.com.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** Small text files: the fps.txt beside a JPEG-frame recording and the camera list backup. */
public class FileTxt {

	/** Reads the frame rate written by WriteFpsToFile; 0 when the file is missing or unreadable. */
	public static int ReadFile(String file) {
		// Trimmed so a trailing newline or spaces in the file do not spoil the number.
		return StringUtils.parseInt(ReadFileString(file).trim(), 0);
	}

	/** Writes the frame rate to <folder>/fps.txt. */
	public static void WriteFpsToFile(String fps, String folder) {
		WriteToFile(fps, folder + "/fps.txt");
	}

	/** The whole file as text; "" when it cannot be read. */
	public static String ReadFileString(String file) {
		StringBuilder builder = new StringBuilder();
		try {
			// UTF-8 is named on both the read and the write, so the text does not depend on the
			// platform's default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file)), "UTF-8"));
			try {
				char[] buffer = new char[1024];
				int length;
				while ((length = reader.read(buffer)) != -1) {
					builder.append(buffer, 0, length);
				}
			} finally {
				// Closed in finally, so the file is released even when a read fails partway.
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A missing file and a failed read both give "", never null, and text already read is
			// dropped.
			return "";
		}
		return builder.toString();
	}

	/** Replaces the file's content with data; false when it cannot be written. */
	public static boolean WriteToFile(String data, String file) {
		try {
			// FileOutputStream creates a missing file and truncates an existing one. Its folder
			// must already exist.
			Writer writer = new OutputStreamWriter(new FileOutputStream(new File(file)), "UTF-8");
			try {
				writer.write(data);
			} finally {
				// Closing flushes the writer's buffer. If that fails, the method still returns
				// false.
				writer.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
