/*
 * A background thread, kept as a single instance, turns incoming XMPP packets and locally built
 * chat messages into stored ChatMessage rows, chat session updates and UI notifications. Producers
 * call handleMessage, which passes parsers to a single-thread executor; AddRunnable appends them
 * to a synchronized queue and then calls start(), which either launches the thread or wakes it.
 * run() takes parsers in order and parses each one. For private chats it checks for gaps in the
 * sequence and calls obtainOfflineMessage when it finds one, then updates the session and the
 * stored sequence or timestamp, and stores messages that no open screen claims. Processed messages
 * collect in a batch, which is broadcast and sent to registered listeners on the main thread when
 * the queue empties. finish() sets the stop flag and wakes the thread so that it exits.
 */
package com.welnotra.xmpp.message;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welnotra.WelnoTraApplication;
import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.dao.WelnoTraProviderInfo;
import com.welnotra.xmpp.entity.ChatMessage;
import com.welnotra.xmpp.entity.ChatMessageDao;
import com.welnotra.xmpp.entity.ChatSession;
import com.welnotra.xmpp.entity.ChatSessionDao;
import com.welnotra.xmpp.http.GalaxyApi;
import com.welnotra.xmpp.http.response.OfflineMessagesResponse;
import com.welnotra.xmpp.message.chat.ChatThread;
import com.welnotra.xmpp.tool.DebugLog;
import com.welnotra.xmpp.tool.Tool;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends Thread directly; start() is overridden below so that calling it again wakes the loop
 * instead of throwing.
 */
public class MessageHandler extends Thread {

    /** 当聊天界面存活的时候 交给对应到监听器去处理否则 走正常消息流程 */
    private static final int MESSAGE_HANDLE_BY_LISTENER = 101;
    /** 暂定消息处理堆栈深度 5 */
    public static final int MESSAGE_HANDLE_CAPACITY = 5;

    /**
     * Action of the broadcast that handleNewMessage sends for every batch; the message list
     * travels under INTENT_KEY_MESSAGE.
     */
    public static final String BROADCAST_ACTION_NEW_MESSAGE = "com.welnotra.action.newmessage";
    public static final String INTENT_KEY_MESSAGE = "INTENT_KEY_MESSAGE";

    /**
     * A zero-length array used only as the monitor for wait/notify between run() and start().
     */
    byte[] mLock = new byte[0];

    /**
     * 消息监听器
     */
    private Map<String, MessageListener> messageListenerMap;

    /**
     * 待处理的消息
     */
    private List<MessageParserFactory.IMessageParser> messageQueue;

    /**
     * The batch of processed messages, created and used only on the handler thread. It is flushed
     * when the size check at the top of the loop sees more than MESSAGE_HANDLE_CAPACITY entries,
     * so a batch holds at most six messages.
     */
    private List<ChatMessage> resultList;

    /**
     * One worker thread, so parsers join the queue in the order callers submitted them, and
     * callers never block on the queue.
     */
    private ExecutorService mAddExecutor;

    private static MessageHandler instance = null;

    private String myId = PreferenceWrapper.get("userID", "");

    /** 更新 聊天消息 seq */
    private boolean isUpdateSequence = false;

    /**
     * Refreshed by every getInstance call; forms the preference key
     * "<userid>_chat_message_squence".
     */
    private String userid;

    /**
     * The last private-chat sequence known to run(). It is written to preferences only when
     * isUpdateSequence is set and the value is not -1.
     */
    private int sequence;

    /**
     * Set by finish(); atomic so that the handler thread sees the change.
     */
    private AtomicBoolean stop = new AtomicBoolean(false);

