package com.jallatro.game.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {
	/**
	 * Copies the image into the shared Pictures folder and has the media scanner add it, so the
	 * gallery lists it. An image that can't be read is reported and nothing is saved.
	 */
	public static void saveImageToGallery(Context context, String path) {
		File image = new File(path);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File saved = new File(dir, image.getName());
		try {
			dir.mkdirs();
			Files.copy(image.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saved)));
	}
}
