/*
 * Holds the local file path of one stimulate video, set once.
 */
package com.md.videokernal.model;

/**
 * 激励视频的本地视频文件
 */
public class StimulateVideo {
	private String videoFilePath;

	public StimulateVideo(String videoFilePath) {
		this.videoFilePath = videoFilePath;
	}

	public String getVideoFilePath() {
		return videoFilePath;
	}
}