    /**
     * The map and the queue are wrapped as synchronized because listeners change from the UI side,
     * the executor adds parsers, and run() reads both at the same time.
     */
    private MessageHandler() {
        this.messageListenerMap = Collections.synchronizedMap(new HashMap<String, MessageListener>());
        this.messageQueue = Collections
                .synchronizedList(new LinkedList<MessageParserFactory.IMessageParser>());
        this.mAddExecutor = Executors.newSingleThreadExecutor();
        this.userid = PreferenceWrapper.get("userID", "0");

        // A default of 0 means no sequence has been stored yet; run() later skips the offline
        // fetch when the old value is 0.
        sequence = PreferenceWrapper.get(
                Tool.combineStrings(userid, "_",
                        "chat_message_squence"), 0);
        setPriority(MIN_PRIORITY);
        DebugLog.logd("MessageHandler",
                "message handler construct with userid:" + userid);
    }

    /**
     * Lazy creation under the class lock. Each call re-reads userID, so the sequence key follows
     * the current account. The thread itself starts only when the first AddRunnable calls start().
     */
    public static synchronized MessageHandler getInstance() {
        if (instance == null) {
            instance = new MessageHandler();
        }
        instance.update();
        return instance;
    }

    private void update() {
        userid = PreferenceWrapper.get("userID", "0");
    }

    /**
     * Because && binds tighter than ||, the first branch takes receipts and every error except one
     * whose body is "quit". The flag it passes tells ChatThread whether the packet was a receipt.
     */
    public void handleMessage(final String account, org.jivesoftware.smack.packet.Message message) {
        if (message.getType() == org.jivesoftware.smack.packet.Message.Type.received
                || message.getType() == org.jivesoftware.smack.packet.Message.Type.error && !"quit".equals(message.getBody())) {
            ChatThread.getInstance().receiveMessageCallback(message,
                                                            message.getType() == org.jivesoftware.smack.packet.Message.Type.received);
        } else if (message.getType() == org.jivesoftware.smack.packet.Message.Type.chat ||
                message.getType() == org.jivesoftware.smack.packet.Message.Type.normal ||
                message.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat) {
            // Chat, normal and group packets join the queue, and the maintenance thread is asked
            // to ping.
            addMessageTask(new MessageParserFactory.MessageParser(message, account));
            MessageMaintenanceThread.getInstance().needPing();
        } else if (message.getType() == org.jivesoftware.smack.packet.Message.Type.error &&
                message.getBody().equals("quit")) {
            EventBus.getDefault().post("event.quit_force");
        }
    }

    /**
     * Locally built messages, such as outgoing ones, take the same queue as received packets.
     */
    public void handleMessage(ChatMessage message) {
        addMessageTask(new MessageParserFactory.ChatMessageParser(message));
    }

    public void handleMessage(List<MessageParserFactory.IMessageParser> parsers) {
        addMessageTask(parsers);
    }

