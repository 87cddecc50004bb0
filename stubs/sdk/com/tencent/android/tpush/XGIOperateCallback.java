// A stand-in for the Tencent XG push SDK, not the real SDK: only the members the app calls.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
