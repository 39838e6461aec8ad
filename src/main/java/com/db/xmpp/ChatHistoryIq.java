/*
 * IQ request whose child element carries with and start attributes, both set through setters
 * before the stanza is serialized.
 */
package com.db.xmpp;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class ChatHistoryIq extends IQ {

    private String withUser;
    private String startTime;

    public ChatHistoryIq(String elementName, String namespace) {
        super(elementName, namespace);
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setWithUser(String withUser){
        this.withUser = withUser;
    }

    /**
     * Appends both attributes XML-escaped and closes the opening tag itself with '>', so the child
     * element has no nested content.
     */
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append("  with='" + StringUtils.escapeForXml(withUser) + "'");
        xml.append("  start=\"" + StringUtils.escapeForXml(startTime) + "\">");
        return xml;
    }
}
