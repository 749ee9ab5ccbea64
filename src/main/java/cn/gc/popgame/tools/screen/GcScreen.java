/*
 * Picks pixel sizes for different kinds of image views from the layout width saved in ShareData. A
 * single shared instance reads that width once when it is first created. selectView maps a view
 * kind number to one of the private size methods, which return a two-element array of width then
 * height. Most of those methods place the width in tiers bounded at 1080, 720, 640, 480 and 320.
 * Because the width is cached, a later change to the stored value is not seen by this instance.
 */
package cn.gc.popgame.tools.screen;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import cn.gc.popgame.tools.sharedata.ShareData;

/**
 * 按屏幕宽度计算各类图片的宽高
 */
public class GcScreen {
	/**
	 * Created on the first getGcScreen call and kept afterwards; the Context from that first call
	 * is the one retained.
	 */
	private static GcScreen mGcScreen;
	private Context mContext;
	private  int width;
	private  int height;
	private GcScreen(Context context) {
		mContext = context;
		// ShareData is initialised before the stored values are read.
		ShareData.init(mContext);
		width = ShareData.getShareIntData("layoutwidth");
		
		height = ShareData.getShareIntData("layoutHeight");

	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static GcScreen getGcScreen(Context context) {
		if (mGcScreen == null) {
			mGcScreen = new GcScreen(context);
		}
		return mGcScreen;
	}

	/**
	 * viewflag 1 to 10 selects a size method; any other value returns a new {0, 0} array.
	 */
	public int[] selectView(int viewflag,ImageView imageview) {
		int[] v_array = new int[2];
		switch (viewflag) {
		case 1:
			
			v_array = setBannerViewScreen();
			break;
		case 2:
			v_array = setChoiceOrSpecialTopicViewScreen();
			break;
		case 3:
			v_array = setICONViewScreen();
			break;
		case 4:
			v_array = setInformationViewScreen();
			break;
		case 5:
			v_array = setShowImageViewScreen();
			break;
		case 6:
			v_array = setAvatarViewScreen();
			break;
		case 7:
			v_array = setDetailICONViewScreen();
			break;
		case 8:
			v_array = setGameRecommendation();
			break;
		case 9:
			v_array = setChessHomeImage();
			break;
		case 10:
			v_array = setGameEqualDivision();
			break;
		
		default:
			break;
		}
		
		return v_array;
	}
	/**
	 * 屏幕宽度五分之一的正方形
	 */
	private int[] setGameRecommendation() {
		int[] v_array = new int[2];
		int w,h;
		// Integer division truncates: width 1079 gives 215 by 215, and width 720 gives 144 by 144.
		w=width/5;
		h=w;
		v_array[0] = w;
		v_array[1] = h;
		
		return v_array;
	}

	private int[] setChessHomeImage() {
		int[] v_array = new int[2];
		int h;
		if (width >= 1080) {
			h=350;
		} else if (width < 1080 && width >= 720) {
			h=270;
		} else if (width < 720 && width >= 640) {
			h=240;
		} else if (width < 640 && width >= 480) {
			h=180;
		} else if (width < 480 && width >= 320) {
			h=130;
		} else {
			h=130;
		}
		// Index 0 is always 0 here; only the height follows the tier, e.g. width 800 gives {0,
		// 270}.
		v_array[0] = 0;
		v_array[1] = h;
		return v_array;

	}
	
	private int[] setBannerViewScreen(){
		int[] v_array = new int[2];
		int width2,height2;
		if (width >= 1080) {
			// MATCH_PARENT is -1, so callers receive -1 as the width plus a tier height, e.g.
			// width 720 gives {-1, 270}.
			width2 = LayoutParams.MATCH_PARENT;
			height2 = 400;
		} else if (width < 1080 && width >= 720) {
			width2 = LayoutParams.MATCH_PARENT;
			height2 = 270;
		} else if (width < 720 && width >= 640) {
			width2 = LayoutParams.MATCH_PARENT;
			height2 = 200;
		} else if (width < 640 && width >= 480) {
			width2 = LayoutParams.MATCH_PARENT;
			height2 = 170;
		} else if (width < 480 && width >= 320) {
			width2 = LayoutParams.MATCH_PARENT;
			height2 = 110;
		} else {
			width2 = LayoutParams.MATCH_PARENT;
			height2 = 100;
		}
		
		v_array[0] = width2;
		v_array[1] = height2;

		return v_array;
	}
	private int[] setChoiceOrSpecialTopicViewScreen(){
		int[] v_array = new int[2];
		int width2,height2;
		// Tiers are tested from widest down: width 600 falls in the 480 tier and gets 260 by 120,
		// and widths below 320, including 0, get 120 by 200.
		if (width >= 1080) {
			width2 = 520;
			height2 = 260;
		} else if (width < 1080 && width >= 720) {
			width2 = 360;;
			height2 = 170;
		} else if (width < 720 && width >= 640) {
			width2 = 260;
			height2 = 200;
		} else if (width < 640 && width >= 480) {
			width2 = 260;
			height2 = 120;
		} else if (width < 480 && width >= 320) {
			width2 = 150;
			height2 = 80;
		} else {
			width2 = 120;
			height2 = 200;
		}
		
		v_array[0] = width2;
		v_array[1] = height2;

		return v_array;
	}
	private int[] setICONViewScreen(){
		int[] v_array = new int[2];
		int width2,height2;
		if (width >= 1080) {
			width2 = 220;
			height2 = 220;
		} else if (width < 1080 && width >= 720) {
			// The 720 and 640 tiers share the same 150 by 150 size.
			width2 = 150;
			height2 = 150;
		} else if (width < 720 && width >= 640) {
			width2 = 150;
			height2 = 150;
		} else if (width < 640 && width >= 480) {
			width2 = 100;
			height2 = 100;
		} else if (width < 480 && width >= 320) {
			width2 = 80;
			height2 = 80;
		} else {
			width2 = 80;
			height2 = 80;
		}
		
		v_array[0] = width2;
		v_array[1] = height2;

		return v_array;
	}
	
	private int[] setDetailICONViewScreen(){
		int[] v_array = new int[2];
		int width2,height2;
		// Square sizes; e.g. width 700 falls in the 640 tier and gets 190 by 190.
		if (width >= 1080) {
			width2 = 300;
			height2 = 300;
		} else if (width < 1080 && width >= 720) {
			width2 = 210;
			height2 = 210;
		} else if (width < 720 && width >= 640) {
			width2 = 190;
			height2 = 190;
		} else if (width < 640 && width >= 480) {
			width2 = 150;
			height2 = 150;
		} else if (width < 480 && width >= 320) {
			width2 = 110;
			height2 = 110;
		} else {
			width2 = 80;
			height2 = 80;
		}
		
		v_array[0] = width2;
		v_array[1] = height2;

		return v_array;
	}
	
	private int[] setInformationViewScreen(){
		int[] v_array = new int[2];
		int width2,height2;
		if (width >= 1080) {
			width2 = 300;
			height2 = 260;
		} else if (width < 1080 && width >= 720) {
			width2 = 210;
			height2 = 165;
		} else if (width < 720 && width >= 640) {
			width2 = 160;
			height2 = 120;
		} else if (width < 640 && width >= 480) {
			width2 = 150;
			height2 = 120;
		} else if (width < 480 && width >= 320) {
			width2 = 100;
			height2 = 80;
		} else {
			width2 = 100;
			height2 = 80;
		}
		
		v_array[0] = width2;
		v_array[1] = height2;

		return v_array;
	}
	
	private int[] setShowImageViewScreen(){
		int[] v_array = new int[2];
		int width2,height2;
		
		if (width >= 1080) {
			width2 = 405;
			// Below 1080 each tier keeps a 2:3 width to height ratio, e.g. 270 by 405 in the 720
			// tier.
			height2 = 600;
		} else if (width < 1080 && width >= 720) {
			width2 = 270;
			height2 = 405;
		} else if (width < 720 && width >= 640) {
			width2 = 240;
			height2 = 360;
		} else if (width < 640 && width >= 480) {
			width2 = 180;
			height2 = 270;
		} else if (width < 480 && width >= 320) {
			width2 = 120;
			height2 = 180;
		} else {
			width2 = 120;
			height2 = 180;
		}
		
		v_array[0] = width2;
		v_array[1] = height2;

		return v_array;
	}
	
	private int[] setAvatarViewScreen(){
		int[] v_array = new int[2];
		int width2,height2;
		// Square sizes; e.g. width 500 falls in the 480 tier and gets 70 by 70.
		if (width >= 1080) {
			width2 = 130;
			height2 = 130;
		} else if (width < 1080 && width >= 720) {
			width2 = 110;
			height2 = 110;
		} else if (width < 720 && width >= 640) {
			width2 = 90;
			height2 = 90;
		} else if (width < 640 && width >= 480) {
			width2 = 70;
			height2 =70;
		} else if (width < 480 && width >= 320) {
			width2 = 30;
			height2 = 30;
		} else {
			width2 = 20;
			height2 = 20;
		}
		
		v_array[0] = width2;
		v_array[1] = height2;

		return v_array;
	}
	/**
	 * 游戏等分图标
	 */
	private int[] setGameEqualDivision(){
		int[] v_array = new int[2];
		int width2,height2;
		// Each tier value is one fifth of that tier's lower bound (1080/5 = 216, 720/5 = 144), so
		// the size steps. Width 1000 gives 144 here but 200 in setGameRecommendation.
		if (width >= 1080) {
			width2 = 216;
			height2 = 216;
		} else if (width < 1080 && width >= 720) {
			width2 = 144;
			height2 = 144;
		} else if (width < 720 && width >= 640) {
			width2 = 128;
			height2 = 128;
		} else if (width < 640 && width >= 480) {
			width2 = 96;
			height2 = 96;
		} else if (width < 480 && width >= 320) {
			width2 = 64;
			height2 = 64;
		} else {
			width2 = 48;
			height2 = 48;
		}
		v_array[0] = width2;
		v_array[1] = height2;
		
		return v_array;
	}
}
