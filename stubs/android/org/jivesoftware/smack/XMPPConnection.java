/*
 * Stand-in for the chat client library's connection (a modified Smack). It talks to the stub
 * server's chat relay over TCP, one JSON object a line: {"login":id,"password":pw} answered by
 * {"type":"result"} or {"type":"error","body":why}; then messages both ways (Message.toLine).
 * A blank line is a keep-alive.
 */
package org.jivesoftware.smack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class XMPPConnection {

	private final String host;
	private final int port;
	private Socket socket;
	private BufferedReader in;
	private Writer out;
	private volatile boolean authenticated;
	private final CopyOnWriteArrayList<PacketListener> listeners = new CopyOnWriteArrayList<PacketListener>();

	public XMPPConnection(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void connect() throws XMPPException {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		} catch (IOException e) {
			disconnect();
			throw new XMPPException("connect " + host + ":" + port, e);
		}
	}

	/** Logs in, then hands every incoming message to the listeners on a reader thread. */
	public void login(String user, String password) throws XMPPException {
		try {
			write(new JSONObject().put("login", user).put("password", password).toString());
			JSONObject answer = new JSONObject(in.readLine());
			if (!"result".equals(answer.optString("type"))) {
				throw new XMPPException(answer.optString("body"));
			}
		} catch (XMPPException e) {
			disconnect();
			throw e;
		} catch (Exception e) {
			disconnect();
			throw new XMPPException("login", e);
		}
		authenticated = true;
		// Incoming lines reach the listeners only after login succeeds, because the reader starts
		// here. Smack's reader runs from connect() on.
		new Thread("smack reader") {
			@Override
			public void run() {
				read();
			}
		}.start();
	}

	private void read() {
		try {
			for (String line; (line = in.readLine()) != null;) {
				if (line.trim().length() > 0) {
					Message m = Message.fromLine(line);
					for (PacketListener l : listeners) {
						l.processPacket(m);
					}
				}
			}
		} catch (Exception e) {
			// the link is gone
		}
		disconnect();
	}

	/**
	 * Smack's addPacketListener also takes a PacketFilter. There is no filter here, so every
	 * listener gets every incoming message, whatever its type.
	 */
	public void addPacketListener(PacketListener listener) {
		listeners.add(listener);
	}

	public void sendPacket(Message message) throws XMPPException {
		try {
			write(message.toLine());
		} catch (IOException e) {
			disconnect();
			throw new XMPPException("send", e);
		}
	}

	/** Sends a keep-alive; false when the link is gone. */
	public boolean ping() {
		try {
			write("");
			return true;
		} catch (IOException e) {
			disconnect();
			return false;
		}
	}

	private synchronized void write(String line) throws IOException {
		if (out == null) {
			throw new IOException("not connected");
		}
		out.write(line + "\n");
		out.flush();
	}

	public boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	public boolean isAuthenticated() {
		return authenticated && isConnected();
	}

	public synchronized void disconnect() {
		authenticated = false;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// closed already
		}
	}
}
