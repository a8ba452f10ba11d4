// Stand-in for the Umeng share SDK's com.umeng.socialize.shareboard.ShareBoardConfig (not served by any registry).
package com.umeng.socialize.shareboard;

public class ShareBoardConfig
{
	public static final int BG_SHAPE_NONE = 0;
	public static final int BG_SHAPE_CIRCULAR = 1;
	public static final int BG_SHAPE_ROUNDED_SQUARE = 2;

	private int mMenuItemBackgroundShape = BG_SHAPE_ROUNDED_SQUARE;

	public ShareBoardConfig setMenuItemBackgroundShape(int shape)
	{
		mMenuItemBackgroundShape = shape;
		return this;
	}

	public int getMenuItemBackgroundShape()
	{
		return mMenuItemBackgroundShape;
	}
}
