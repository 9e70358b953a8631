/*
 * Runs one background thread that owns the chat connection. The thread wakes every 5 seconds, or
 * at once when reconnect is called. On each wake it logs in if there is no authenticated
 * connection or "userID" has changed, and otherwise pings after 60 seconds without traffic. Other
 * threads only read the connection through sendPacket and mark traffic through needPing and
 * sendPacket. login replaces the connection only after a login succeeds.
 */
package com.welnotra.xmpp.message;

import com.welnotra.WelnoTraApplication;
import com.welnotra.service.ServerUrl;
import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.tool.DebugLog;
import com.welnotra.xmpp.tool.Tool;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

/**
 * Keeps the chat link up: logs in with the preferences "userID" and "token", hands every
 * incoming packet to MessageHandler, fetches what was missed while offline, sends a keep-alive
 * when the link was idle, and logs in again when the link dropped or the user changed.
 */
public class MessageMaintenanceThread extends Thread {

	public static final int PORT = 5222;
	private static final long CHECK_INTERVAL = 5000;
	private static final long PING_INTERVAL = 60000;

	/**
	 * There is a single instance for the process, so every caller shares one connection and one
	 * lock.
	 */
	private static MessageMaintenanceThread instance;

	private final Object mLock = new Object();
	private XMPPConnection connection;
	private String account;
	/**
	 * This is the time of the last send, receipt or ping, written from other threads and compared
	 * in run.
	 */
	private volatile long lastActive;

	private MessageMaintenanceThread() {
		super("MessageMaintenanceThread");
	}

	public static synchronized MessageMaintenanceThread getInstance() {
		if (instance == null) {
			instance = new MessageMaintenanceThread();
		}
		return instance;
	}

	@Override
	public synchronized void start() {
		// Called on every start of MessageService: the first call starts the thread, later ones
		// make it check the link at once.
		if (getState() == Thread.State.NEW) {
			// A Thread can be started only once, and a second super.start() would throw
			// IllegalThreadStateException.
			super.start();
		} else {
			reconnect();
		}
	}

	/** 收到消息: the link is alive, so the keep-alive waits a full interval again */
	public void needPing() {
		lastActive = System.currentTimeMillis();
	}

	/** 网络恢复: log in again now if the link is down */
	public void reconnect() {
		synchronized (mLock) {
			mLock.notify();
		}
	}

	/** Sends on the link; false when it is down. */
	public boolean sendPacket(Message packet) {
		// The field is copied once, so the null check and the send use the same connection even if
		// login replaces it in between.
		XMPPConnection c = connection;
		if (c == null || !c.isAuthenticated()) {
			return false;
		}
		try {
			c.sendPacket(packet);
			lastActive = System.currentTimeMillis();
			return true;
		} catch (XMPPException e) {
			DebugLog.logd("MessageMaintenanceThread", "send failed", e);
			return false;
		}
	}

	@Override
	public void run() {
		while (!interrupted()) {
			String user = PreferenceWrapper.get("userID", "0");
			// A changed "userID" forces a new login, so after logout sets "0" the next wake drops
			// the link.
			if (connection == null || !connection.isAuthenticated() || !user.equals(account)) {
				login(user);
			} else if (System.currentTimeMillis() - lastActive >= PING_INTERVAL) {
				connection.ping();
				lastActive = System.currentTimeMillis();
			}
			synchronized (mLock) {
				try {
					// Waits up to 5 seconds; reconnect's notify ends the wait early, so the next
					// check runs at once.
					mLock.wait(CHECK_INTERVAL);
				} catch (InterruptedException e) {
					// Interruption ends the thread, and the connection is left as it is.
					return;
				}
			}
		}
	}

	private void login(final String user) {
		// The old connection is always dropped first, even when the new login is then skipped.
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		// With no user or no network, connection stays null, so the next wake 5 seconds later
		// tries again.
		if ("0".equals(user) || !Tool.isNetworkServiceAvailable(WelnoTraApplication.getAppContext())) {
			return;
		}
		// what came while this user was offline; what comes between this fetch and the login is
		// kept by the server and found by the next sequence gap or login
		MessageHandler.getInstance().obtainOfflineMessage(user,
				PreferenceWrapper.get(Tool.combineStrings(user, "_", "chat_message_squence"), 0), 0);
		// connection and account are set only after a successful login, so a failure leaves them
		// null and the loop retries.
		XMPPConnection c = new XMPPConnection(ServerUrl.HOST, PORT);
		try {
			c.connect();
			c.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Message message) {
					MessageHandler.getInstance().handleMessage(user, message);
				}
			});
			// The packet listener is added before login, so messages that arrive right after
			// authentication are not missed; each one goes to MessageHandler tagged with this
			// user.
			c.login(user, PreferenceWrapper.get("token", ""));
		} catch (XMPPException e) {
			DebugLog.logd("MessageMaintenanceThread", "login failed", e);
			return;
		}
		connection = c;
		account = user;
		lastActive = System.currentTimeMillis();
	}
}
