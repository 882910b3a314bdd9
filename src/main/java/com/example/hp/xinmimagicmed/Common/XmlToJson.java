/*
 * Converts an XML stream into a JSONObject with a pull parser. Builder.build skips to the first
 * start tag, reads that element recursively with readElement and stores it in the root under its
 * tag name, while put merges repeated names into arrays. The finished object is wrapped in
 * XmlToJson and handed out by toJson. Any parse or JSON error makes build print the trace and
 * return null, so callers must check for null.
 */
package com.example.hp.xinmimagicmed.Common;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.InputStream;

/**
 * 把 XML 文档转为 JSON：元素成为对象（空元素为空对象），属性成为同名键，只有文本的元素成为字符串，
 * 同名的兄弟元素合为数组，带属性或子元素的元素的文本放在 "content" 键下
 */
public class XmlToJson {
    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public static class Builder {
        private final InputStream inputStream;
        private final String inputEncoding;

        public Builder(InputStream inputStream, String inputEncoding) {
            this.inputStream = inputStream;
            this.inputEncoding = inputEncoding;
        }

        public XmlToJson build() {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(inputStream, inputEncoding);
                JSONObject root = new JSONObject();
                // A document with no element at all returns an empty root object.
                while (parser.next() != XmlPullParser.START_TAG) {
                    if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        return new XmlToJson(root);
                    }
                }
                put(root, parser.getName(), readElement(parser));
                return new XmlToJson(root);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Called with the parser on a start tag; it returns with the parser on that element's end
         * tag, so the caller's loop carries on after it.
         */
        private Object readElement(XmlPullParser parser) throws Exception {
            JSONObject object = new JSONObject();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                object.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            // Text pieces between child elements are joined, so in <a>x<b/>y</a> the text is "xy".
            StringBuilder text = new StringBuilder();
            int event;
            while ((event = parser.next()) != XmlPullParser.END_TAG) {
                if (event == XmlPullParser.START_TAG) {
                    put(object, parser.getName(), readElement(parser));
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    throw new XmlPullParserException("the document ends before its closing tag");
                }
            }
            String content = text.toString().trim();
            // Examples: <b>hi</b> gives "hi", <a x="1">hi</a> gives {"x":"1","content":"hi"}, and
            // <c/> or whitespace-only content gives {}.
            if (object.length() == 0 && !content.isEmpty()) {
                return content;
            }
            if (!content.isEmpty()) {
                object.put("content", content);
            }
            return object;
        }

        /**
         * The first value is stored as is, a second turns the entry into [first, second], and
         * later ones are appended, so three <item> siblings give a three-element array.
         */
        private void put(JSONObject parent, String name, Object value) throws JSONException {
            Object existing = parent.opt(name);
            if (existing == null) {
                parent.put(name, value);
            } else if (existing instanceof JSONArray) {
                ((JSONArray) existing).put(value);
            } else {
                JSONArray array = new JSONArray();
                array.put(existing);
                array.put(value);
                parent.put(name, array);
            }
        }
    }
}
