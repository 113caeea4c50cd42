/*
 * Reads an SDK config file:
 * <config version="4.9.0"><component platform="WINGA" module="USR" class="..."/>...</config>
 */
package com.wa.sdk.core;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns an SDK config XML stream into a WASdkConfig with a pull parser, reading start tags once
 * from top to bottom. A config tag creates the config, and each later component tag with all three
 * attributes is added to it. Component tags that come before any config tag are skipped, and a
 * second config tag starts over with an empty config.
 */
public final class WASdkConfigParser {

    private WASdkConfigParser() {
    }

    /**
     * Closes the stream. A file without a config element, or a component missing one of its
     * three attributes, is a parse error.
     */
    public static WASdkConfig parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            WASdkConfig config = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Text, end tags and other events carry nothing here.
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("config".equals(parser.getName())) {
                    config = new WASdkConfig(parser.getAttributeValue(null, "version"));
                } else if ("component".equals(parser.getName()) && config != null) {
                    String platform = parser.getAttributeValue(null, "platform");
                    String module = parser.getAttributeValue(null, "module");
                    String className = parser.getAttributeValue(null, "class");
                    // One missing attribute fails the whole file rather than dropping only that
                    // entry.
                    if (platform == null || module == null || className == null) {
                        throw new XmlPullParserException("component needs platform, module and class", parser, null);
                    }
                    config.addComponent(new WAComponent(platform, module, className));
                }
            }
            // Reached, for example, by a file that holds only component tags.
            if (config == null) {
                throw new XmlPullParserException("no config element");
            }
            return config;
        } finally {
            // Runs on success and on a parse or read error alike.
            in.close();
        }
    }
}
