/*
 * Contract passed to FFUtilsGoogle.start and on to the base class; it exposes the activity and
 * layout, message pre-handling hooks, AR camera dialog callbacks and a purchase-success notice.
 */
package com.fenvabex.utils.ff;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.widget.RelativeLayout;

public interface FFUtilsInterface {
	public String onBeforeHandleRetStringMessage(final int msgId, final String param);

	public boolean onBeforeHandleMessage(final Message msg);

	public Activity getActivity();

	public RelativeLayout getLayout();

	public boolean onShowARCameraDialog(Uri uri, String factor);

	public boolean onARCameraComplete(String screenshot);

	public boolean onBeforeShowARDialogPrompt(final String bodyText);
	public void iapSuccess(String productId);

}
