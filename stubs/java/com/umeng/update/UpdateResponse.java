// Stand-in for the Umeng update SDK's reply, a closed service that can't be had here.
package com.umeng.update;

/** What an update check found: the version name of the newer build. */
public class UpdateResponse {
	public String version;
}
