/*
 * An IQ stanza whose child element is named "chat", with no namespace given. It carries a list of
 * Smack Message objects that is set and read through its accessors.
 */
package com.db.iq;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

public class ChatMessagesIQ
        extends IQ
{
    private List<Message> messages;

    public ChatMessagesIQ()
    {
        // The single-argument IQ constructor sets only the child element name.
        super("chat");
    }

    public List<Message> getMessages()
    {
        return this.messages;
    }

    public void setMessages(List<Message> messages)
    {
        this.messages = messages;
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder)
    {
        return null;
    }
}
