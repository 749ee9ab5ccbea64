/*
 * Reads and writes whole text files, and appends timestamped lines to a log file on external
 * storage. readFile decodes with a charset the caller chooses and joins the lines with CRLF.
 * writeFile writes or appends a string. writeLog builds one log line and passes it to writeFile in
 * append mode, but only when SDCardManager reports that storage is mounted. IO failures in both
 * file methods are rethrown as RuntimeException wrapping the IOException.
 */
package cn.gc.popgame.utils;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件工具类
 * 
 * 
 */
public class FileUtils
{

	/**
	 * 读取文件
	 * 
	 * @param filePath
	 *            待读取的文件名
	 * @param charsetName
	 *            读取文件的编码
	 * @return 文件内容，如果读取的文件不存在或不是文件则为null
	 * @throws RuntimeException
	 *             文件读取出错
	 */
	public static StringBuilder readFile(String filePath, String charsetName)
	{
		String line = null;
		boolean isFirstLine = true;
		File file = new File(filePath);
		StringBuilder strBuff = new StringBuilder("");
		// A missing path or a directory returns null, while an existing empty file returns an
		// empty builder, so callers must tell these two cases apart.
		if (file == null || !file.isFile())
		{
			return null;
		}
		BufferedReader reader = null;
		try
		{
			InputStreamReader fileReader = new InputStreamReader(new FileInputStream(file), charsetName);
			reader = new BufferedReader(fileReader);
			// readLine drops each line terminator, so CRLF is inserted only between lines: content
			// a\nb\n comes back as a\r\nb, with no trailing break.
			while ((line = reader.readLine()) != null)
			{
				if (!isFirstLine)
				{
					strBuff.append("\r\n");
				}
				isFirstLine = false;
				strBuff.append(line);
			}
			reader.close();
		}
		catch (IOException e)
		{
			throw new RuntimeException("IOException occurred. ", e);
		}
		finally
		{
			// Also closes the reader when reading throws; after the close in the try block this
			// second close does nothing for a BufferedReader.
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					throw new RuntimeException("IOException occurred. ", e);
				}
			}
		}
		return strBuff;
	}

	/**
	 * 将字符串写入到文本文件中
	 * 
	 * @param filePath
	 *            文件路径
	 * @param content
	 *            待写入的字符串
	 * @param isappend
	 *            是否以追加方式写入
	 */
	public static boolean writeFile(String filePath, String content, boolean isappend)
	{
		FileWriter fWriter = null;
		try
		{
			// FileWriter encodes with the platform default charset rather than a chosen one;
			// isappend false truncates the file before writing.
			fWriter = new FileWriter(filePath, isappend);
			fWriter.write(content);
			fWriter.close();

		}
		catch (IOException e)
		{
			throw new RuntimeException("IOException occurred. ", e);
		}
		finally
		{
			if (fWriter != null)
			{
				try
				{
					fWriter.close();
				}
				catch (IOException e)
				{
					throw new RuntimeException("IOException occurred. ", e);
				}
			}
		}
		return true;
	}

	/**
	 * 写日志
	 * */
	@SuppressLint("SimpleDateFormat")
	public static boolean writeLog(String string)
	{
		// Without mounted storage nothing is written and true is still returned.
		if (SDCardManager.ExistSDCard())
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = sdf.format(new Date());
			// Each entry reads Model:X-->SDK:N-->yyyy-MM-dd HH:mm:ss--->message and ends with
			// CRLF, so appended entries stay one per line.
			string = "Model:"+Build.MODEL+"-->SDK:"+Build.VERSION.SDK+"-->" + date + "--->" + string + "\r\n";
			String path = UtilTools.getFileDir("/log").getPath() + "/log.txt";
			return FileUtils.writeFile(path, string, true);
		}
		return true;
	}

}
