/*
 * Stand-in for the plist parser library the game bundles (it is not served by Maven Central). It
 * parses an XML property list for real with the platform's SAX parser into the handler's PList; the
 * DOCTYPE's DTD is never fetched (PListXMLHandler resolves it to nothing).
 */
package com.plist;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

public class PListXMLParser {
    private DefaultHandler handler;

    public void setHandler(DefaultHandler handler) {
        this.handler = handler;
    }

    public DefaultHandler getHandler() {
        return handler;
    }

    /** A missing handler or a document that is not well-formed throws IllegalStateException. */
    public void parse(InputStream input) throws IOException {
        if (handler == null) {
            throw new IllegalStateException("No handler set for the plist parser.");
        }
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IllegalStateException("Cannot parse the plist: " + e.getMessage(), e);
        }
    }
}
