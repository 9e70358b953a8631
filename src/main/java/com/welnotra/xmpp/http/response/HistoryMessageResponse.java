/*
 * Parses one page of chat history: parser copies status and message, then the pager counts, then
 * builds private messages from letters and group messages from groupLetters. Each list is created
 * only when its array is present, so a getter returning null means the key was absent, while an
 * empty list means the page held no messages. Only the group list is sorted, by timestamp; private
 * messages keep the order the server sent.
 */
package com.welnotra.xmpp.http.response;

import com.pellezo.mobile.api.Parser;
import com.pellezo.mobile.api.ResponseType;
import com.welnotra.xmpp.entity.ChatMessage;
import com.welnotra.xmpp.entity.ChatSession;
import com.welnotra.xmpp.http.model.BaseResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.dom4j.DocumentException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryMessageResponse extends BaseResponse implements ResponseType, Parser<HistoryMessageResponse> {

   private int totalPage;//总页数
   private int currentPage;//当前页
   private ArrayList<ChatMessage> messages;//消息列表
   private ArrayList<ChatMessage> groupMessages;//群消息列表

   @Override
   public HistoryMessageResponse parser(JSONObject jsonObject) {
//json格式：
//{pager: {total: 0,current: 1,pageSize: 0},letters: [{senderId: 1558320136,
// receiverId: 1558320137,content: "1",sentTime: 10001,isReaded: 0,"groupId": "55127915"},],"groupLetters":[]}
      setStatus(jsonObject.optInt("status"));
      setMessage(jsonObject.optString("message"));

      JSONObject jsonPager = jsonObject.optJSONObject("pager");
      // An error reply may carry no pager; the page fields then stay 0.
      if (jsonPager != null) {
         // optInt yields 0 for a missing total or current key even when the pager object exists.
         totalPage = jsonPager.optInt("total");
         currentPage = jsonPager.optInt("current");
      }

      JSONArray jsonMessages = jsonObject.optJSONArray("letters");
      if (jsonMessages != null) {
         messages = new ArrayList<ChatMessage>();
         for (int i = 0; i < jsonMessages.length(); i++) {
            ChatMessage value = new ChatMessage();
            // Only DocumentException and JSONException are caught here; any other exception leaves
            // parser and reaches the caller.
            try {
               value.parser(jsonMessages.getJSONObject(i), ChatSession.CHAT_TYPE.PRIVATE_CHAT);

            } catch (DocumentException e) {
               e.printStackTrace();
            } catch (JSONException e) {
               e.printStackTrace();
            }
            // The message is added even when parsing threw, so the list keeps one entry per array
            // element, some possibly only partly filled.
            messages.add(value);
         }
      }

//组
      JSONArray groupJsonMessages = jsonObject.optJSONArray("groupLetters");
      if (groupJsonMessages != null) {
         groupMessages = new ArrayList<ChatMessage>();
         for (int i = 0; i < groupJsonMessages.length(); i++) {
            ChatMessage value = new ChatMessage();
            try {
               value.parser(groupJsonMessages.getJSONObject(i), ChatSession.CHAT_TYPE.GROUP_CHAT);

            } catch (DocumentException e) {
               e.printStackTrace();
            } catch (Exception e) {
               e.printStackTrace();
            }
            groupMessages.add(value);
         }
         // Sorts oldest first; Collections.sort is stable, so messages with equal timestamps keep
         // their array order. Example: timestamps 300, 100, 200 come out as 100, 200, 300.
         Collections.sort(groupMessages, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage lhs, ChatMessage rhs) {
               int result = 0;
               // If reading either timestamp throws, result stays 0 and the pair counts as equal.
               try {
                  if (lhs.getTimestamp() > rhs.getTimestamp()) {
                     result = 1;
                  } else if (lhs.getTimestamp() < rhs.getTimestamp()) {
                     result = -1;
                  }
               } catch (Exception e) {

               }
               return result;
            }
         });
      }
      return this;
   }


   /**
    * @return the totalPage
    */

   public int getTotalPage() {
      return totalPage;
   }

   /**
    * @param totalPage 要设置的 totalPage
    */
   public void setTotalPage(int totalPage) {
      this.totalPage = totalPage;
   }

   /**
    * @return the currentPage
    */

   public int getCurrentPage() {
      return currentPage;
   }

   /**
    * @param currentPage 要设置的 currentPage
    */
   public void setCurrentPage(int currentPage) {
      this.currentPage = currentPage;
   }

   /**
    * @return the messages
    */

   public ArrayList<ChatMessage> getMessages() {
      return messages;
   }

   /**
    * @param messages 要设置的 messages
    */
   public void setMessages(ArrayList<ChatMessage> messages) {
      this.messages = messages;
   }


   /**
    * @return the groupMessages
    */

   public ArrayList<ChatMessage> getGroupMessages() {
      return groupMessages;
   }

   /**
    * @param groupMessages 要设置的 groupMessages
    */
   public void setGroupMessages(ArrayList<ChatMessage> groupMessages) {
      this.groupMessages = groupMessages;
   }
}
