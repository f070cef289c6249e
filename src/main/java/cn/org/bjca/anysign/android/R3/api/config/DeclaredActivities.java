package cn.org.bjca.anysign.android.R3.api.config;

import cn.org.bjca.anysign.android.R3.api.CameraActivity;

import java.util.ArrayList;

/**
 * 
 * 必须的Activity
 * 
 */
public final class DeclaredActivities {
	/**
	 * Entries that ConfigManager.getUndeclaredActivities checks against the manifest.
	 */
	public static final String[] DECLARED_ACTIVITIES = { CameraActivity.class.getName() };
	/**
	 * Holds the activity list.
	 */
	private static ArrayList<String> activityList = null;
	/**
	 * Gets the activity list.
	 * 
	 * @return Returns the activity list.
	 */
	private static ArrayList<String> getActivityList() {
		return activityList;
	}
	/**
	 * Checks if an activity name is listed in the activity list.
	 * 
	 * @param activity The name of the activity to be searched.
	 * @return Returns <code>true</code> if the activity name is not in the
	 *     list, <code>false</code> if it is listed or no list is set.
	 */
	public static boolean isUnlisted(String activity) {
		if (activityList == null) {
			return false;
		} else {
			for (String item : activityList) {
				if (activity.equals(item)) {
					return false;
				}
			}
			return true;
		}
	}
	/**
	 * Sets the activity list.
	 * 
	 * @param list The activity list.
	 */
	public static void setActivityList(ArrayList<String> list) {
		activityList = list;
	}
}
