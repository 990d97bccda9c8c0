/*
 * Snapshots a parser's current start tag into final fields, so the element stays readable after
 * the source moves on. The constructor copies the name, position and every attribute into parallel
 * arrays indexed by attribute position, and keeps no reference to the source. Index-based getters
 * read those arrays directly. The namespace-and-name overloads find the index with indexOf and
 * fall back to the default when it is -1. Calls that would advance, reconfigure or read namespace
 * declarations report END_DOCUMENT, return a fixed empty value, or throw XmlPullParserException.
 */
package com.solvovel.app.framework.common;

import android.content.res.XmlResourceParser;

import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 源解析器当前所在元素（START_TAG）的副本：源解析器继续解析或关闭后，仍可读取该元素的名称和属性。
 * 副本不能继续解析，next()等直接返回文档结束。
 */
public class DefaultXmlResourceParser implements XmlResourceParser {
	private final String name;
	private final String namespace;
	private final int depth;
	private final int lineNumber;
	private final String positionDescription;
	private final boolean emptyElementTag;
	/**
	 * The five attribute arrays are parallel: slot i of each describes the same attribute, and
	 * attributeNames.length is the count getAttributeCount reports.
	 */
	private final String[] attributeNamespaces;
	private final String[] attributeNames;
	private final String[] attributeValues;
	private final int[] attributeNameResources;
	private final int[] attributeResourceValues;
	private final String idAttribute;
	private final int idAttributeResourceValue;
	private final String classAttribute;
	private final int styleAttribute;

	/**
	 * Every value is read from the source once, here. Later moves or closing of the source do not
	 * reach the copy.
	 */
	public DefaultXmlResourceParser(XmlResourceParser source) throws XmlPullParserException {
		name = source.getName();
		namespace = source.getNamespace();
		depth = source.getDepth();
		lineNumber = source.getLineNumber();
		positionDescription = source.getPositionDescription();
		emptyElementTag = source.isEmptyElementTag();
		int count = source.getAttributeCount();
		attributeNamespaces = new String[count];
		attributeNames = new String[count];
		attributeValues = new String[count];
		attributeNameResources = new int[count];
		attributeResourceValues = new int[count];
		for (int i = 0; i < count; i++) {
			attributeNamespaces[i] = source.getAttributeNamespace(i);
			attributeNames[i] = source.getAttributeName(i);
			attributeValues[i] = source.getAttributeValue(i);
			attributeNameResources[i] = source.getAttributeNameResource(i);
			// A default of 0 is requested, so 0 in this array means no resource, and
			// getAttributeResourceValue turns it back into the caller's default.
			attributeResourceValues[i] = source.getAttributeResourceValue(i, 0);
		}
		idAttribute = source.getIdAttribute();
		// The id resource follows the same 0-means-absent rule, read back by
		// getIdAttributeResourceValue.
		idAttributeResourceValue = source.getIdAttributeResourceValue(0);
		classAttribute = source.getClassAttribute();
		styleAttribute = source.getStyleAttribute();
	}

	/**
	 * Returns the position of the first attribute with this name and namespace, or -1. A null
	 * namespace on either side counts as "", so ns null matches an attribute whose stored
	 * namespace is null or "".
	 */
	private int indexOf(String ns, String attrName) {
		String wanted = ns == null ? "" : ns;
		for (int i = 0; i < attributeNames.length; i++) {
			String current = attributeNamespaces[i] == null ? "" : attributeNamespaces[i];
			if (attributeNames[i].equals(attrName) && current.equals(wanted)) {
				return i;
			}
		}
		return -1;
	}

