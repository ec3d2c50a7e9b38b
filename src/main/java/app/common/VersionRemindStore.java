package app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 版本更新提醒次数存储
 * 
 */
public final class VersionRemindStore {
	
	/**
	 * 保存版本提醒记录
	 * 
	 * @param newVersionCode 新版本号
	 */
	public static void saveVersionRemind(Context context, 
			int newVersionCode, long noticeTime) {
        // Only one record is kept: each call overwrites versionCode and noticeTime. commit writes
        // synchronously.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
        		"VersionRemindNum", Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = sharedPreferences.edit(); 
        editor.putInt("versionCode", newVersionCode);
        editor.putLong("noticeTime", noticeTime);
        editor.commit();
	}

	/** @return the version the user last put off, or 0 when there is none */
	public static int getRemindedVersion(Context context) {
		return context.getSharedPreferences("VersionRemindNum", Context.MODE_PRIVATE).getInt("versionCode", 0);
	}
}
