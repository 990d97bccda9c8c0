/*
 * Extracts a numeric code, a title and a content string from a payload shaped as
 * <body>[code]..[/code][title]..[/title][content]..[/content]</body> and returns them in a
 * Message. A body that matches that exact layout is cut apart directly. Any other body is searched
 * for each bracketed section on its own, and absent sections keep -1, "" and "". Missing end tags
 * surface as a StringIndexOutOfBoundsException, which is logged.
 */
package com.solvovel.app.framework.plugin.push.message;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageAnalyzer {
	
	private static final String TAG = MessageAnalyzer.class.toString();
	private static final String TAG_BODY_START = "<body>";
	private static final String TAG_BODY_END = "</body>";
	private static final String TAG_CODE_START = "[code]";
	private static final String TAG_CODE_END = "[/code]";
	private static final String TAG_TITLE_START = "[title]";
	private static final String TAG_TITLE_END = "[/title]";
	private static final String TAG_CONTENT_START = "[content]";
	private static final String TAG_CONTENT_END = "[/content]";
	
	private static final String CODE_PATTERN = "\\[code\\].*\\[/code\\]";
	private static final String TITLE_PATTERN = "\\[title\\].*\\[/title\\]";
	private static final String CONTENT_PATTERN = "\\[content\\].*\\[/content\\]";
	/**
	 * The three section patterns joined, so the strict path needs the body to be exactly code,
	 * title, content in that order, with nothing before, between or after. Because . does not
	 * match line breaks, a newline inside a section forces the partial path, where that section is
	 * then not found either.
	 */
	private static final String MESSAGE_PATTERN = CODE_PATTERN + TITLE_PATTERN + CONTENT_PATTERN;
	/**
	 * 解析消息
	 * @param msg
	 */
	public static Message analyze(String msg){
		// msg must be non-null. Without <body>, the Message comes back with no setter called. A
		// thrown index error gives the same result, since the setters run only at the end of the
		// try block.
		Message message = null;
		try {
			message = new Message();
			int code = -1;
			String title = "";
			String content = "";
			if(msg.contains(TAG_BODY_START)){
				// The body runs from just after the first <body> to the first </body>. A missing
				// </body> makes indexOf return -1 and substring throw.
				String msgBody = msg.substring(
						msg.indexOf(TAG_BODY_START) + TAG_BODY_START.length(),
						msg.indexOf(TAG_BODY_END));
				if(!msgBody.matches(MESSAGE_PATTERN)){ //判断是否匹配
					Log.w(TAG, "消息格式错误，尝试部分匹配");
					Pattern pattern = null;
					Matcher matcher = null;
					
					pattern = Pattern.compile(CODE_PATTERN);
					matcher = pattern.matcher(msgBody);
					if(matcher.find()){
						// Cuts from the first [code] to the first [/code]. For example,
						// [title]Hi[/title][code]7[/code] fails the strict match but still yields
						// code 7 and title Hi, with content left empty.
						String codeStr = msgBody.substring(
								msgBody.indexOf(TAG_CODE_START) + TAG_CODE_START.length(),
								msgBody.indexOf(TAG_CODE_END));
						if(!"".equals(codeStr)){
							try {
								code = Integer
									.parseInt(codeStr);
							} catch (NumberFormatException e) {
								// 编码不是数字时保持 -1，标题和内容照常解析
								Log.e(TAG, "推送消息解析发生异常：" + e.getMessage());
							}
						}
					}
					
					pattern = Pattern.compile(TITLE_PATTERN);
					matcher = pattern.matcher(msgBody);
					if(matcher.find()){
						title = msgBody.substring(
								msgBody.indexOf(TAG_TITLE_START) + TAG_TITLE_START.length(),
								msgBody.indexOf(TAG_TITLE_END));
					}
					
					pattern = Pattern.compile(CONTENT_PATTERN);
					matcher = pattern.matcher(msgBody);
					if(matcher.find()){
						content = msgBody.substring(
								msgBody.indexOf(TAG_CONTENT_START) + TAG_CONTENT_START.length(),
								msgBody.indexOf(TAG_CONTENT_END));
					}
				}else{
					// Example: [code]1[/code][title]Update[/title][content]v2 ready[/content]
					// gives code 1, title Update and content v2 ready.
					String codeStr = msgBody.substring(
							msgBody.indexOf(TAG_CODE_START) + TAG_CODE_START.length(),
							msgBody.indexOf(TAG_CODE_END));
					if(!"".equals(codeStr)){
						try {
							code = Integer
								.parseInt(codeStr);
						} catch (NumberFormatException e) {
							// 编码不是数字时保持 -1，标题和内容照常解析
							Log.e(TAG, "推送消息解析发生异常：" + e.getMessage());
						}
					}
					title = msgBody.substring(
							msgBody.indexOf(TAG_TITLE_START) + TAG_TITLE_START.length(),
							msgBody.indexOf(TAG_TITLE_END));
					content = msgBody.substring(
							msgBody.indexOf(TAG_CONTENT_START) + TAG_CONTENT_START.length(),
							msgBody.indexOf(TAG_CONTENT_END));
				}
				message.setCode(code);
				message.setTitle(title);
				message.setContent(content);
			}
		} catch (StringIndexOutOfBoundsException e) {
			// 缺少结束标签，或标签顺序错误
			Log.e(TAG, "推送消息格式错误：" + e.getMessage());
		}
		return message;
	}
}
