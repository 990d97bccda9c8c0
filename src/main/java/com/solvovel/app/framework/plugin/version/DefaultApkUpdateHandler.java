/*
 * Declares an empty public class with no fields or methods.
 */
package com.solvovel.app.framework.plugin.version;

public class DefaultApkUpdateHandler {
}
