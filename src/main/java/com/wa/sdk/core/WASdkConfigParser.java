/*
 * Reads the SDK's XML configuration into a WASdkConfig in a single forward pass of an
 * XmlPullParser. A "version" element sets the version from its "val" attribute. Each "comp"
 * element becomes a component whose plaf, module, value and desc come from its attributes. The
 * component is stored when that element's end tag is reached.
 */
package com.wa.sdk.core;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class WASdkConfigParser {
    private static final String TAG_VERSION = "version";
    private static final String TAG_COMPS = "comps";
    private static final String TAG_COMP = "comp";
    private static final String ATTR_PLAF = "plaf";
    private static final String ATTR_MODULE = "module";
    private static final String ATTR_VALUE = "value";
    private static final String ATTR_DESC = "desc";
    private static final String ATTR_VAL = "val";

    WASdkConfigParser() {
    }

    public static WASdkConfig parse(InputStream inStream) throws IOException, XmlPullParserException {
        WASdkConfig config = new WASdkConfig();
        WAComponent component = null;
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(inStream, "UTF-8");
        // Event 1 is XmlPullParser.END_DOCUMENT, so the loop runs until the whole stream has been
        // consumed.
        for (int eventType = xpp.getEventType(); 1 != eventType; eventType = xpp.next()) {
            String value;
            switch (eventType) {
                // Event 2 is START_TAG; elements are matched by name alone, wherever they sit in
                // the document.
                case 2:
                    value = xpp.getName();
                    if ("version".equals(value)) {
                        int attrCount = xpp.getAttributeCount();
                        // Only the first "val" attribute is used; a version tag without it leaves
                        // the version null.
                        if (attrCount > 0) {
                            for (int i = 0; i < attrCount; ++i) {
                                if ("val".equals(xpp.getAttributeName(i))) {
                                    config.setVersion(xpp.getAttributeValue(i));
                                    break;
                                }
                            }
                        }
                    } else if ("comp".equals(value)) {
                        int attrCount = xpp.getAttributeCount();
                        if (attrCount > 0) {
                            // A new component is created only when the tag has attributes. Unknown
                            // attribute names are ignored, and missing ones stay null.
                            component = new WAComponent();
                            for (int i = 0; i < attrCount; ++i) {
                                value = xpp.getAttributeValue(i);
                                if ("plaf".equals(xpp.getAttributeName(i))) {
                                    component.setPlaf(value);
                                } else if ("module".equals(xpp.getAttributeName(i))) {
                                    component.setModule(value);
                                } else if ("value".equals(xpp.getAttributeName(i))) {
                                    component.setValue(value);
                                } else if ("desc".equals(xpp.getAttributeName(i))) {
                                    component.setDesc(value);
                                }
                            }
                        }
                    }
                    break;
                // Event 3 is END_TAG. Adding the component here, not at the start tag, means all
                // its attributes are already set.
                case 3:
                    value = xpp.getName();
                    if ("comp".equals(value)) {
                        config.addComponent(component);
                    }
            }
        }
        return config;
    }
}
