package com.allevan.android.goevent.goframework.ota;

/**
 * One task of the OTA update, run in order by GOUpdateService.
 */
public abstract class GOAbstractUpdaterTask {

	/**
	 * @return 1 when new data was applied, -2 to abort the whole update, any other value to go on
	 * with the next task
	 */
	public abstract int run();

	/**
	 * The OTA_TYPE extra of the broadcast sent when this task applied new data: 0 schedule, 1 images.
	 */
	protected abstract int getOTAType();
}
