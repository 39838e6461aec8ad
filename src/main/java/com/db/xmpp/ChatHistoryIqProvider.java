/*
 * Parses a chat history IQ into a ChatMessagesIQ holding Smack Message objects. The chat element
 * gives the peer and the start time. Each to or from element starts a new message with its
 * direction and a seconds offset. The following body completes that message and stamps it with a
 * delay equal to start plus offset. Parsing state lives in fields and is reset at each
 * parseHistory call, so one provider cannot parse two stanzas at the same time.
 */
package com.db.xmpp;

import android.text.TextUtils;

import com.db.DBEntity.DBUserEntity;
import com.db.iq.ChatMessagesIQ;
import com.db.utils.AppUtils;
import com.db.utils.DateUtils;
import com.db.utils.LogUtil;
import com.db.utils.XmppConnectionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChatHistoryIqProvider extends IQProvider {

    private ChatMessagesIQ result;
    private List<Message> messages;
    private Message currentMessage;
    /**
     * Read once in the constructor; its user id forms this side's address as id@DOMAIN for every
     * parsed message.
     */
    private DBUserEntity currentUser;

    private String chatWith;
    private long delaySecs;
    private long startMillis = 0;

    public ChatHistoryIqProvider(){
        currentUser = AppUtils.getInstance().getCurrentUser();
    }

    public ChatMessagesIQ parseHistory(XmlPullParser parser, int initialDepth) throws IOException, XmlPullParserException{
        currentMessage = new Message();
        result = new ChatMessagesIQ();
        messages = new ArrayList<Message>();
        // Reset so that a start time from an earlier stanza cannot stamp this one's messages.
        startMillis = 0;

        int eventType = parser.getEventType();
        do {
            String tagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("body".equals(tagName)){
                        String body = parser.nextText();
                        currentMessage.setType(Message.Type.chat);
                        currentMessage.setBody(body);

                        // Messages are kept only while startMillis is positive, so without a start
                        // attribute, or with one that fails to parse, the result list stays empty.
                        if(startMillis>0){
                            // E.g. start parsed to S milliseconds and secs="90" gives a delay
                            // stamp at S + 90000.
                            DelayInformation inf = new DelayInformation(new Date(startMillis + delaySecs * 1000));
                            currentMessage.addExtension(inf);
                            messages.add(currentMessage);
                        }
                    } else if ("to".equals(tagName)){
                        // A to element means this user sent the message to chatWith; the from
                        // branch below is the reverse direction.
                        currentMessage = new Message();
                        currentMessage.setTo(chatWith);
                        currentMessage.setFrom(currentUser.getUser_userid() + "@" + XmppConnectionManager.DOMAIN);
                        String secs = parser.getAttributeValue(null, "secs");
                        // A missing or non-numeric secs attribute makes Long.parseLong throw
                        // NumberFormatException out of the parse.
                        delaySecs = Long.parseLong(secs);
                        LogUtil.logDebug("消息时间secs_", parser.getAttributeValue(null, "secs"));
                    } else if ("from".equals(tagName)){
                        currentMessage = new Message();
                        currentMessage.setTo(currentUser.getUser_userid() + "@" + XmppConnectionManager.DOMAIN);
                        currentMessage.setFrom(chatWith);
                        String secs = parser.getAttributeValue(null, "secs");
                        delaySecs = Long.parseLong(secs);
                        LogUtil.logDebug("消息时间secs_",parser.getAttributeValue(null, "secs"));
                    } else if("chat".equals(tagName)){
                        chatWith = parser.getAttributeValue(null, "with");
                        String start = parser.getAttributeValue(null, "start");
                        if(!TextUtils.isEmpty(start)){
                            Date currentDate = DateUtils.parseDate(start);
                            if(currentDate!=null){
                                startMillis = currentDate.getTime();
                            }
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // The loop ends only at the end tag at the IQ's own depth; nested end tags
                    // pass through.
                    if(parser.getDepth()==initialDepth){
                        result.setMessages(messages);
                        return result;
                    }
                    break;

                default:
                    break;
            }
            eventType = parser.next();
        }while(true);
    }

    @Override
    public org.jivesoftware.smack.packet.Element parse(XmlPullParser parser, int initialDepth) throws IOException, XmlPullParserException {
        return parseHistory(parser, initialDepth);
    }
}
