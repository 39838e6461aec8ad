/*
 * Feeds a chat ListView from a list of DBMessage, creating one ChatRow subclass per message kind.
 * Recycled rows are rebound through setUpView with the adapter's click listener and send-state
 * callback. Refresh, scroll-to-last and scroll-to-position requests go through a Handler on the
 * thread that built the adapter. That Handler batches repeated refreshes, runs
 * notifyDataSetChanged before the matching selection and reveals a hidden list after a short
 * delay. The context must be a ChatActivity, since getView reads its start time for a log line,
 * and bubble drawables set by the owner are kept here.
 */
package com.norlario.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.norlario.activity.ChatActivity;
import com.norlario.customViews.ChatMessageList;
import com.norlario.customViews.chat.CardChatRow;
import com.norlario.customViews.chat.ChatRow;
import com.norlario.customViews.chat.FileChatRow;
import com.norlario.customViews.chat.ImageChatRow;
import com.norlario.customViews.chat.InfoChatRow;
import com.norlario.customViews.chat.LocationChatRow;
import com.norlario.customViews.chat.TextChatRow;
import com.norlario.customViews.chat.VideoChatChatRow;
import com.norlario.customViews.chat.VideoChatRow;
import com.norlario.customViews.chat.VoiceChatRow;
import com.norlario.utils.PLog;
import com.db.messageEntity.DBMessage;
import com.db.utils.DBChatMessageType;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
   private static final String TAG = "MessageAdapter";

   private Context context;
   private List<DBMessage> list;
   /**
    * The list view this adapter feeds; the handler changes its selection and visibility directly.
    */
   private ListView listView;

   private ChatMessageList.MessageListItemClickListener itemClickListener;
   private ChatActivity.ChangeSendMessageStateCallback changeSendMessageStateCallback;

   /**
    * Handler message codes: refresh runs notifyDataSetChanged, select-last scrolls to the final
    * message, and seek-to scrolls to the index in message.arg1.
    */
   private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
   private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
   private static final int HANDLER_MESSAGE_SEEK_TO = 2;
   private Drawable myBubbleBg;
   private Drawable otherBuddleBg;

   public MessageAdapter(Context context, List<DBMessage> list, ListView listView) {
      this.context = context;
      this.list = list;
      this.listView = listView;
   }

   /**
    * Reveals the list only after a 200 ms delay posted to the same handler; each call made while
    * it is still hidden posts another delayed runnable.
    */
   private void showListView() {
      if (this.listView.getVisibility() != View.VISIBLE) {
         handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               listView.setVisibility(View.VISIBLE);
            }
         }, 200);
      }
   }

   /**
    * Built with the no-argument constructor, so it uses the Looper of the thread that constructs
    * the adapter, which must therefore have one; all list updates then run on that thread.
    */
   Handler handler = new Handler() {
      private void refreshList() {
         // 更新List

         notifyDataSetChanged();
      }
      public void handleMessage(android.os.Message message) {
         switch (message.what) {
            case HANDLER_MESSAGE_REFRESH_LIST:

               refreshList();
               showListView();
               break;
            case HANDLER_MESSAGE_SELECT_LAST:
               // Guards the empty list, where list.size() - 1 would be -1.
               if (list.size() > 0) {
                  listView.setSelection(list.size() - 1);
                  listView.smoothScrollByOffset(listView.getBottom());
                  showListView();
               }
               break;
            case HANDLER_MESSAGE_SEEK_TO:
               // The target index is placed in arg1 by refreshSeekTo.
               int position = message.arg1;
               listView.setSelection(position);
               showListView();
               break;
            default:
               break;
         }
      }
   };

   /**
    * Coalesces refreshes: while one refresh message is still queued, further calls add nothing,
    * because that pending one will pick up all changes.
    */
   public void refresh() {
      if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
         return;
      }
      Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
      handler.sendMessage(msg);
   }

   /**
    * Cancels pending refresh and select-last messages and reposts both with the same 100 ms delay;
    * messages due at the same time run in the order sent, so the data refresh runs before the
    * selection.
    */
   public void refreshSelectLast() {
      handler.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
      handler.removeMessages(HANDLER_MESSAGE_SELECT_LAST);
      handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, 100);
      handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SELECT_LAST, 100);
   }

   /**
    * Sends refresh, then seek-to, with no delay; queue order makes notifyDataSetChanged run before
    * setSelection(position).
    */
   public void refreshSeekTo(int position) {
      handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
      Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
      msg.arg1 = position;
      handler.sendMessage(msg);
   }

   // 消息类型标识
   private static final int MESSAGE_TYPE_SENT_TXT = 1;
   private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
   private static final int MESSAGE_TYPE_SENT_VOICE = 4;
   private static final int MESSAGE_TYPE_SENT_VIDEO = 6;
   private static final int MESSAGE_TYPE_SYSTEM     = 8;
   private static final int MESSAGE_TYPE_SENT_CARD = 9;
   private static final int MESSAGE_TYPE_SENT_LOCATION = 11;
   private static final int MESSAGE_TYPE_SENT_EXPRESSION = 12;
   private static final int MESSAGE_TYPE_SENT_FILE = 13;
   private static final int MESSAGE_TYPE_SENT_NEWS = 15;
   private static final int MESSAGE_TYPE_SENT_STRATEGY = 17;
   private static final int MESSAGE_TYPE_SENT_STOCK = 19;


   /**
    * Receive-side codes; together with the send-side ones the values stay within 0..20, which
    * matches getViewTypeCount of 21.
    */
   private static final int MESSAGE_TYPE_RECV_TXT = 0;
   private static final int MESSAGE_TYPE_RECV_IMAGE = 3;
   private static final int MESSAGE_TYPE_RECV_VOICE = 5;
   private static final int MESSAGE_TYPE_RECV_VIDEO = 7;
   private static final int MESSAGE_TYPE_RECV_CARD = 10;
   private static final int MESSAGE_TYPE_RECV_LOCATION = 12;
   private static final int MESSAGE_TYPE_RECV_EXPRESSION = 13;
   private static final int MESSAGE_TYPE_RECV_FILE = 14;
   private static final int MESSAGE_TYPE_RECV_NEWS = 16;
   private static final int MESSAGE_TYPE_RECV_STRATEGY = 18;
   private static final int MESSAGE_TYPE_RECV_STOCK = 20;

   /**
    * ListView keeps one recycle pool per type, so every non-negative value from getItemViewType
    * must be below this count.
    */
   @Override
   public int getViewTypeCount() {
      return 21;
   }

   /**
    * Maps message kind and the isOwnSend flag to a type code, e.g. a text message gives 0 when
    * isOwnSend is true and 1 when false, and TYPE_INFO gives 8 either way. Kinds not listed, such
    * as TYPE_VIDEO_CHAT, stay -1, which ListView treats as ignore: those rows are never recycled,
    * so getView gets a null convertView for them.
    */
   @Override
   public int getItemViewType(int position) {
      int type = -1;
      DBMessage dbMessage = (DBMessage)this.getItem(position);
      if (dbMessage != null) {
         DBChatMessageType type1 = dbMessage.getChatMessageType();
         boolean isOwnSend = dbMessage.isOwnSend();
         switch (type1) {
            case TYPE_TEXT:
               type = isOwnSend ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
               break;
            case TYPE_IMAGE:
               type = isOwnSend ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
               break;
            case TYPE_VIDEO:
               type = isOwnSend ? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
               break;
            case TYPE_AUDIO:
               type = isOwnSend ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
               break;
            case TYPE_INFO:
               type = MESSAGE_TYPE_SYSTEM;
               break;
            case TYPE_CARD:
               type = isOwnSend ? MESSAGE_TYPE_RECV_CARD : MESSAGE_TYPE_SENT_CARD;
               break;
            case TYPE_LOCATION:
               type = isOwnSend ? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION;
               break;
            case TYPE_FILE:
               type = isOwnSend ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
               break;
            case TYPE_NEWS:
               type = isOwnSend ? MESSAGE_TYPE_RECV_NEWS : MESSAGE_TYPE_SENT_NEWS;
               break;
            case TYPE_STRATEGY:
               type = isOwnSend ? MESSAGE_TYPE_RECV_STRATEGY : MESSAGE_TYPE_SENT_STRATEGY;
               break;
            case TYPE_STOCK:
               type = isOwnSend ? MESSAGE_TYPE_RECV_STOCK : MESSAGE_TYPE_SENT_STOCK;
               break;
            default:
               break;
         }
      }
      return type;
   }
   @Override
   public int getCount() {
      return list.size();
   }
   @Override
   public Object getItem(int position) {
      return list.get(position);
   }
   @Override
   public long getItemId(int position) {
      return position;
   }
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      final DBMessage dbMessage = (DBMessage)getItem(position);
      // A row is built only when no recycled view is given; ListView reuses views only within one
      // view type, so a recycled row already has the right ChatRow subclass and only needs
      // rebinding.
      if (convertView == null) {
         convertView = createChatRow(context, dbMessage, position);
      }
      ((ChatRow)convertView).setUpView(dbMessage, position, itemClickListener, changeSendMessageStateCallback);
      // Logs the milliseconds since ChatActivity.getStart on every bind; this cast is why the
      // context must be a ChatActivity.
      PLog.d(TAG, "页面加载时间_" + (System.currentTimeMillis() - ((ChatActivity)context).getStart()));
      return convertView;
   }

   /**
    * Chooses the ChatRow subclass from the message kind alone, passing the message, its position
    * and this adapter to the row's constructor.
    */
   private ChatRow createChatRow(Context context, DBMessage dbMessage, int position) {
      ChatRow row = null;
      DBChatMessageType type1 = dbMessage.getChatMessageType();
      boolean isOwnSend = dbMessage.isOwnSend();
      switch (type1) {
         case TYPE_TEXT:
            row = new TextChatRow(context, dbMessage, position, this);
            break;
         case TYPE_IMAGE:
            row = new ImageChatRow(context, dbMessage, position, this);
            break;
         case TYPE_VIDEO:
            row = new VideoChatRow(context, dbMessage, position, this);
            break;
         case TYPE_AUDIO:
            row = new VoiceChatRow(context, dbMessage, position, this);
            break;
         case TYPE_INFO:
            row = new InfoChatRow(context, dbMessage, position, this);
            break;
         case TYPE_CARD:
            row = new CardChatRow(context, dbMessage, position, this);
            break;
         case TYPE_LOCATION:
            row = new LocationChatRow(context, dbMessage, position, this);
            break;
         case TYPE_FILE:
            row = new FileChatRow(context, dbMessage, position, this);
            break;
         case TYPE_NEWS:
            row = null;
            break;
         case TYPE_STRATEGY:
            row = null;
            break;
         case TYPE_STOCK:
            row = null;
            break;
         case TYPE_VIDEO_CHAT:
            row = new VideoChatChatRow(context, dbMessage, position, this);
            break;
         default:
            break;
      }
      return row;
   }

   /**
    * The getter and setter only store the drawable; nothing in this class applies it.
    */
   public Drawable getMyBubbleBg() {
      return myBubbleBg;
   }

   public void setMyBubbleBg(Drawable myBubbleBg) {
      this.myBubbleBg = myBubbleBg;
   }

   public Drawable getOtherBuddleBg() {
      return otherBuddleBg;
   }

   public void setOtherBuddleBg(Drawable otherBuddleBg) {
      this.otherBuddleBg = otherBuddleBg;
   }

   /**
    * Stored listeners are passed on every setUpView call, so a row bound before one is set gets
    * null for it on that bind and receives the new listener on its next bind.
    */
   public void setItemClickListener(ChatMessageList.MessageListItemClickListener listener) {
      itemClickListener = listener;
   }

   public void setChangeSendMessageStateCallback(ChatActivity.ChangeSendMessageStateCallback listener) {
      changeSendMessageStateCallback = listener;
   }
}
