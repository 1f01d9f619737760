/*
 * Splits free-form phone text into separate numbers and strips extension parts marked with 转.
 */
package cn.com.talsavio.cld.util;

import java.util.ArrayList;
import java.util.List;

public class MyPhoneNumberUtil {
	
	/**
	 * 电话号码处理，有各种各样的可能传过来，进行统一处理，
	 * 去掉-和汉字后，按非数字字符切割出各个号码
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static List<String> parse(String phoneNumber)
	{
		// 最终返回
		List<String> phoneList = new ArrayList<String>();

		// 先去掉-
		phoneNumber = phoneNumber.replace("-", "");
		
		// 处理汉字等字符,把字符串里除"转"以外的中文字符转为定数
		int count = phoneNumber.length();

		for (int i = 0; i < count; i++) {

			// Chars in the CJK range 0x4e00 to 0x9fbb, except 转, become 汉, which is removed after
			// the loop; the length stays the same inside the loop because replace swaps single
			// chars.
			char c = phoneNumber.charAt(i);
			// 如果是中文符
			if (c >= 0x4e00 && c <= 0x9fbb && '\u8f6c' != c) {
				// 转为常量
				phoneNumber = phoneNumber.replace(c, '\u6c49');
			}
		}

		// 最后把常量去掉
		phoneNumber = phoneNumber.replace("汉", "");
		
		// 开始截取
		System.out.println(phoneNumber);
		
		
		int startFlag = 0;
		
		for(int i=0;i<phoneNumber.length();i++)
		{
			// Every non-digit other than 转 ends a number, e.g. "0101234 5678" gives "0101234" and
			// "5678"; a run of separators adds nothing because startFlag then equals i.
			char c = phoneNumber.charAt(i);
			
			// 如果不是数字
			if(!Character.isDigit(c) && c != '\u8f6c')
			{
				// 且前面有未截取的号码
				if(i>0 && startFlag!=i)
				{
					String temp = phoneNumber.substring(startFlag, i);
					phoneList.add(temp);
					
				}
				startFlag = i + 1;
			}
		}
		// 最后一个号码后面没有分隔符
		if(startFlag < phoneNumber.length())
		{
			phoneList.add(phoneNumber.substring(startFlag));
		}
		
		return phoneList;
		
	}
	
	
	/**
	 * 转，转分机，都去掉
	 * @param phoneStr
	 * @return
	 */
	public static String parseZhuan(String phoneStr)
	{
		for(int i=0;i<phoneStr.length();i++)
		{
			char c = phoneStr.charAt(i);
			// 遇到"转"则截断
			if(c == '\u8f6c')
			{
				// Keeps only what comes before the first 转; input without it comes back unchanged.
				phoneStr = phoneStr.substring(0, i);
				break;
			}
		}
		
		return phoneStr;
	}

}
