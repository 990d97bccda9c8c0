package com.solvovel.app.framework.component.service;

import android.app.Service;

/**
 * 框架服务的基类。Service.onStartCommand 仍转到 onStart，兼容旧的启动方式。
 */
public abstract class CompatibleService extends Service {
}
