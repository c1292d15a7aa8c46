/*
 * Creates the stimulate or interstitial video object for a local video file path and a video type.
 */
package com.md.videokernal.interfaces;

import com.md.videokernal.model.InterstitialVideo;
import com.md.videokernal.model.StimulateVideo;

public interface IVideoFactory {

	StimulateVideo getStimulateVideo(String videoFilePath, int videoType);

	InterstitialVideo getInterstitialVideo(String videoFilePath, int videoType);
}
