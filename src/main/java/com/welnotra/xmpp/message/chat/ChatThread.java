/*
 * Sends chat tasks one at a time on a single background thread and pairs each server receipt with
 * the task that sent it. Callers queue tasks with addTask. run takes them in order, and a receipt
 * or refusal passed to receiveMessageCallback finishes the waiting task that has the same packet
 * id.
 */
package com.welnotra.xmpp.message.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 发送队列: sends the queued ChatTasks one at a time and matches each server receipt to its task.
 */
public class ChatThread extends Thread {

	private static ChatThread instance;

	private final LinkedBlockingQueue<ChatTask> tasks = new LinkedBlockingQueue<ChatTask>();
	/** 等待回执的任务, by packet id */
	private final Map<String, ChatTask> waiting = new ConcurrentHashMap<String, ChatTask>();

	private ChatThread() {
		super("ChatThread");
	}

	public static synchronized ChatThread getInstance() {
		if (instance == null) {
			instance = new ChatThread();
			instance.start();
		}
		return instance;
	}

	public void addTask(ChatTask task) {
		tasks.add(task);
	}

	@Override
	public void run() {
		while (true) {
			try {
				ChatTask task = tasks.take();
				// The task is registered before send so that a receipt arriving before send
				// returns still finds it.
				waiting.put(task.getPacketId(), task);
				if (!task.send()) {
					waiting.remove(task.getPacketId());
					task.finish(null, false);
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** received: the server's receipt; otherwise its refusal */
	public void receiveMessageCallback(org.jivesoftware.smack.packet.Message message, boolean received) {
		// A second receipt for the same id, or one for a task already finished, finds nothing and
		// is ignored.
		ChatTask task = waiting.remove(String.valueOf(message.getPacketID()));
		if (task != null) {
			task.finish(message, received);
		}
	}
}
