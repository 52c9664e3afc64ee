/*
 * Reads a three-character status code from the end of a response string and, in getStatus, maps it
 * to a Chinese message.
 */
package com.cyleza.utils;

/**
 * Json字符串处理工具
 */
public class StatusJsonUtils {
	
	/**
	 * 取得Json的尾末status
	 * @return 错误内容 	
	 */
	public static String getStatus(String status)
	{
		if((status !=null ) &&( !("").equals(status)))
		{
			// Needs at least three characters; a shorter non-empty string makes substring throw
			// StringIndexOutOfBoundsException.
			String su=status.substring(status.length()-3, status.length());
			
			
			// Example: "status002" yields "没有数据"; any unlisted code such as "099" yields "未知错误".
			return su.equals("001")	?  "成功":
				su.equals("002")	?  "没有数据":
				su.equals("003")	?  "系统内部异常":
				su.equals("004")	?  "操作失败":
				su.equals("005")	?  "不匹配":
				su.equals("006")	?  "未登录":
				su.equals("007")	?  "未绑定":
				su.equals("008")	?  "已经存在":
				su.equals("009")	?  "不是金蟾营用户":
				su.equals("010")	?  "不是金蟾绅用户":
				su.equals("011")	?  "不是金蟾王用户":
				su.equals("012")	?  "不是九五至尊用户":
				su.equals("013")	?  "无效的验证码":
				su.equals("014")	?  "无效的签名":
				su.equals("015")	?  "无效的授权令牌":
				su.equals("016")	?  "无效的APP令牌":
				su.equals("017")	?  "已过期":
				su.equals("018")	?  "停止授权":
				su.equals("019")	?  "未注册":
				su.equals("020")	?  "没权限":
				su.equals("021")	?  "没填手机号码":
				su.equals("022")	?  "超出范围":
				su.equals("023")	?  "无效数据":
				su.equals("000")	?  "必需参数为空":"未知错误";
			
			
		}
		else 
		{
			return "";
		}
		
	}
	/**
	 * 取得status
	 * @return 错误status
	 */
	public static String getStatusCode(String status)
	{
		if((status !=null ) &&( !("").equals(status)))
		{
		// Takes the same suffix as getStatus without the mapping, e.g. "status013" gives "013";
		// null or empty input gives "".
		return status.substring(status.length()-3, status.length());
		}
		else
		{
		return "";	
		}
	}
}
