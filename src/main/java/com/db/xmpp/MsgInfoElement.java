/*
 * Custom message extension written as a msginfo element in its own namespace, with the type as an
 * attribute and the body as escaped text content.
 */
package com.db.xmpp;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.StringUtils;

public class MsgInfoElement implements ExtensionElement {
    private String body;
    private String type;

    @Override
    public String getElementName() {
        return "msginfo";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:dingbull:msginfo";
    }

    @Override
    public CharSequence toXML() {
        StringBuilder builder = new StringBuilder();
        // Writes the same namespace that getNamespace returns; type and body are escaped, so
        // quotes or angle brackets in them stay text.
        builder.append("<msginfo ")
               .append("xmlns=\"urn:xmpp:dingbull:msginfo\" ")
               .append("type=\"" + StringUtils.escapeForXml(getType()) + "\">")
               .append(StringUtils.escapeForXml(getBody()))
               .append("</msginfo>");
        return builder;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
