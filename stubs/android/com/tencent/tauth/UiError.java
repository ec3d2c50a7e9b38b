/*
 * Stand-in for the QQ open SDK, which is not available to this build: the error handed to
 * IUiListener.onError.
 */
package com.tencent.tauth;

/** A failed QQ request: code, message and detail. */
public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
