/*
 * Declares a constant permission name string, grouped under a nested permission class.
 */
package com.renrarix.scjy;

public final class Manifest {
	/*
	*个推服务白板权限
	*/
	public static final class permission{
		public static final String whiteboard = "getui.permission.GetuiService.com.renrarix.whiteboard";
	}
}
