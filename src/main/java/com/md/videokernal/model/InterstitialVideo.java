package com.md.videokernal.model;

/**
 * 插屏视频：本地视频文件及其类型
 */
public class InterstitialVideo {
	private String videoFilePath;
	private int videoType;

	public InterstitialVideo(String videoFilePath, int videoType) {
		this.videoFilePath = videoFilePath;
		this.videoType = videoType;
	}

	public String getVideoFilePath() {
		return videoFilePath;
	}
}