    /**
     * 处理队列里面的消息
     */
    @Override
    public void run() {
        // Created here, so it belongs to the handler thread alone.
        resultList = new LinkedList<ChatMessage>();
        while (!interrupted() && !stop.get()) {
            // Flush when nothing is left to parse or when the batch has passed the capacity.
            if (messageQueue.size() == 0
                    || resultList.size() > MESSAGE_HANDLE_CAPACITY) {

                // Saves the newer sequence set when a gap was detected; a sequence of -1 is never
                // saved.
                if (sequence != -1 && isUpdateSequence) {
                    PreferenceWrapper.put(Tool.combineStrings(userid, "_",
                            "chat_message_squence"), sequence);
                    PreferenceWrapper.commit();
                    isUpdateSequence = false;
                }

                if (resultList != null && resultList.size() > 0) {
                    // Listeners and broadcast receivers see the batch only after the whole batch
                    // has been processed and stored.
                    handleNewMessage(resultList);
                    resultList.clear();
                }

                if (messageQueue.size() == 0) {
                    DebugLog.logd("MessageHandler", "wait");
                    synchronized (mLock) {
                        try {
                            // checked again under the lock: a notify sent since the check above
                            // found no waiter and is gone
                            if (messageQueue.size() == 0 && !stop.get()) {
                                mLock.wait();
                            }
                        } catch (InterruptedException e) {
                            // The caught exception clears the interrupt status, so the loop keeps
                            // running unless stop is set.
                            DebugLog.logd("MessageHandler", "mlock wait interrupted", e);
                        }
                    }
                }

                continue;
            }

            // FIFO: the oldest parser is removed first.
            MessageParserFactory.IMessageParser parser = messageQueue.remove(0);
            ChatMessage message = parser.parse();

            // Parsers that produce no message are dropped and never join the batch.
            if (null == message) {
                continue;
            }

            if (message.getType() == ChatMessage.MESSAGE_TYPE.MESSAGE_RECEIVE
                    || message.getType() == ChatMessage.MESSAGE_TYPE.MESSAGE_SYSTEM) {

                boolean isGroupType = (message.getChat_type() == ChatSession.CHAT_TYPE.GROUP_CHAT);
                if (!isGroupType) {

                    // The sequence is re-read from preferences rather than taken from the field,
                    // because updateSeqAndTs and obtainOfflineMessage write the preference
                    // directly.
                    sequence = PreferenceWrapper.get(Tool.combineStrings(userid, "_",
                            "chat_message_squence"), 0);
                    // Example: stored 10, incoming 13 gives a distance of 3, which is a gap:
                    // sequence becomes 13 and messages are fetched from 10 with 3. Incoming 11
                    // gives a distance of 1, which is processed normally. An incoming sequence of
                    // 0 never triggers a fetch.
                    int distance = message.getSequence() - sequence;

                    DebugLog.logd("MessageHandler", "receive sequence:" + message.getSequence() + ",distance:" + distance);

                    // 序列号有间隔时拉取离线消息
                    if (message.getSequence() != 0 && distance > 1) {
                        int tmp = sequence;
                        sequence = message.getSequence();
                        isUpdateSequence = true;

                        // With no stored sequence (tmp is 0) there is no fetch; the message goes
                        // on to normal processing, and the new sequence is saved on the next
                        // flush.
                        if (distance > 1 && tmp != 0) {
                            DebugLog.logd("MessageHandler", "receive sequence distance > 1, need obtainofflineMessage.");
                            if (obtainOfflineMessage(message.getUserid(), tmp, distance) < 0) {
                                // the fetch failed: the stored sequence stays, so the next message
                                // or login fetches this one and the gap again
                                sequence = tmp;
                            }
                            // The message is not processed here. The offline fetch, which starts
                            // from the old sequence, is relied on to deliver it together with the
                            // gap.
                            continue;
                        }
                    }
                }

                parser.process();
                // Same key as addMessageListener uses: the group id for group chats, the target id
                // otherwise.
                MessageListener mListener = messageListenerMap.get(isGroupType
                        ? message.getGroupId()
                        : message.getTargetid());

                // A message for an open chat screen counts as read. Otherwise only a
                // MessageBeanParser can mark it read, through its own flag.
                if (mListener != null) {
                    message.setStatus(ChatMessage.MESSAGE_STATUS.STATUS_READ);
                } else {
                    boolean isRead = false;
                    if (parser instanceof MessageParserFactory.MessageBeanParser) {
                        MessageParserFactory.MessageBeanParser mbParser =
                                (MessageParserFactory.MessageBeanParser) parser;
                        isRead = mbParser.isRead();
                    }
                    message.setStatus(isRead ? ChatMessage.MESSAGE_STATUS.STATUS_READ
                            : ChatMessage.MESSAGE_STATUS.STATUS_UNREAD);
                }

                //更新 会话
                synchronized (messageQueue) {
                    updateChatSession(message);
                }

                // Moves the stored sequence or timestamp forward so that later gap checks start
                // from this message.
                updateSeqAndTs(message);

                // Messages for an open screen are left to the listener to store, matching the rule
                // that withoutListener applies to offline batches.
                if (mListener == null) {
                    ChatMessageDao.insert(WelnoTraApplication.getAppContext(), message);
                }
            } else if (message.getType() == ChatMessage.MESSAGE_TYPE.MESSAGE_SEND) {
                // An id above -1 means the message already has a row, so the send status is
                // updated in place instead of inserting a duplicate.
                if (message.getId() > -1) {
                    ChatMessageDao.update(WelnoTraApplication.getAppContext(), message);

                    DebugLog.logd("MessageHandlerTask", "update id:" + message.getId());
                } else {
                    ChatMessageDao.insert(WelnoTraApplication.getAppContext(), message);

                    DebugLog.logd("MessageHandlerTask", "insert id:" + message.getId());
                }
            }

            // Every parsed message joins the batch, sent ones included.
            resultList.add(message);
        }
    }


