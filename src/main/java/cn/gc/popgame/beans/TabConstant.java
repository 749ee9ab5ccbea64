/*
 * Static view holders shared across the process, and both stay null until something assigns them.
 */
package cn.gc.popgame.beans;

import android.widget.RadioGroup;
import android.widget.TextView;

public class TabConstant {
	
	//存放圈子的单选按钮组
	public static RadioGroup radioGroup;
	
	//存放个人中心的当前选中的tag标签
	public static TextView tv_item;
}
