/*
 * An empty utility class; it declares no fields or methods.
 */
package com.solvovel.app.framework.util;

public class StringUtil {
}
