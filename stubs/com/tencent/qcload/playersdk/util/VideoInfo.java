// Stand-in for the Tencent cloud player SDK's VideoInfo (com.tencent.qcload.playersdk), which no
// registry serves: one video for VideoRootFrame, its type and its URL.
package com.tencent.qcload.playersdk.util;

public class VideoInfo {

	public enum VideoType {
		MP4
	}

	public VideoType type;
	public String url;
}
