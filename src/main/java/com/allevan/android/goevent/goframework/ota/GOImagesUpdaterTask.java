package com.allevan.android.goevent.goframework.ota;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.gcframework.ImageCache;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * Images OTA task: fetch() downloads and unzips the archive of every version after the local one
 * into the temp images folder. apply() then moves that folder into the resources path and records
 * the server version.
 */
public class GOImagesUpdaterTask extends GOVersionUpdaterChecker {

	private static Pattern IMAGE_FILE_PATTERN = Pattern.compile("([^@]*)(@2x)?\\.(jpg|jpeg|png|gif)");

	public GOImagesUpdaterTask(Context context, String urlLatestVersion, String urlSessionsArchive, String keyVersion) {
		super(context, urlLatestVersion, urlSessionsArchive, keyVersion);
	}

	@Override
	protected int fetch() throws Exception {
		String imagesPath = GOFileUtils.getTempImagesPath(mContext);

		// We want to redownload every image files from server
		GOFileUtils.deleteHierarchy(new File(imagesPath));

		// Only versions after the local one are fetched. With local 120 and server 123, archives
		// 121, 122 and 123 are unzipped in that order, so a later archive overwrites files of the
		// same path.
		int firstVersionToFetch = getLocalVersion() + 1;
		int lastServerVersion = getServerVersion();

		String urlStr;
		InputStream is = null;
		OutputStream os = null;
		ZipInputStream zin = null;
		byte buf[] = new byte[1024];

		HttpURLConnection httpURLConnection = null;

		for (int i = firstVersionToFetch; i <= lastServerVersion; i++) {
			// The fetch URL is a format pattern that takes the version number. Locale.US keeps the
			// number formatting independent of the device locale.
			urlStr = String.format(Locale.US, getFetchUrl(), i);
			try {
				// Return a new HttpConnection instance without affecting connections that are already returned by previous calls to
				// this method
				URL url = new URL(urlStr);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				// Each archive must come from the server, not from an HTTP cache.
				httpURLConnection.setUseCaches(false);

				is = httpURLConnection.getInputStream();

				zin = new ZipInputStream(is);

				ZipEntry zipEntry = zin.getNextEntry();

				while (zipEntry != null) {
					String entryName = zipEntry.getName();

					// Skip metadata and hidden entries, and entries resolving outside the images folder
					if (!(entryName.startsWith("__") || entryName.startsWith("."))
							&& isInsideFolder(imagesPath, new File(imagesPath + File.separator + entryName))) {
						if (!zipEntry.isDirectory()) {
							// Write the file - Overwrite if a file already exists with the same path
							File f = new File(imagesPath + File.separator + entryName);
							File parentFile = f.getParentFile();

							if (parentFile != null) {
								parentFile.mkdirs();
							}
							// os is reassigned for every file entry. The finally block closes it
							// again, which for an already closed stream does no harm.
							os = new BufferedOutputStream(new FileOutputStream(f), 8192);
							int count;
							// read returns -1 at the end of the current entry, not the end of the
							// archive, so this loop copies exactly one file.
							while ((count = zin.read(buf)) >= 0) {
								os.write(buf, 0, count);
							}
							os.close();
						} else {
							// Create directory while unzipping
							File f = new File(imagesPath + File.separator + entryName);
							f.mkdir();
						}
					}
					zin.closeEntry();
					zipEntry = zin.getNextEntry();
				}
				zin.closeEntry();
				zin.close();
				is.close();
			} catch (FileNotFoundException e) {
				// No archive for this version: skip it, the streams are closed in the finally block
				continue;
			} catch (Exception e) {
				// Any other error aborts the fetch
				Log.e(getLogTag(), "An error occured while retrieving data file", e);
				// The temp folder may hold a partial extraction here. The next fetch always
				// deletes it first.
				return -1;
			} finally {
				// Any of these may still be null on the first pass or already closed; both cases
				// are ignored.
				try {
					zin.closeEntry();
					zin.close();
				} catch (IOException | NullPointerException fileError) {
					// Pokemon exception handling: I'm closing streams. If it fails, I don't give a shit
				}
				try {
					is.close();
				} catch (IOException | NullPointerException fileError) {
					// Pokemon exception handling: I'm closing streams. If it fails, I don't give a shit
				}
				try {
					os.close();
				} catch (IOException | NullPointerException fileError) {
					// Pokemon exception handling: I'm closing streams. If it fails, I don't give a shit
				}
				if (httpURLConnection != null) {
					try {
						httpURLConnection.getInputStream().close();
					} catch (IOException | NullPointerException fileError) {
						// Pokemon exception handling: I'm closing streams. If it fails, I don't give a shit
					}
					try {
						// getErrorStream returns null when no error occurred; the resulting
						// NullPointerException is swallowed.
						httpURLConnection.getErrorStream().close();
					} catch (IOException | NullPointerException fileError) {
						// Pokemon exception handling: I'm closing streams. If it fails, I don't give a shit
					}
					httpURLConnection.disconnect();
				}
			}
		}

		// Images may come in two nomenclatures: { NAME.ext, NAME@2x.ext }. Keep only one file per name.
		organizeDesignImages(imagesPath);

		// Returns 1 even when every version was skipped because it had no archive.
		return 1;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
	 * separator stops "/x/images2/a" from counting as inside "/x/images".
	 */
	private static boolean isInsideFolder(String baseFolder, File file) throws IOException {
		String basePath = new File(baseFolder).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * Removes the duplicated Design assets: when both NAME.ext and NAME@2x.ext exist, the @2x one is kept and renamed
	 * to NAME.ext. Files not matching the image pattern are deleted.
	 * @param baseFolder String absolute path of the top-decompressed folder where are copied the Hierarchy/... folders
	 */
	private void organizeDesignImages(String baseFolder) {
		File folder = new File(baseFolder + File.separator + "Design");
		HashMap<String, File> imagesNames = new HashMap<>();
		ArrayList<File> imagesToDelete = new ArrayList<>();
		ArrayList<File> imagesToRename = new ArrayList<>();

		// Will looks through every file inside the Design folder to check for duplication
		if (folder.exists() && folder.isDirectory()) {
			for (File file : folder.listFiles()) {
				Matcher m = IMAGE_FILE_PATTERN.matcher(file.getName());

				if (m.find()) {
					boolean is2x = !TextUtils.isEmpty(m.group(2));
					String key = m.group(1);

					if (imagesNames.containsKey(key)) {
						if (is2x) {
							// We prefer @2x images: the previously stored one is deleted,
							// this one is renamed to the plain name
							imagesToDelete.add(imagesNames.get(key));
							imagesToRename.add(file);
							imagesNames.put(key, file);
						} else {
							// A file with this name is already kept, delete this one
							imagesToDelete.add(file);
						}
					} else {
						if (is2x) {
							// The @2x image is renamed to the plain name
							imagesToRename.add(file);
						}
						imagesNames.put(key, file);
					}
				} else {
					// Not an image matching the expected pattern
					imagesToDelete.add(file);
				}
			}
		}

		for (File image : imagesToDelete) {
			image.delete();
		}
		for (File image : imagesToRename) {
			GOFileUtils.renameFile(image, new File(image.getAbsolutePath().replace("@2x", "")));
		}
	}

	@Override
	protected int apply() throws Exception {
		int returnValue;

		String imagesTempPath = GOFileUtils.getTempImagesPath(mContext);
		String imagesPath = GOFileUtils.getResourcesPath(mContext);

		boolean success = GOFileUtils.moveFiles(new File(imagesTempPath), new File(imagesPath));
		// The non-short-circuit & makes the temp folder deletion run even when the move failed.
		success = success & GOFileUtils.deleteHierarchy(new File(imagesTempPath));

		if (!success) {
			Log.e(getLogTag(), "Copying resources failed");
			returnValue = -1;
		} else {
			// Flush the image cache
			ImageCache.getInstance().flush();

			// Finally we register the version in SharedPreferences
			SharedPreferences p = mContext.getSharedPreferences(GOUtils.SHARED_PREFS, android.content.Context.MODE_PRIVATE);
			// The version is stored only after a successful move, so a failed apply leaves the old
			// version and the same archives are fetched again next time.
			p.edit().putInt(getKey(), getServerVersion()).commit();

			returnValue = 1;
		}

		return returnValue;
	}

	@Override
	protected int getOTAType() {
		// Sent as the OTA_TYPE extra of the OTA broadcast so receivers can tell which task
		// produced new data.
		return 1;
	}

	@Override
	protected String getLogTag() {
		return GOImagesUpdaterTask.class.getSimpleName();
	}
}
