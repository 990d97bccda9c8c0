package com.solvovel.app.framework.component.service;

import android.content.Context;

/**
 * 一个后台job
 */
public abstract class BaseServiceJob {
    /**
     * 启动后台job
     */
    public abstract void execute(Context _context);
    
    /**
     * 后台job结束
     */
    public abstract void finish(Context _context);
}
