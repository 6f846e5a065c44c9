// Stand-in for UMeng update (com.umeng.update, not served by any registry): the description of a newer version.
package com.umeng.update;

public class UpdateResponse {

	final int versionCode;
	final String version;
	final String updateLog;

	public UpdateResponse(int versionCode, String version, String updateLog) {
		this.versionCode = versionCode;
		this.version = version;
		this.updateLog = updateLog;
	}
}
