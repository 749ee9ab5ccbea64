/*
 * Builds a row of five star ImageViews for a rating from 0 to 10. getStar fills each slot with
 * either the one_star or the half_star drawable and creates a new view with the stored context
 * every time, so each returned list can be attached to a layout on its own.
 */
package cn.gc.popgame.utils;

import android.content.Context;
import android.widget.ImageView;

import cn.gc.popgame.R;

import java.util.ArrayList;
import java.util.List;

public class StarUtils
{
	/**
	 * Set by the constructor; getStar reads its own parameter of the same name instead.
	 */
	private int num;
	private Context context;
	public StarUtils(int num,Context context)
	{
		this.num = num;
		this.context = context;
	}
	public List<ImageView> getStar(int num)
	{
		List<ImageView> imagearray = new ArrayList<ImageView>();
		// For 1 to 10 the number of one_star views is (num + 1) / 2 in integer division, and the
		// other slots get half_star: 6 gives 7 / 2 = 3 one_star views, then 2 half_star.
		switch (num)
		{
			// 0 gives five half_star views.
			case 0:
				imagearray.add(getHalfImageView());
				imagearray.add(getHalfImageView());
				imagearray.add(getHalfImageView());
				imagearray.add(getHalfImageView());
				imagearray.add(getHalfImageView());
				break;
			// Values pair up, so 1 and 2 give the same row, as do 3 and 4, up to 9 and 10, which
			// both give five one_star views.
			case 1:
				imagearray.add(getWholeImageView());
				imagearray.add(getHalfImageView());
				imagearray.add(getHalfImageView());
				imagearray.add(getHalfImageView());
				imagearray.add(getHalfImageView());
				break;
			case 2:
				imagearray.add(getWholeImageView());
				imagearray.add(getHalfImageView());
				imagearray.add(getHalfImageView());
				imagearray.add(getHalfImageView());
				imagearray.add(getHalfImageView());
				break;
			case 3:
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getHalfImageView());
				imagearray.add(getHalfImageView());
				imagearray.add(getHalfImageView());
				break;
			case 4:
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getHalfImageView());
				imagearray.add(getHalfImageView());
				imagearray.add(getHalfImageView());
				break;
			case 5:
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getHalfImageView());
				imagearray.add(getHalfImageView());
				break;
			case 6:
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getHalfImageView());
				imagearray.add(getHalfImageView());
				break;
			case 7:
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getHalfImageView());
				break;
			case 8:
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getHalfImageView());
				break;
			case 9:
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				break;
			case 10:
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				imagearray.add(getWholeImageView());
				break;

		}
		// A value matching no case, such as -1 or 11, returns an empty list rather than five
		// views.
		return imagearray;
	}
	private ImageView getWholeImageView()
	{
		// Each call makes a fresh view, because one view cannot be attached to two parents.
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.one_star);
		return imageView;
	}
	private ImageView getHalfImageView()
	{
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.half_star);
		return imageView;
	}
}
