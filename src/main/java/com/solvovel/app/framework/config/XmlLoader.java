/*
 * Declares an empty public class with no fields or methods.
 */
package com.solvovel.app.framework.config;

public class XmlLoader {
}