    /**
     * 更新会话信息
     *
     * @param message
     */
    private void updateChatSession(ChatMessage message) {
        // Looks up the session by owner and chat key. A missing session is created from the
        // message. An existing one gains one unread only for an unread message, takes the latest
        // content, time and name, and is written back by targetid and owner_id.
        String myId = PreferenceWrapper.get("userID", "");
        ChatSession c =
                ChatSessionDao.getChatSessionByTargetId(WelnoTraApplication.getAppContext(),
                        myId, (message.getChat_type() == ChatSession.CHAT_TYPE.GROUP_CHAT
                                ? message.getGroupId()
                                : message.getTargetid()));

        if (c == null) {
            ChatSessionDao.insertChatSessionByChatmessage(myId, message);
        } else {
            if (message.getStatus() == ChatMessage.MESSAGE_STATUS.STATUS_UNREAD) {
                c.setUnreadNum(c.getUnreadNum() + 1);
            }

            c.setTargetId((message.getChat_type() == ChatSession.CHAT_TYPE.GROUP_CHAT
                    ? message.getGroupId()
                    : message.getTargetid()));

            c.setLastMessage(ChatSessionDao.getContent(message));
            c.setLastUpdateTime(Tool.nowTime());
            c.setChatSessionName(message.getChat_type() == ChatSession.CHAT_TYPE.GROUP_CHAT
                    ? message.getGroupName()
                    : message.getName());
            c.setOwner_id(myId);
            WelnoTraApplication.getAppContext()
                    .getContentResolver()
                    .update(WelnoTraProviderInfo.CHAT_URI, c.getContentValues(),
                            "targetid=? AND owner_id=?",
                            new String[]{
                                    (message.getChat_type() == ChatSession.CHAT_TYPE.GROUP_CHAT
                                            ? message.getGroupId()
                                            : message.getTargetid()), myId});
        }
    }


    /**
     * Group chats are tracked by timestamp under "timestamp_<user>" and private chats by sequence;
     * both values only ever move forward. Example: stored "100" and message ts "120" store 120,
     * while ts "90" leaves 100 in place.
     */
    private void updateSeqAndTs(ChatMessage message) {
        String myUserid = PreferenceWrapper.get("userID", "0");
        if (message.getChat_type() == ChatSession.CHAT_TYPE.GROUP_CHAT) {
            long time = Long.valueOf(PreferenceWrapper.get(Tool.combineStrings(
                    "timestamp", "_",
                    myUserid), "0"));
            long ts = Long.valueOf(message.getTs());
            if (ts > time) {
                PreferenceWrapper
                        .put(Tool.combineStrings(
                                        "timestamp", "_",
                                        myUserid),
                                message.getTs());
                PreferenceWrapper.commit();
            }
        } else if (message.getChat_type() == ChatSession.CHAT_TYPE.PRIVATE_CHAT) {
            int seq = PreferenceWrapper.get(
                    Tool.combineStrings(myUserid, "_",
                            "chat_message_squence"), 0);
            if (message.getSequence() > seq) {
                PreferenceWrapper.put(
                        Tool.combineStrings(myUserid, "_",
                                "chat_message_squence"),
                        message.getSequence());
                PreferenceWrapper.commit();
            }
        }
    }


