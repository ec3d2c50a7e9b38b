/*
 * Stand-in for the QQ open SDK, which is not available to this build: the callback a share's
 * result is delivered to by Tencent.onActivityResultData.
 */
package com.tencent.tauth;

/** Receives the result of a QQ share. */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
