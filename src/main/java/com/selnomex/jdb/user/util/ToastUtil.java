/*
 * Shows toasts through one shared Toast, so repeated calls re-show or retext it instead of
 * stacking new toasts.
 */
package com.selnomex.jdb.user.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil
{

	public static Toast mToast = null;
	private static String mOldMsg;
	private static long mStartTime = 0;

	public static void toastMsg(Context context, int resId) {
		toastMsg(context, context.getString(resId));
	}

	/***
	 * Toast消息方法（频繁多次显示不间断）
	 */
	public static void toastMsg(Context context, String msg)
	{
		if (mToast == null)
		{
			// Only the first call's context builds the toast; later contexts are ignored.
			mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			mToast.show();
			mStartTime = System.currentTimeMillis();
		}
		else
		{
			long mNowTime = System.currentTimeMillis();
			// mOldMsg is set only in the else branch, so the first message after creation always
			// takes the differing path once.
			if (msg.equals(mOldMsg))
			{
				// 当显示的内容和上次一样时，间隔超过1毫秒才重新显示
				if (mNowTime - mStartTime > 1)
				{
					mToast.show();
				}
			}
			else
			{
				// 如果不一样，立刻弹出Toast
				mOldMsg = msg;
				mToast.setText(msg);
				mToast.show();
			}
			mStartTime = mNowTime;
		}
	}

}
