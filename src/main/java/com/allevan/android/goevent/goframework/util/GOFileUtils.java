/*
 * Builds paths under the app's private files folder and moves or deletes trees there, handling
 * each folder file by file through recursion. The temp folders sit beside their targets, not
 * inside them. This lets moveFiles merge a temp tree into the live one, and deleteHierarchy clear
 * whatever is left.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;

import java.io.File;

/**
 * Folders of the data that updates bring, and file moves between them. The resources folder holds
 * the Design folder (design images) and the Images folder (photos).
 */
public class GOFileUtils {

	public static String getResourcesPath(Context context) {
		return new File(context.getFilesDir(), "resources").getAbsolutePath();
	}

	public static String getDesignPath(Context context) {
		return new File(getResourcesPath(context), "Design").getAbsolutePath();
	}

	public static String getImagesPath(Context context) {
		return new File(getResourcesPath(context), "Images").getAbsolutePath();
	}

	public static String getTempImagesPath(Context context) {
		return new File(context.getFilesDir(), "resources_temp").getAbsolutePath();
	}

	public static String getMapPathToApply(Context context) {
		return new File(context.getFilesDir(), "maps").getAbsolutePath();
	}

	public static String getTempMapPath(Context context) {
		return new File(context.getFilesDir(), "maps_temp").getAbsolutePath();
	}

	/** Deletes what the folder holds; true when all of it went. */
	public static boolean deleteHierarchy(File file) {
		return deleteHierarchy(file, false);
	}

	/** Deletes what the folder holds, and the folder itself when deleteRoot is set. */
	public static boolean deleteHierarchy(File file, boolean deleteRoot) {
		boolean success = true;
		// listFiles gives null for a plain file or an unreadable folder, so a plain file is
		// removed only through deleteRoot.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children are always deleted together with their own folders. One failure clears
				// success, but the remaining children are still tried.
				success &= deleteHierarchy(child, true);
			}
		}
		// A root that does not exist is not counted as a failure.
		if (deleteRoot && file.exists()) {
			success &= file.delete();
		}
		return success;
	}

	/** Moves the files of a folder into another, merging folders and replacing files; a missing source has nothing to move. */
	public static boolean moveFiles(File from, File to) {
		if (!from.exists()) {
			return true;
		}
		if (!from.isDirectory()) {
			return renameFile(from, to);
		}
		// Folders are merged: files already in the destination that the source lacks are kept.
		boolean success = to.isDirectory() || to.mkdirs();
		File[] children = from.listFiles();
		if (children != null) {
			for (File child : children) {
				// Example: from/a/x.png moves to to/a/x.png, and to/a is created when needed.
				success &= moveFiles(child, new File(to, child.getName()));
			}
		}
		return success;
	}

	/** Renames a file, replacing the one at the destination. */
	public static boolean renameFile(File from, File to) {
		// Only a plain file at the destination is removed; a folder there is left in place for
		// renameTo.
		if (to.exists() && !to.isDirectory()) {
			to.delete();
		}
		return from.renameTo(to);
	}
}
