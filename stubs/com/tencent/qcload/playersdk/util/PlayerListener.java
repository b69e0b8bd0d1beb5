// Stand-in for the Tencent cloud player SDK's PlayerListener (com.tencent.qcload.playersdk), which
// no registry serves: VideoRootFrame reports its state here (4 paused, 5 playing).
package com.tencent.qcload.playersdk.util;

public interface PlayerListener {

	void onStateChanged(int state);

	void onError(Exception e);
}
