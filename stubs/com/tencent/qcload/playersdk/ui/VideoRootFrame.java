// Stand-in for the Tencent cloud player SDK's VideoRootFrame (com.tencent.qcload.playersdk), a video
// renderer that no registry serves. It renders nothing: it keeps the videos and a state, reports
// play (5) and pause (4) to its PlayerListener, and a click calls the UiChangeInterface and then
// flips isFullScreen().
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoRootFrame extends FrameLayout {

	public static final int STATE_PAUSED = 4;
	public static final int STATE_PLAYING = 5;

	private List<VideoInfo> videos = new ArrayList<VideoInfo>();
	private int state;
	private boolean fullScreen;
	private PlayerListener listener;
	private UiChangeInterface toggleFullScreenHandler;

	public VideoRootFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toggleFullScreenHandler != null) {
					toggleFullScreenHandler.OnChange();
				}
				fullScreen = !fullScreen;
			}
		});
	}

	public void play(List<VideoInfo> videos) {
		this.videos = new ArrayList<VideoInfo>(videos);
		play();
	}

	public void play() {
		setState(STATE_PLAYING);
	}

	public void pause() {
		setState(STATE_PAUSED);
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	public void setToggleFullScreenHandler(UiChangeInterface handler) {
		this.toggleFullScreenHandler = handler;
	}

	private void setState(int state) {
		this.state = state;
		if (listener != null) {
			listener.onStateChanged(state);
		}
	}
}