    /**
     * 往messageQueue添加
     *
     * @param parser IMessageParser
     */
    private void addMessageTask(MessageParserFactory.IMessageParser parser) {
        // Adding runs on the executor, so the caller's thread, often the XMPP reader, returns at
        // once.
        mAddExecutor.execute(new AddRunnable(parser));
    }

    private void addMessageTask(List<MessageParserFactory.IMessageParser> parsers) {
        mAddExecutor.execute(new AddRunnable(parsers));
    }

    /**
     * Runs on the executor. The single-parser constructor wraps the parser in a one-item list, so
     * both constructors share the same addAll.
     */
    public class AddRunnable implements Runnable {
        private List<MessageParserFactory.IMessageParser> parsers;

        public AddRunnable(List<MessageParserFactory.IMessageParser> parsers) {
            this.parsers = parsers;
        }

        public AddRunnable(MessageParserFactory.IMessageParser parser) {
            this.parsers = Collections.singletonList(parser);
        }

        @Override
        public void run() {
            DebugLog.logd("XMPP", "AddRunnable add messageQueue start");
            messageQueue.addAll(parsers);
            DebugLog.logd("XMPP", "AddRunnable add messageQueue end");
            // The first add launches the thread; every later add wakes it from its wait.
            start();
        }
    }

    /**
     * Synchronized so that two callers cannot both see NEW and call super.start() twice. On a
     * thread that is already running or has ended, this only notifies mLock.
     */
    @Override
    public synchronized void start() {
        if (getState() == Thread.State.NEW) {
            super.start();
            DebugLog.logd("MessageHandler", "start");
        } else {
            synchronized (mLock) {
                mLock.notify();
            }
            DebugLog.logd("MessageHandler", "notify");
        }
    }

    /**
     * Bound to the main looper, so listeners run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_HANDLE_BY_LISTENER:
                    if (msg.obj instanceof ChatMessage) {
                        ChatMessage chatMessage = (ChatMessage) msg.obj;
                        // The listener is looked up again at delivery time, so a screen that
                        // closed after the post is skipped.
                        MessageListener mListener =
                                messageListenerMap.get((chatMessage.getChat_type() == ChatSession.CHAT_TYPE.GROUP_CHAT
                                        ? chatMessage.getGroupId()
                                        : chatMessage.getTargetid()));

                        if (mListener != null) {
                            mListener.handleMessage(chatMessage);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void sendMessage(int what, ChatMessage chatMessage) {
        handler.sendMessage(handler.obtainMessage(what, chatMessage));
    }

    /**
     * stop is set before the wake-up so that the thread exits on its next loop check. Parsers
     * still in the queue are left unprocessed. Clearing instance makes the next getInstance build
     * a new thread.
     */
    public void finish() {
        stop.set(true);
        start();
        instance = null;
        DebugLog.logd("MessageHandler", "message handler finish");
    }

    /**
     * The key must be the group id for group chats and the target id otherwise, or no lookup in
     * this class will match.
     */
    public void addMessageListener(String targetid, MessageListener messageListener) {
        messageListenerMap.put(targetid, messageListener);
    }

    public void removeMessageListener(String targetid) {
        if (messageListenerMap.containsKey(targetid)) {
            messageListenerMap.remove(targetid);
        }
    }

    /**
     * Returns the live synchronized map; iterating over it needs a manual lock on the map.
     */
    public Map<String, MessageListener> getMessageListener() {
        return messageListenerMap;
    }

    public interface MessageListener {
        void handleMessage(ChatMessage message);
    }

