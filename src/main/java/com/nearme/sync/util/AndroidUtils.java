package com.nearme.sync.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

public class AndroidUtils {

    /** 
     * 判断应用是否运行在模拟器上
     */
    public static boolean isSimulator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        
        return "000000000000000".equals(deviceId);
    }
    
    /**
     * 判断SD Card是否存在
     * @return true 存在
     */
    public static boolean isSDCardMounted(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
	/**
	 * 把dip转化成px
	 * @param dip 
	 * @param context 上下文
	 * @return px
	 */
	public static int dipToPx(int dip,Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale); 
	}
	
	/**
	 * 把px转化成dip
	 * @param px 
	 * @param context 上下文
	 * @return dip
	 */
	public static int pxToDip(int px,Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale);
	}
	
	/**
	 * 判断对话框是否有效
	 * @param dialog
	 * @return true 对话框不为空且正在显示
	 */
	public static boolean isDialogValidete(Dialog dialog){
		return dialog != null && dialog.isShowing();
	}
}
