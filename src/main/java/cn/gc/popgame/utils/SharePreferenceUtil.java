/*
 * Wraps one named private SharedPreferences file with typed accessors for login data, user names
 * and passwords, the root-install and photo flags, and a few string settings. The constructor
 * opens the file and creates one Editor that every setter reuses. Each setter puts a single key
 * and commits synchronously, so the value is stored before it returns.
 */
package cn.gc.popgame.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * sharePreference工具类
 * 
 * 
 */
public class SharePreferenceUtil
{
	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;

	// SharedPreference的第一个参数是这个在手机上存储的preference的名称
	@SuppressLint("CommitPrefEdits") 
	public SharePreferenceUtil(Context context, String table_name)
	{
		this.sp = context.getSharedPreferences(table_name, Context.MODE_PRIVATE);
		// Reusing one Editor is fine here because every setter commits right after its put,
		// leaving no pending edit for the next call.
		this.editor = sp.edit();
	}

	public boolean getLogin()
	{
		// Getters fall back to false for booleans and to an empty string for strings when a key
		// was never stored.
		return this.sp.getBoolean("Login", false);
	}

	public void setLogin(boolean Login)
	{
		this.editor.putBoolean("Login", Login);
		this.editor.commit();
	}
	
	public String getUserID()
	{
		return this.sp.getString("UserID", "");
	}

	public void setUserID(String UserID)
	{
		this.editor.putString("UserID", UserID);
		this.editor.commit();
	}

	public void setSessionId(String SessionId)
	{
		this.editor.putString("SessionId", SessionId);
		this.editor.commit();
	}
	
	public String getUserName()
	{
		return this.sp.getString("UserName", "");
	}

	public void setUserName(String UserName)
	{
		this.editor.putString("UserName", UserName);
		this.editor.commit();
	}

	public String getLastUserName()
	{
		return this.sp.getString("LastUserName", "");
	}

	public void setLastUserName(String LastUserName)
	{
		this.editor.putString("LastUserName", LastUserName);
		this.editor.commit();
	}
	
	public String getPsw()
	{
		return this.sp.getString("Psw", "");
	}
	
	public void setPsw(String Psw)
	{
		this.editor.putString("Psw", Psw);
		this.editor.commit();
	}
	
	public void setLastPsw(String LastPsw)
	{
		this.editor.putString("LastPsw", LastPsw);
		this.editor.commit();
	}

	public boolean getRootInstallFlag()
	{
		return this.sp.getBoolean("RootInstallFlag", false);
	}

	/**
	 * installSilent sets this in the person file after pm reports success.
	 */
	public void setRootInstallFlag(boolean RootInstallFlag)
	{
		this.editor.putBoolean("RootInstallFlag", RootInstallFlag);
		this.editor.commit();
	}

	public void setPhotodefault(boolean Photodefault)
	{
		this.editor.putBoolean("Photodefault", Photodefault);
		this.editor.commit();
	}
	
	public void setPhotocache(boolean Photocache)
	{
		this.editor.putBoolean("Photocache", Photocache);
		this.editor.commit();
	}
	
	public void setPhotoPersonHead(boolean PhotoPersonHead)
	{
		this.editor.putBoolean("PhotoPersonHead", PhotoPersonHead);
		this.editor.commit();
	}
	
	public void setMall(String Mall)
	{
		this.editor.putString("Mall", Mall);
		this.editor.commit();
	}
	
	public void setFree(String free)
	{
		// Keys are case-sensitive; free and newgame are lowercase while the other keys start with
		// a capital, so a reader must use the same spelling.
		this.editor.putString("free", free);
		this.editor.commit();
	}
	
	public void setNewGameFlag(boolean flag)
	{
		this.editor.putBoolean("newgame", flag);
		this.editor.commit();
	}
	
	public boolean getNewGameFlag()
	{
		// Unlike every other boolean here, newgame reads true until setNewGameFlag stores a value.
		return this.sp.getBoolean("newgame", true);
	}
	
	
}
