package com.lorsano.tourist;

/**
 * 自定义权限常量
 */
public final class Manifest {

    /**
     * 权限
     */
    public static final class permission {

        //=============================================================================
        // Static Final Fields 
        //=============================================================================
        
        /*** 该权限用于阻止其他应用程序接收本应用的极光消息推送 **/
        public static final String JPUSH_MESSAGE =
                "com.lorsano.tourist.permission.JPUSH_MESSAGE";
    }
}
