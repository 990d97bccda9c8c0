package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in SDK: told of the sign-in's outcome.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