	// ---------------- 元素 ----------------

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}

	@Override
	public String getPrefix() {
		// Prefixes are not copied, so this method and getAttributePrefix return null.
		return null;
	}

	@Override
	public int getDepth() {
		return depth;
	}

	@Override
	public int getLineNumber() {
		return lineNumber;
	}

	@Override
	public int getColumnNumber() {
		// The column is not captured, so -1 is reported.
		return -1;
	}

	@Override
	public String getPositionDescription() {
		return positionDescription;
	}

	@Override
	public boolean isEmptyElementTag() {
		return emptyElementTag;
	}

	@Override
	public int getEventType() {
		// The copy always describes one start tag, whatever state the source reaches later.
		return START_TAG;
	}

	@Override
	public String getText() {
		return null;
	}

	@Override
	public char[] getTextCharacters(int[] holderForStartAndLength) {
		return null;
	}

	@Override
	public boolean isWhitespace() throws XmlPullParserException {
		// Only text events have whitespace to test, and the copy is never a text event.
		throw new XmlPullParserException("not a text event");
	}

	// ---------------- 属性 ----------------

	@Override
	public int getAttributeCount() {
		return attributeNames.length;
	}

	@Override
	public String getAttributeNamespace(int index) {
		return attributeNamespaces[index];
	}

	@Override
	public String getAttributeName(int index) {
		return attributeNames[index];
	}

	@Override
	public String getAttributePrefix(int index) {
		return null;
	}

	@Override
	public String getAttributeType(int index) {
		// No attribute types are copied, so every attribute is reported as CDATA.
		return "CDATA";
	}

	@Override
	public boolean isAttributeDefault(int index) {
		return false;
	}

	@Override
	public String getAttributeValue(int index) {
		return attributeValues[index];
	}

	@Override
	public String getAttributeValue(String ns, String attrName) {
		int index = indexOf(ns, attrName);
		return index < 0 ? null : attributeValues[index];
	}

	@Override
	public int getAttributeNameResource(int index) {
		return attributeNameResources[index];
	}

	@Override
	public int getAttributeListValue(int index, String[] options, int defaultValue) {
		// Returns the position of the first option equal to the value. Options {"small","large"}
		// with value "large" give 1, and a null array or no match gives defaultValue.
		for (int i = 0; options != null && i < options.length; i++) {
			if (options[i].equals(attributeValues[index])) {
				return i;
			}
		}
		return defaultValue;
	}

	@Override
	public boolean getAttributeBooleanValue(int index, boolean defaultValue) {
		String value = attributeValues[index];
		// "true" gives true and "false" gives false. Any other value, null included, gives
		// defaultValue, so "yes" with default true gives true.
		return "true".equals(value) || (!"false".equals(value) && defaultValue);
	}

	@Override
	public int getAttributeResourceValue(int index, int defaultValue) {
		return attributeResourceValues[index] != 0 ? attributeResourceValues[index] : defaultValue;
	}

	@Override
	public int getAttributeIntValue(int index, int defaultValue) {
		try {
			// Long.decode accepts decimal, "0x" or "#" hex, and leading-zero octal, so "0x10"
			// gives 16. intValue keeps the low 32 bits of larger values, so "4294967297" gives 1.
			// A null or unparsable value gives defaultValue.
			return Long.decode(attributeValues[index]).intValue();
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	@Override
	public int getAttributeUnsignedIntValue(int index, int defaultValue) {
		// There is no separate unsigned parsing: "0xFFFFFFFF" decodes as a long and truncates to
		// -1, the same bits an unsigned read would hold.
		return getAttributeIntValue(index, defaultValue);
	}

	@Override
	public float getAttributeFloatValue(int index, float defaultValue) {
		try {
			// A null or unparsable value gives defaultValue, since both failures are
			// RuntimeExceptions.
			return Float.parseFloat(attributeValues[index]);
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	@Override
	public int getAttributeListValue(String ns, String attribute, String[] options, int defaultValue) {
		int index = indexOf(ns, attribute);
		// A missing attribute returns defaultValue without consulting the index-based getter, and
		// the other namespace overloads below follow the same pattern.
		return index < 0 ? defaultValue : getAttributeListValue(index, options, defaultValue);
	}

	@Override
	public boolean getAttributeBooleanValue(String ns, String attribute, boolean defaultValue) {
		int index = indexOf(ns, attribute);
		return index < 0 ? defaultValue : getAttributeBooleanValue(index, defaultValue);
	}

	@Override
	public int getAttributeResourceValue(String ns, String attribute, int defaultValue) {
		int index = indexOf(ns, attribute);
		return index < 0 ? defaultValue : getAttributeResourceValue(index, defaultValue);
	}

	@Override
	public int getAttributeIntValue(String ns, String attribute, int defaultValue) {
		int index = indexOf(ns, attribute);
		return index < 0 ? defaultValue : getAttributeIntValue(index, defaultValue);
	}

	@Override
	public int getAttributeUnsignedIntValue(String ns, String attribute, int defaultValue) {
		int index = indexOf(ns, attribute);
		return index < 0 ? defaultValue : getAttributeUnsignedIntValue(index, defaultValue);
	}

	@Override
	public float getAttributeFloatValue(String ns, String attribute, float defaultValue) {
		int index = indexOf(ns, attribute);
		return index < 0 ? defaultValue : getAttributeFloatValue(index, defaultValue);
	}

	@Override
	public String getIdAttribute() {
		return idAttribute;
	}

	@Override
	public String getClassAttribute() {
		return classAttribute;
	}

	@Override
	public int getIdAttributeResourceValue(int defaultValue) {
		return idAttributeResourceValue != 0 ? idAttributeResourceValue : defaultValue;
	}

	@Override
	public int getStyleAttribute() {
		return styleAttribute;
	}

	// ---------------- 解析（副本不能继续解析） ----------------

	@Override
	public int next() {
		// next and nextToken report the end at once, so a loop reading until END_DOCUMENT stops
		// after the copied tag.
		return END_DOCUMENT;
	}

	@Override
	public int nextToken() {
		return END_DOCUMENT;
	}

	@Override
	public int nextTag() throws XmlPullParserException {
		// nextTag and nextText have nothing to move to or read, so they throw instead of
		// returning.
		throw new XmlPullParserException("copy of one element: no further tags");
	}

	@Override
	public String nextText() throws XmlPullParserException {
		throw new XmlPullParserException("copy of one element: no text");
	}

	@Override
	public void require(int type, String ns, String elementName) throws XmlPullParserException {
		// Passes only for START_TAG when any given namespace and name equal the copied ones. A
		// null ns or elementName matches anything.
		if (type != START_TAG || (ns != null && !ns.equals(namespace)) || (elementName != null && !elementName.equals(name))) {
			throw new XmlPullParserException("expected " + TYPES[type] + " " + elementName + " " + getPositionDescription());
		}
	}

	@Override
	public void setFeature(String feature, boolean state) throws XmlPullParserException {
		throw new XmlPullParserException("features are fixed");
	}

	@Override
	public boolean getFeature(String feature) {
		// No features are set, so every query answers false, and setFeature refuses changes.
		return false;
	}

	@Override
	public void setProperty(String property, Object value) throws XmlPullParserException {
		throw new XmlPullParserException("properties are fixed");
	}

	@Override
	public Object getProperty(String property) {
		return null;
	}

	@Override
	public void setInput(Reader in) throws XmlPullParserException {
		throw new XmlPullParserException("input is fixed");
	}

	@Override
	public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
		throw new XmlPullParserException("input is fixed");
	}

	@Override
	public String getInputEncoding() {
		return null;
	}

	@Override
	public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
		throw new XmlPullParserException("entities are fixed");
	}

	@Override
	public int getNamespaceCount(int depth) {
		// No namespace declarations are copied, so the count is 0 at every depth and the prefix
		// and URI lookups throw.
		return 0;
	}

	@Override
	public String getNamespacePrefix(int pos) throws XmlPullParserException {
		throw new XmlPullParserException("no namespace declarations in the copy");
	}

	@Override
	public String getNamespaceUri(int pos) throws XmlPullParserException {
		throw new XmlPullParserException("no namespace declarations in the copy");
	}

	@Override
	public String getNamespace(String prefix) {
		return null;
	}

	/**
	 * There is nothing to release, because the copy holds no stream or source parser.
	 */
	@Override
	public void close() {
	}
}
