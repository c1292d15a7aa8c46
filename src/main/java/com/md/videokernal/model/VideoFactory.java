/*
 * Builds a new StimulateVideo or InterstitialVideo around the given local file path on each call.
 */
package com.md.videokernal.model;

import com.md.videokernal.interfaces.IVideoFactory;

public class VideoFactory implements IVideoFactory {

	@Override
	public StimulateVideo getStimulateVideo(String videoFilePath, int videoType) {
		return new StimulateVideo(videoFilePath);
	}

	@Override
	public InterstitialVideo getInterstitialVideo(String videoFilePath, int videoType) {
		return new InterstitialVideo(videoFilePath);
	}
}
