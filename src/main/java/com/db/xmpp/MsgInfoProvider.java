/*
 * Parses a msginfo element back into a MsgInfoElement, keeping from its JSON body only the value
 * stored under the key named by the type attribute.
 */
package com.db.xmpp;

import android.text.TextUtils;

import java.io.IOException;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MsgInfoProvider extends ExtensionElementProvider {

    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws IOException, XmlPullParserException {
        MsgInfoElement msginfoElement = null;
        String elementName = "msginfo";
        int eventType = parser.getEventType();
        String tagName = parser.getName();

        if (eventType == XmlPullParser.START_TAG && tagName.equals(elementName)){
            String type = parser.getAttributeValue(null, "type");
            String body = parser.nextText();
            // Returns null unless the parser is on a msginfo start tag with a non-empty type and
            // body.
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(body)) {
                try {
                    msginfoElement = new MsgInfoElement();
                    msginfoElement.setType(type);
                    JSONObject jsondata = new JSONObject(body);
                    // E.g. type="text" with body {"text":"hi"} yields body "hi". If the JSON is
                    // invalid or lacks that key, the element is still returned with its type set
                    // and its body null.
                    msginfoElement.setBody(jsondata.getString(type));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return msginfoElement;
    }
}
