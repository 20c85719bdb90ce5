package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent sign-in SDK's result listener.
 */
public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
