/*
 * Declares one callback that takes a numeric message code and an object payload to send.
 */
package com.welnotra.xmpp.message;

/**
 * Description: 消息发送器，用于直接发送消息
 */
public interface IMessageSender {

    void handleMessage(int what, Object object);
}
