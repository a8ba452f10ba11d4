/*
 * Contract for views exposing both a public and an internal empty-view setter.
 */
package com.renrarix.scjy.ui.widget;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);
	
	public void setEmptyView(View emptyView);
}
