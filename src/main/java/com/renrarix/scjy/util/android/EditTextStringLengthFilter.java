/*
 * An input filter that caps text at a fixed length, trims input that would exceed it to what still
 * fits, and shows a toast each time it trims.
 */
package com.renrarix.scjy.util.android;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入长度限制，超出时提示
 */
public class EditTextStringLengthFilter implements InputFilter
{
	private Context mContext;
	private int mMaxLength;

	public EditTextStringLengthFilter(Context context, int maxLength)
	{
		mContext = context;
		mMaxLength = maxLength;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		// Room left after removing the replaced range. Example: max 10, text length 8, nothing
		// replaced, inserting 5 characters gives keep = 2, so only the first 2 are kept and a
		// toast is shown.
		int keep = mMaxLength - (dest.length() - (dend - dstart));
		// Returning null tells the framework to accept the input unchanged.
		if (keep >= end - start) return null;
		NormalUtil.showToast(mContext, mContext.getString(com.renrarix.scjy.R.string.network_max_length, mMaxLength));
		// With no room left, an empty string rejects the insertion completely.
		return keep <= 0 ? "" : source.subSequence(start, start + keep);
	}
}
