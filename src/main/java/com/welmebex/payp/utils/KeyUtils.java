/*
 * Gathers helpers for the payment client: MD5-based signing and signature checks, DES and RSA
 * encryption wrappers, clock-based order IDs, card-number spacing, fixed picker arrays, and regex
 * checks for email and mobile numbers. The static md5Key and desKey fields are shared, mutable
 * state. getMD5Str and getDESEncrypt read them at call time, so whatever they hold at that moment
 * is what signs or encrypts.
 */
package com.welmebex.payp.utils;

import android.content.Context;

import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyUtils {
	
	private final static String TAG=KeyUtils.class.getName().toUpperCase();
	/**
	 * Read by the one-argument getMD5Str, and through it by both getMd5ReStr overloads.
	 */
	public static String md5Key="";
	public static String desKey="";
	
	/**
	 * MD5Str 本地验证
	 * @param context 上下文
	 * @param sourceStr 被验证字符串
	 * @param signStr 签名字符串
	 * @return true 通过
	 */
	public static boolean getMd5ReStr(Context context,String sourceStr,String signStr){
		// The context is not used; both overloads delegate to the same check.
		return md5SignMatches(sourceStr, signStr);
	}
	
	/**
	 * MD5Str 本地验证
	 * @param sourceStr 被验证字符串
	 * @param signStr 签名字符串
	 * @return true 通过
	 */
	public static boolean getMd5ReStr(String sourceStr,String signStr){
		return md5SignMatches(sourceStr, signStr);
	}
	
	/**
	 * Null inputs or a null digest give false. Otherwise both strings are trimmed and lower-cased
	 * with Locale.US, then compared as bytes with MessageDigest.isEqual, so "AB12 " matches
	 * "ab12".
	 */
	private static boolean md5SignMatches(String sourceStr,String signStr){
		if(sourceStr==null || signStr==null){
			return false;
		}
		String md5Str = getMD5Str(sourceStr);
		if(md5Str==null){
			return false;
		}
		return MessageDigest.isEqual(md5Str.trim().toLowerCase(Locale.US).getBytes(),
				signStr.trim().toLowerCase(Locale.US).getBytes());
	}
	
	/**
	 * 传入DESKey值进行加密
	 * @param srcStr 原始字符串
	 * @return 加密后字符串
	 */
	public static String getDESEncrypt(String srcStr){
		// Uses whatever desKey holds at call time.
		return DESTools.encrypt(srcStr,desKey);
	}
	
	public static String getRSAEncrypt(Context context,String srcStr){
		return RSATools.enRsaDerStr(context, srcStr);
	}
	/**
	 * MD5加密
	 * @param src 源字符串
	 * @return 返回加密后的字符串
	 */
	
	public static String getMD5Str(String src)
	{
		ViewUtils.log("md5StrSrc", src);
		Md5 md5 = new Md5("");
		// digest stays null if hmac_Md5 throws IOException, and that null is then handed to
		// stringify.
		byte[] digest = null;
		try{
			md5.hmac_Md5(src, md5Key);
			digest = md5.getDigest();
		}catch (IOException e){
			e.printStackTrace();
		}
		String md5Str = Md5.stringify(digest);
		
		return md5Str;
	}
	
	
	/**
	 * Same as the one-argument form, but it takes an explicit key instead of md5Key and does not
	 * log the source.
	 */
	public static String getMD5Str(String src,String key)
	{
		
		Md5 md5 = new Md5("");
		byte[] digest = null;
		try{
			md5.hmac_Md5(src, key);
			digest = md5.getDigest();
		}catch (IOException e){
			e.printStackTrace();
		}
		String md5Str = Md5.stringify(digest);
		
		return md5Str;
	}
	

	/**
	 * 订单流水号，由[年月日]-[供应商ID]-[时分秒毫秒]组成
	 * @return
	 */
	public static String createOrderID(String pubID){
	    String allString = getDateStringByPattern(new Date(), "yyyyMMddHHmmss");  
	    String dateTime = getDateStringByPattern(new Date(), "yyyyMMdd");  
	    Random r = new Random();
	    String randomString = Integer.toString(Math.abs(r.nextInt(10000)));
	    SimpleDateFormat df=new SimpleDateFormat("HHmmssSSS");
	    // The ID joins the yyyyMMdd date, pubID and the HHmmssSSS time with hyphens. For example,
	    // pubID "88" at 14:03:05.007 gives "<yyyyMMdd>-88-140305007". Two calls in the same
	    // millisecond with the same pubID produce the same ID.
	    String orderString=dateTime+"-"+pubID+"-"+df.format(new Date());
	    return orderString;
	}
	
	/** 
	 * 根据传入的Date类型的日期和自定义的格式得到一个查询结果的字符串 
	 * @param d 
	 * @param datePattern 
	 * @return 
	 */  
	private static String getDateStringByPattern(java.util.Date d, String datePattern) {
	    // A null date yields an empty string instead of an exception.
	    String dateStr = "";  
	    if (d == null) {  
	        return dateStr;  
	    } else {  
	        SimpleDateFormat sf = new SimpleDateFormat(datePattern);  
	        dateStr = sf.format(d);  
	    }  
	    return dateStr;  
	}

	public static String getYMD(){
		// SimpleDateFormat uses the default time zone, so the date follows the device clock
		// settings.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		return dateFormat.format(new Date());
	}
	
	public static String getCardnoFormat(String cardno){
		String newcardno=null;
		// Null or empty input returns null. Otherwise a space is appended whenever the built
		// length reaches 4, 9, 14, 19 or 24, which means after each group of four for the first
		// twenty characters. For example, "1234567890123456" becomes "1234 5678 9012 3456 ",
		// ending in a space. Characters after the twentieth are appended with no spacing.
		if(cardno!=null && !"".equals(cardno)){
			 StringBuffer s=new StringBuffer();
			 char[] cs=cardno.toCharArray();
			 for(int i=0;i<cs.length;i++){
				 s.append(cs[i]);
				 if(s.length()==4){s.append(" "); }else if(s.length()==9){s.append(" ");}
				 else if(s.length()==14){s.append(" ");}else if(s.length()==19){s.append(" ");}
				 else if(s.length()==24){s.append(" "); }
			 }
			 newcardno=s.toString();
		}
		return newcardno;
	}
	
	
	/**
	 * 获取当前年份至后9年  共10年
	 */
	public static String[] getYY()
	{
		
		// Items run from the current calendar year to nine years later, as strings in ascending
		// order.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR); // 获取当前年份
		
		String[] yyItems = new String[10];
		for(int i=0; i<10; i++)
		{
			int y = year+i;
			yyItems[i] = y+"";
		}
		
		return yyItems;

	}
	
	/**
	 * 获取月份
	 * @return
	 */
	public static String[] getMM()
	{
		String[] mmItems = new String[12];
		for(int i=0; i<12; i++)
		{
			// Indexes 0 to 8 get a leading zero, giving "01" to "09", followed by "10" to "12".
			if(i<9){
				mmItems[i] = "0"+(i+1);
			}
			else
				mmItems[i] = ""+(i+1);
		}
		return mmItems;
	}
	
	/**
	 * 获取证件类型
	 * @return
	 */
	public static String[] getIDS(){
		// The array literal creates a new array on every call, so a caller can modify its copy
		// without affecting others.
		String[] ids={"身份证","护照","军人证","台胞证","港澳居民通行证"};
		
		return ids;
	}
	
	/**
	 * 获取性别
	 * @return
	 */
	public static CharSequence[] getGender(){
		String[] strs={"男","女"};
		return strs;
	}
	
	/**
	 * Email 验证
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email)
	{
		String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}
	
	
	/**
	 * 手机验证
	 * @param phone
	 * @return
	 */
	public static boolean isMobileNum(String phone) {
		// Accepts exactly 11 digits starting with 13, 14, 15 or 18. "13812345678" matches, while
		// "17012345678" and "1381234567" do not. Null input throws NullPointerException from
		// matcher.
		String str = "^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(phone);
		
		return m.matches();
	}
	
	
}
