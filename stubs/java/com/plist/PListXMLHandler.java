/*
 * Stand-in for the plist parser library the game bundles (it is not served by Maven Central): the
 * SAX handler that builds the PList. Arrays and dicts nest; every other value element (string,
 * integer, real, date, data, true, false) becomes a domain.String holding its text ("true" and
 * "false" for the two booleans).
 */
package com.plist;

import com.plist.domain.Array;
import com.plist.domain.Dict;
import com.plist.domain.PList;
import com.plist.domain.PListObject;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

public class PListXMLHandler extends DefaultHandler {
    private PList plist;
    private final Deque<PListObject> open = new ArrayDeque<>();
    private final Deque<String> keys = new ArrayDeque<>();
    private final StringBuilder text = new StringBuilder();

    public PList getPlist() {
        return plist;
    }

    // The DOCTYPE names Apple's DTD by URL; it is resolved to nothing instead of being fetched.
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startDocument() {
        plist = new PList();
        open.clear();
        keys.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if (qName.equals("array")) {
            open.push(new Array());
        } else if (qName.equals("dict")) {
            open.push(new Dict());
            keys.push("");
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        switch (qName) {
            case "plist":
                break;
            case "key":
                keys.pop();
                keys.push(text.toString());
                break;
            case "array":
                add(open.pop());
                break;
            case "dict":
                keys.pop();
                add(open.pop());
                break;
            default:
                com.plist.domain.String value = new com.plist.domain.String();
                value.setValue(qName.equals("true") || qName.equals("false") ? qName : text.toString());
                add(value);
        }
    }

    private void add(PListObject value) {
        PListObject parent = open.peek();
        if (parent instanceof Array) {
            ((Array) parent).add(value);
        } else if (parent instanceof Dict) {
            ((Dict) parent).put(keys.peek(), value);
        } else {
            plist.setRootElement(value);
        }
    }
}
