/*
 * Null or zero length counts as empty; a string of only spaces does not.
 */
package cn.gc.popgame.utils;

/**
 * 与字符串操作相关的工具类
 * 
 * 
 */
public class StringUtils
{
	/**
	 * 判定str是否为空,是空则为true
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str)
	{
		if (str == null || str.length() == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
