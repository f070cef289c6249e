package cn.org.bjca.anysign.android.R3.api.config;

import java.util.ArrayList;

/**
 * 
 * Gives access to the required permissions.
 * 
 */
public final class RequiredPermissions {
	
	/**
	 * Names that getUnsupportedPermissions expects the host manifest to request.
	 */
	public static final String[] DECLARED_PERMISSIONS = {
		"android.permission.INTERNET",
		"android.permission.WRITE_EXTERNAL_STORAGE", 
		"android.permission.MOUNT_UNMOUNT_FILESYSTEMS", 
		"android.permission.RECORD_AUDIO", 
		"android.permission.CAMERA", 
		"android.permission.ACCESS_FINE_LOCATION", 
	};

	private static ArrayList<String> permissionList = null;
	/**
	 * Gives access to the permission list.
	 * 
	 * @return Returns the permission list.
	 */
	private static ArrayList<String> getPermissionList() {
		return permissionList;
	}
	/**
	 * Sets the list of permissions.
	 * 
	 * @param list The permission list.
	 */
	public static void setPermissionList(ArrayList<String> list) {
		permissionList = list;
	}
	/**
	 * Checks if the permission is listed.
	 * 
	 * @param permission The permission.
	 * @return Returns <code>true</code> if the permission is not listed,
	 *     <code>false</code> if it is listed or no list is set.
	 */
	public static boolean isUnlistedPermission(String permission) {
		if (permissionList == null) {
			return false;
		} else {
			for (String item : permissionList) {
				if (permission.equals(item)) {
					return false;
				}
			}
			return true;
		}
	}
}
