/*
 * Downloads a zip for each map id the map manager reports as out of date, unpacks it into a
 * temporary folder, then moves that folder into the map folder to apply and deletes it. The
 * manager's state reports progress: 1 while syncing, 0 when synced, 2 on error. A map that fails
 * sets state 2, but the loop goes on with the remaining ids and the merge still runs. Each entry
 * path goes through resolveEntry, so every write stays under the temporary folder. The manager is
 * flushed only once the merge step is reached, not on the early returns.
 */
package com.allevan.android.goevent.goframework.map;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 
 * Synchronization of map tiles.
 * 
 */
public class MapSyncingService extends IntentService {

	public static final String EXTRA_JOB_TYPE = "com.allevan.android.goevent.extra.JOB_TYPE";

	public static final int JOB_TYPE_FETCH = 0x201;
	public static final int JOB_TYPE_DOWNLOAD = 0x202;

	private static final String logTag = MapSyncingService.class.getSimpleName();

	/**
	 * Constructor.
	 */
	public MapSyncingService() {
		// The name passed to IntentService names its worker thread.
		super(logTag);
	}

	/**
	 * Return the file of a zip entry, which must lie inside the given folder.
	 */
	private static File resolveEntry(String basePath, String entryName) throws IOException {
		File file = new File(basePath + File.separator + entryName);
		// Canonical paths resolve ".." and links; for base "/t" and entry "../x" the target is
		// "/x", which lacks the prefix "/t/" and is rejected.
		String base = new File(basePath).getCanonicalPath();
		// The trailing separator stops a sibling such as "/t2/x" from passing as being under base
		// "/t".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		String target = file.getCanonicalPath();
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target folder: " + entryName);
		}
		// The checked path is returned as built, not in its canonical form.
		return file;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Lowers this worker thread's priority so unzipping competes less with the UI.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		syncMaps();
	}


    /**
     * Download tiles
     */
    private void syncMaps() {

		GOMapManager mapManager = GOMapManager.from(this);

		// State 1: syncing
		mapManager.setState(1);
		boolean failed = false;
        // Download zip files from webservice
        try {
            String tempMapPath = GOFileUtils.getTempMapPath(this);
            // Clears leftovers so that only files from this run reach the merge.
            GOFileUtils.deleteHierarchy(new File(tempMapPath));
    		
            HttpURLConnection urlConnection = null;
    		InputStream in = null;
    		OutputStream out = null;
    		ZipInputStream zis = null;
    		ZipEntry ze = null;

            byte buffer[] = new byte[1024];
            int length;
            
            // Get the maps to update and do it one by one
    		ArrayList<Integer> ids = mapManager.getMapsIdsToUpdate();
    		// With nothing to update the state becomes 0 and the method returns before the merge
    		// and the flush.
    		if (ids.size() == 0) {
    			// State 0: synced
        		mapManager.setState(0);
    			return;
    		}
            
    		for (Integer id : ids) {
    			// Locale.US keeps the formatted id in ASCII digits whatever the device locale.
    			String urlToDownload = String.format(Locale.US, GOWebServiceUtils.MAP_PATH_FILE_DATA_ZIP_FORMAT, id);
	            try {
					URL url = new URL(urlToDownload);
					urlConnection = (HttpURLConnection)url.openConnection();
					urlConnection.setUseCaches(false);
					
					in = urlConnection.getInputStream();
					
					zis = new ZipInputStream(in);
					
					// Unzip files
					for (ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry()) {
						String entryName = ze.getName();

                        // Delete old backgrounds
                        if (entryName.endsWith("thumbnail.png")) {
                            // The thumbnail check runs before the special-folder skip, so it also
                            // applies to entries that are later skipped.
                            File file = resolveEntry(tempMapPath, entryName);
                            File folderToDelete = file.getParentFile();

                            if (folderToDelete.exists()) {
                                GOFileUtils.deleteHierarchy(folderToDelete, true);
                            }
                        }

						// Skip special folders
						if (entryName.startsWith("__") || entryName.startsWith(".")) {
							// closeEntry moves the stream past the skipped entry's data.
							zis.closeEntry();
							continue;
						}
						if (!ze.isDirectory()) {
							File newFile = resolveEntry(tempMapPath, entryName);
							File dir = newFile.getParentFile();
							if (dir != null) {
								// Parent folders are made here because a file entry may arrive
								// before the entry for its folder.
								dir.mkdirs();
							}
							if (newFile.exists()) {
								newFile.delete();
							}

							out = new BufferedOutputStream(new FileOutputStream(newFile), 8192);

							// read returns -1 at the end of the current entry, so this copies only
							// one file.
							while ((length = zis.read(buffer)) >= 0) {
								out.write(buffer, 0, length);
							}
							out.close();
						}
						else {
							File newDir = resolveEntry(tempMapPath, entryName);

                            // If tiles/ create directory if not exists otherwise empty it
                            if (entryName.endsWith("tiles/") && newDir.exists()) {
                                // An existing tiles folder is emptied so that tiles from earlier
                                // in the run don't mix with the new set.
                                GOFileUtils.deleteHierarchy(newDir);
                            }

							if (!newDir.exists()) {
								newDir.mkdir();
							}
						}
						zis.closeEntry();
					}
					
					zis.closeEntry();
		        	zis.close();
		        	in.close();
				}
				catch (Exception e) {
		        	Log.e(logTag, "An error occured while retrieving data file", e);
                    // On failure the map's folder, the first folder of the entry in progress, is
                    // removed with all its entries, so a partly written map does not reach the merge.
                    if (ze != null && ze.getName() != null) {
                        File file = null;
                        try {
                            // For an entry "5/tiles/1.png" the split keeps "5".
                            file = resolveEntry(tempMapPath, ze.getName().split("/")[0]);
                        }
                        catch (IOException ioe) {}

                        if (file != null) {
                            if (file.exists()) {
                                GOFileUtils.deleteHierarchy(file, true);
                            }
                        }
                    }
					// State 2: sync error
					mapManager.setState(2);
					// Marks the run as failed while the loop continues with the next id.
					failed = true;
				}
                finally {
                	try {
                		// Exceptions from streams that were never opened (null) or are already
                		// closed are swallowed so that every later close still runs.
                		zis.closeEntry();
                		zis.close();
                	}
                	catch (IOException | NullPointerException e) {}
                	try {
                		in.close();
                	}
                	catch (IOException | NullPointerException e) {}
					try {
						out.close();
					}
					catch (IOException | NullPointerException e) {}
					if (urlConnection != null) {
						try {
							urlConnection.getInputStream().close();
						}
						catch (IOException | NullPointerException e) {}
						
						try {
							urlConnection.getErrorStream().close();
						}
						catch (IOException | NullPointerException e) {}
						urlConnection.disconnect();
					}
                }
    		}
        }
        catch (Exception e) {
        	// Errors outside the per-map try, such as when reading the temp path or the id list,
        	// end the run with state 2 and skip the merge.
        	mapManager.setState(2);
        	return;
        }

        try {
            String tempMapPath = GOFileUtils.getTempMapPath(this);
            String mapPath = GOFileUtils.getMapPathToApply(this);

            // Copy to good folder
            GOFileUtils.moveFiles(new File(tempMapPath), new File(mapPath));

            // Remove temp
            GOFileUtils.deleteHierarchy(new File(GOFileUtils.getTempMapPath(this)));

            // A map that failed keeps the error state
            mapManager.setState(failed ? 2 : 0);
		}
		catch (Exception e) {
        	Log.e(logTag, "An error occured while merging the new map", e);
			// After a failed merge the temporary folder is still removed, so the next run starts
			// empty.
			GOFileUtils.deleteHierarchy(new File(GOFileUtils.getTempMapPath(this)));
			mapManager.setState(2);
		}
		finally {
			// Runs after both a successful and a failed merge.
			GOMapManager.from(this).flush(this);
		}
    }
}
