package com.md.videokernal.model;

/**
 * 激励视频：本地视频文件及其类型
 */
public class StimulateVideo {
	private String videoFilePath;
	private int videoType;

	public StimulateVideo(String videoFilePath, int videoType) {
		this.videoFilePath = videoFilePath;
		this.videoType = videoType;
	}

	public String getVideoFilePath() {
		return videoFilePath;
	}
}
