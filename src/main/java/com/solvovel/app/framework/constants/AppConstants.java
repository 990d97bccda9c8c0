package com.solvovel.app.framework.constants;

/**
 * 框架常量
 */
public class AppConstants {
	/** AppConfig中请求参数编码的配置名 */
	public static final String P_PARAM_ENCODING = "param-encoding";
}
