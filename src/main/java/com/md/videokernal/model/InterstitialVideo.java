/*
 * Holds the local file path of one interstitial video, set once in the constructor.
 */
package com.md.videokernal.model;

/**
 * 插屏视频的本地视频文件
 */
public class InterstitialVideo {
	private String videoFilePath;

	public InterstitialVideo(String videoFilePath) {
		this.videoFilePath = videoFilePath;
	}

	public String getVideoFilePath() {
		return videoFilePath;
	}
}