    /**
     * Called both from the batch flush and from the offline fetch. Received and system messages
     * with an open listener are also posted to the main thread, while the broadcast carries every
     * message in the list.
     */
    public void handleNewMessage(List<ChatMessage> messages) {
        if (messages != null && messages.size() != 0) {
            ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>(messages.size());

            for (ChatMessage message : messages) {
                if (message.getType() == ChatMessage.MESSAGE_TYPE.MESSAGE_RECEIVE
                        || message.getType() == ChatMessage.MESSAGE_TYPE.MESSAGE_SYSTEM) {
                    MessageListener mListener =
                            messageListenerMap.get(message.getChat_type() == ChatSession.CHAT_TYPE.GROUP_CHAT
                                    ? message.getGroupId()
                                    : message.getTargetid());

                    if (mListener != null) {
                        sendMessage(MESSAGE_HANDLE_BY_LISTENER, message);
                    }
                }
                messageList.add(message);
            }

            Intent i = new Intent(BROADCAST_ACTION_NEW_MESSAGE);
            i.putParcelableArrayListExtra(MessageHandler.INTENT_KEY_MESSAGE, messageList);
            WelnoTraApplication.application.sendBroadcast(i);
        }
    }


    /** The messages whose chat screen is not open; an open one stores what it is handed. */
    private List<ChatMessage> withoutListener(List<ChatMessage> messages) {
        // Uses the same group-or-target key rule as every other listener lookup.
        List<ChatMessage> rest = new ArrayList<ChatMessage>();
        for (ChatMessage message : messages) {
            if (messageListenerMap.get(message.getChat_type() == ChatSession.CHAT_TYPE.GROUP_CHAT
                    ? message.getGroupId() : message.getTargetid()) == null) {
                rest.add(message);
            }
        }
        return rest;
    }

    /**
     * 获取离线消息
     *
     * @param userid   String
     * @param sequence int
     * @param more     int
     */
    public int obtainOfflineMessage(String userid, int sequence, int more) {
        int size = 0;
        try {
            synchronized (messageQueue) {
                DebugLog.logd("MessageHandler", "obtainOfflineMessage single messageQueue locked");
                // A network call made while holding the queue's monitor, so enqueueing waits until
                // it returns.
                OfflineMessagesResponse r =
                        GalaxyApi.obtainOfflineMessage(userid, sequence, "",
                                new OfflineMessagesResponse());

                ArrayList<ChatMessage> messages = r.getMessages();

                if (null != messages && messages.size() != 0) {
                    handleNewMessage( messages);
                    size = messages.size();

                    DebugLog.logd("MessageHandler", "obtainOfflineMessage success with size:" + size);

                    for (ChatMessage message : messages) {
                        updateChatSession(message);
                        updateSeqAndTs(message);
                    }

                    // As with live messages, an open chat screen's listener stores its own.
                    ChatMessageDao.bulkInsert(WelnoTraApplication.mContext, withoutListener(messages));
                }

                messages = r.getGroupMessages();

                if (null != messages && messages.size() != 0) {
                    handleNewMessage(messages);
                    // size is the running total over both lists, so the second log line shows the
                    // combined count.
                    size += messages.size();

                    DebugLog.logd("MessageHandler", "obtainOfflineMessage success with size:" + size);

                    for (ChatMessage message : messages) {
                        updateChatSession(message);
                        updateSeqAndTs(message);
                    }

                    ChatMessageDao.bulkInsert(WelnoTraApplication.mContext, withoutListener(messages));
                }

                // This event is posted even when both lists were empty.
                EventBus.getDefault().post("chat_");
            }
        } catch (Exception e) {
            DebugLog.logd("MessageHandler", "obtainOfflineMessage error", e);
            // On any exception the count is -1, so the finally block does not wake the loop and
            // the caller knows the fetch failed.
            size = -1;
        } finally {
            // From another thread this wakes a waiting loop. When it is called from run() itself,
            // the notify finds no waiter.
            if (size > 0) {
                start();
            }
            DebugLog.logd("MessageHandler", "obtainOfflineMessage messageQueue unlocked");
        }

        return size;
    }
}
