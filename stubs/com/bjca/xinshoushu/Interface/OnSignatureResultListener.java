// Stand-in for BJCA 信手书's OnSignatureResultListener: what SignatureAPI reports back from its
// signature dialogs and its buffered business sessions.
package com.bjca.xinshoushu.Interface;

import android.graphics.Bitmap;

public interface OnSignatureResultListener {

	void onSignatureResult(int signObjID, Bitmap signatureBitmap);

	void onDialogCancel(int signObjID);

	void onDialogDismiss(int signObjID);

	void onBufferSaved(boolean saved);

	void onDataDeleted(boolean deleted);
}
