package com.nearme.sync.sms.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;

import com.funambol.util.Log;
import com.nearme.sync.sms.util.sms.GzipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.StringTokenizer;

public class Utilities {
	private static final String TAG = Utilities.class.getSimpleName();

	public static String escapeSpecialCharForUrlSegments(String src) {

		return src.replace(" ", "%20").replace("[", "%5B").replace("]", "%5D")
				.replace("|", "%7C");
	}

	/**
	 * Get a byte array corresponding to the given string as a UTF-8 string.
	 * 
	 * 
	 * @param string
	 *            the string to be converted to UTF-8.
	 * @return the UTF-8 bytes of the string, or an empty array if the string
	 *         is null.
	 */
	public static byte[] getUTF8Bytes(String string) {
		if (string == null) {
			return new byte[0];
		}
		try {
			return string.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is forced to be supported by the implementation.
			// If we get here, the system is seriously broken.
		}

		// Here we have some problems anyway... We just strip the first two
		// bytes
		// containing the encoded string length in [MSB, LSB] format and discard
		// them
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeUTF(string);

			byte[] jdata = bos.toByteArray();

			bos.close();
			dos.close();

			byte[] bfinal = new byte[jdata.length - 2];
			System.arraycopy(jdata, 2, bfinal, 0, bfinal.length);
			return bfinal;
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/**
	 * Get a string given from a byte array, by setting the corresponding UTF-8
	 * encoding. The given byte array must contain a UTF-8 string, otherwise the
	 * output may be inconsistent or broken.
	 * 
	 * 
	 * @param b
	 *            a byte array containing a UTF-8 byte stream.
	 * @return a String.
	 */
	public static String getUTF8String(byte[] b) {

		return (b == null) ? "" : getUTF8String(b, 0, b.length);
	}

	/**
	 * Get a string given from a byte array, by setting the corresponding UTF-8
	 * encoding. The given byte array must contain a UTF-8 string, otherwise the
	 * output may be inconsistent or broken.
	 * 
	 * 
	 * @param b
	 *            a byte array containing a UTF-8 byte stream.
	 * @param start
	 *            the starting offset within the byte array.
	 * @param length
	 *            the length of data to parse.
	 * @return a String.
	 */

	public static String getUTF8String(byte[] b, int start, int length) {

		String s = "";
		try {
			s = (b == null) ? "" : new String(b, start, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return s;
	}

	/**
	 * Parse the given int value specified as a string and return its equivalent
	 * integer value. Handle formatting errors by returning the given fault
	 * value.
	 * 
	 * 
	 * @param radix
	 *            is the base to use for conversion.
	 * @param value
	 *            the string representation of a integer value.
	 * @param faultValue
	 *            the value to be returned in case of a number formatting error.
	 * @return the int value of the given string or the fault value in case of
	 *         error.
	 */
	public static int getInt(int radix, String value, int faultValue) {
		int num = faultValue;
		if (value != null) {
			try {
				value = value.trim();
				long lnum = Long.parseLong(value, radix);
				num = (int) lnum;
			} catch (NumberFormatException nfe) {
			}
		}
		return num;
	}

	public static int getInt(int radix, String value) {
		return getInt(radix, value, 0);
	}

	/**
	 * Parse the given int value specified as a string and return its equivalent
	 * integer value. Handle formatting errors by returning the given fault
	 * value.
	 * 
	 * 
	 * @param value
	 *            the string representation of a int value.
	 * @param faultValue
	 *            the value to be returned in case of a number formatting error.
	 * @return the int value of the given string or the fault value in case of
	 *         error.
	 */
	public static int getInt(String value, int faultValue) {
		return getInt(10, value, faultValue);
	}

	/**
	 * Parse the given float value specified as a string and return its
	 * equivalent float value. Handle formatting errors by returning 0.
	 * 
	 * 
	 * @param value
	 *            the string representation of a float value.
	 * 
	 * @return the float value of the given string or the 0 value in case of
	 *         error.
	 */
	public static float getFloat(String value) {

		float num = 0;
		if (value != null) {
			try {
				value = value.trim();
				num = Float.parseFloat(value);
			} catch (NumberFormatException nfe) {
			}
		}
		return num;
	}

	public static double getDouble(String value) {

		double num = 0;
		if (value != null) {
			try {
				value = value.trim();
				num = Double.parseDouble(value);
			} catch (NumberFormatException nfe) {
			}
		}
		return num;
	}

	public static boolean getBoolean(String value) {
		return (getInt(value) == 0) ? false : true;
	}

	/**
	 * Parse the given int value specified as a string and return its equivalent
	 * integer value. Handle formatting errors by returning 0.
	 * 
	 * 
	 * @param value
	 *            the string representation of a int value.
	 * 
	 * @return the int value of the given string or the 0 value in case of
	 *         error.
	 */
	public static int getInt(String value) {
		return getInt(10, value);

	}

	public static long getLong(String value) {

		long num = 0;
		if (value != null) {
			try {
				value = value.trim();
				num = Long.parseLong(value);
			} catch (NumberFormatException nfe) {
			}
		}
		return num;
	}

	/**
	 * v1与v2比较
	 * 
	 * @param v1
	 * @param v2
	 * @return 0：等同，正数:v1大，负数：v2大
	 */
	public static int compareVersion(String v1, String v2) {
		int diff = 0;
		String[] partsV1 = v1.split("\\.");
		String[] partsV2 = v2.split("\\.");
		int len1 = partsV1.length;
		int len2 = partsV2.length;

		for (int index = 0; index < len1 && index < len2; index++) {
			diff = Utilities.getInt(partsV1[index])
					- Utilities.getInt(partsV2[index]);
			if (0 != diff) {
				return diff;
			}
		}

		diff = len1 - len2;
		return diff;
	}

	public static String getSizeString(long size) {
		String sizeStr;
		if (size < 1024l) {
			sizeStr = String.valueOf(size) + "B";
		} else if (size < 1024 * 1024l) {
			DecimalFormat df = new DecimalFormat("###0.##");
			sizeStr = df.format(new Float(size / (1024.0f))) + "KB";
		} else if (size < 1024 * 1024 * 1024l) {
			DecimalFormat df = new DecimalFormat("###0.##");
			sizeStr = df.format(new Float(size / (1024.0f * 1024.0f))) + "MB";
		} else {
			DecimalFormat df = new DecimalFormat("#######0.##");
			sizeStr = df.format(new Float(size / (1024.0f * 1024.0f * 1024.0f)))
					+ "GB";
		}
		return sizeStr;
	}

	/**
	 * check pkg is installed
	 * 
	 * @param context
	 * @param pkgName
	 * @return
	 */
	public static boolean isInstalled(Context context, String pkgName) {
		List<PackageInfo> info = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_ACTIVITIES);
		boolean flag = false;
		for (PackageInfo pInfo : info) {
			if (pkgName.equalsIgnoreCase(pInfo.packageName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/***
	 * kill self process
	 * 
	 * @param mAct
	 */
	public static void killProcess(Context mAct) {
		if (Log.isLoggable(Log.DEBUG)) {
			Log.info(TAG, "killProcess");
		}
		String packageName = mAct.getPackageName();
		String processId = "";
		try {
			Runtime r = Runtime.getRuntime();
			Process p = r.exec("ps");
			BufferedReader br = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String inline;
			while (null != (inline = br.readLine())) {
				if (inline.contains(packageName)) {
					if (Log.isLoggable(Log.DEBUG)) {
						Log.info(TAG, "" + inline);
					}
					break;
				}
			}
			br.close();
			if (inline == null) {
				return; // the package is not running
			}

			// extract the process id from the line
			StringTokenizer processInfoTokenizer = new StringTokenizer(inline);
			int count = 0;
			while (processInfoTokenizer.hasMoreTokens()) {
				count++;
				processId = processInfoTokenizer.nextToken();
				if (count == 2) {
					break;
				}
			}
			if (Log.isLoggable(Log.DEBUG)) {
				Log.info(TAG, "kill process : " + processId);
			}
			r.exec("kill -15 " + processId);

		} catch (IOException ex) {
			if (Log.isLoggable(Log.ERROR)) {
				Log.error(TAG, "" + ex.getStackTrace());
			}
		}
	}

	public static void installByService(Context context, String filePath,
			int pid) {
		Intent i = new Intent();
		i.setAction("com.oppo.install.installpackage");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setData(Uri.parse("file://" + filePath));
		i.putExtra("PID", pid);
		context.sendBroadcast(i);
	}

	/**
	 * uninstall apk
	 * 
	 * @param context
	 * @param pkgName
	 */
	public static void uninstallAPK(Context context, String pkgName) {
		if (Log.isLoggable(Log.DEBUG)) {
			Log.info(TAG, "pkgName: " + pkgName);
		}
		Uri packageURI = Uri.parse("package:" + pkgName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		((ContextWrapper) context).startActivity(uninstallIntent);
	}

	/**
	 * Get md5 of a file
	 * 
	 * @param file
	 * @return
	 */
	public static String getMD5(File file) {
		String md5Str = "";
		try {
			FileInputStream fs = new FileInputStream(file);
			BufferedInputStream bi = new BufferedInputStream(fs);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] b = new byte[bi.available()];
			int i = 0;
			// an empty buffer would make read() return 0 forever
			while (b.length > 0 && (i = bi.read(b, 0, b.length)) != -1) {
				bo.write(b, 0, i);
			}
			bi.close();
			bo.close();
			MessageDigest md5;
			md5 = MessageDigest.getInstance("MD5");

			byte[] md5Bytes = md5.digest(bo.toByteArray());
			md5Str = Utilities.encode(md5Bytes);

			if (Log.isLoggable(Log.DEBUG)) {
				Log.info(TAG, "2: " + md5Str);
			}
		} catch (Exception e) {
			if (Log.isLoggable(Log.ERROR)) {
				Log.error(TAG, e.getMessage());
			}
		}
		return md5Str;
	}

	private static final char[] HEXADECIMAL = new char[] { '0', '1', '2', '3',
			'4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String encode(byte[] binaryData) {
		if (binaryData.length != 16) {
			return null;
		}
		int low, high;
		char[] buffer = new char[32];
		for (int i = 0; i < 16; i++) {
			// get the rightmost 4 bits
			low = binaryData[i] & 0x0F;
			// get the leftmost 4 bits by shifting it over right by four bits
			high = (binaryData[i] & 0xF0) >> 4;
			buffer[i * 2] = HEXADECIMAL[high];
			buffer[i * 2 + 1] = HEXADECIMAL[low];
		}
		return new String(buffer);
	}

	public static String getMD5(byte[] bytes) {
		String md5Str = "";
		try {
			MessageDigest md5;
			md5 = MessageDigest.getInstance("MD5");

			byte[] md5Bytes = md5.digest(bytes);
			StringBuffer hexValue = new StringBuffer();
			for (int m = 0; m < md5Bytes.length; m++) {
				int val = md5Bytes[m] & 0xff;
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			md5Str = hexValue.toString();
		} catch (NoSuchAlgorithmException e) {
			if (Log.isLoggable(Log.ERROR)) {
				Log.error(TAG, e.getMessage());
			}
		}
		return md5Str;
	}

	/*************************************************
	 * Draw badge
	 * 
	 * @param num
	 * @return
	 *************************************************/
	public static Bitmap getNumBitmap(int num) {
		// make a bitmap
		Bitmap b = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);

		// make a canvas
		Canvas canvas = new Canvas(b);

		// draw a red circle into the canvas
		Paint p = new Paint(Paint.DITHER_FLAG);
		p.setAntiAlias(true);
		p.setARGB(155, 255, 0, 0);
		p.setStyle(Paint.Style.FILL);
		canvas.drawCircle(15, 15, 14, p);

		// draw a white border
		p.setARGB(155, 255, 255, 255);
		p.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(15, 15, 15, p);

		// draw the font
		p.setARGB(155, 255, 255, 255);

		p.setTextSize(18);
		canvas.drawText(String.valueOf(num),
				(30.0f - p.measureText(String.valueOf(num))) / 2, 20, p);
		return b;
	}

	/**************************************
	 * 设置contentValues中字段positionInfo的值
	 *************************************/
	public static void setPositionInfo(ContentValues contentValues,
			int positionInfo) {
		// return if contentValues is null
		if (contentValues == null) {
			return;
		}
		contentValues.put("positionInfo", positionInfo);
	}

	/**************************************
	 * 设置contentValues中字段highLight的值
	 *************************************/
	public static void setHighLight(ContentValues contentValues, int highLight) {
		if (contentValues == null) {
			return;
		}
		contentValues.put("highLight", highLight);
	}

	/**************************************
	 * get the ContentValues
	 *************************************/
	public static ContentValues getContentValues(int positionInfo, int highLight) {
		ContentValues contentValues = new ContentValues();
		setPositionInfo(contentValues, positionInfo);
		setHighLight(contentValues, highLight);
		return contentValues;
	}

	/**************************************************** 
	 * check the source is GZIP type or not
	 * @param source 
	 * @return 
	 * is gzip type,true,else false
	 ******************************************************/
	private static boolean checkGzipType(byte[] source) {
		byte[] GZIP_PREFIX = { (byte) 0x1F, (byte) 0x8b };
		if (source.length >= GZIP_PREFIX.length) {
			for (int i = 0; i < GZIP_PREFIX.length; i++) {
				if (source[i] != GZIP_PREFIX[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**************************************************** 
	 * get string body 
	 * @param source 
	 * data 
	 * @return 
	 * string
	 ******************************************************/
	public static String getStringBody(byte[] source) {
		String result = null;
		// if gzip data, uncompress
		if (checkGzipType(source)) {
			try {
				result = GzipUtil.uncompress(source);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// if no gzip data need to transform data type
		else {
			try {
				result = new String(source, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
