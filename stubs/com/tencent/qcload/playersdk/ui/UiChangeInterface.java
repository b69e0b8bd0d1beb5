// Stand-in for the Tencent cloud player SDK's UiChangeInterface (com.tencent.qcload.playersdk),
// which no registry serves: called when the player toggles full screen.
package com.tencent.qcload.playersdk.ui;

public interface UiChangeInterface {

	void OnChange();
}
