package com.solvovel.app.framework.base.activity;

/**
 * 插件，暂未实现
 *
 */
public class SdPlugin {
}
