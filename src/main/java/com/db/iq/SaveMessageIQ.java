/*
 * An IQ whose element name and namespace come from the caller, and whose child element carries
 * save='true'.
 */
package com.db.iq;

import org.jivesoftware.smack.packet.IQ;

public class SaveMessageIQ
        extends IQ
{
    public SaveMessageIQ(String savemessageiq, String xmlns)
    {
        super(savemessageiq, xmlns);
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml)
    {
        // The builder leaves the start tag open, so the attribute has to come before the closing
        // '>' appended here.
        xml.append(" save='true'>");
        return xml;
    }
}
