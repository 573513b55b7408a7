/*
 * Keeps one non-blocking socket connection to the server on a background thread and moves text
 * both ways over it. sendMessage only queues outgoing text in a shared buffer. The run loop writes
 * that buffer out, reads replies, decodes them as UTF-8 and hands each "$end"-terminated command
 * to ServerCommand.processCommand. startServerMessageThread starts the loop at most once, and
 * stopServerMessageThread clears the flag the loop checks on every pass. End of stream and any
 * exception lead to initConnect, which opens a fresh channel, logs the rider in again and drops
 * partly received text.
 */
package com.oblemex.taximailinh.utils;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

public class SocketUtils implements Runnable {


	/**
	 * Size of both the byte buffer and the char buffer the loop allocates once: 100 * 1024 =
	 * 102400.
	 */
	private static final int BUFFER_SIZE = 100 * 1024;
	/**
	 * Pause after a pass that found no complete server message, and after a reconnect on the error
	 * path.
	 */
	private static final int THREAD_SLEEP = 500;
	/**
	 * Longer pause used when CommonUtils.isConnectInternet reports no connection, so the loop
	 * retries slowly while offline.
	 */
	private static final int THREAD_SLEEP_LONG = 5000;

	private static SocketUtils singleInstance = null;

	/**
	 * Volatile so the loop thread sees a false written from another thread; the loop stops after
	 * its current pass.
	 */
	private volatile boolean isStartThread = false;

	/**
	 * Decoded server text not yet split into commands; it can hold the unfinished tail of a
	 * message between reads.
	 */
	private StringBuffer serverMsgBuffer;
	/**
	 * Outgoing text queued by sendMessage. The loop drains all of it each pass, so messages queued
	 * between passes go out together in one write.
	 */
	private StringBuffer clientMsgBuffer;

	private SocketChannel socketChannel;

	private SocketUtils() {
		serverMsgBuffer = new StringBuffer();
		clientMsgBuffer = new StringBuffer();
	}

	public static SocketUtils getSingleton() {
		if (singleInstance == null) {
			singleInstance = new SocketUtils();
		}
		return singleInstance;
	}



	/**
	 * Returns false only for null. Otherwise it queues the text and returns true even with no
	 * connection, because the actual write happens later on the loop thread.
	 */
	public boolean sendMessage(String message) {
		if (message == null) {
			return false;
		} else {
			// With no live channel, a login is started first, unless the message is itself a
			// login, so a login never triggers another login.
			if ((socketChannel == null || !socketChannel
					.isConnected())
					&& !message.contains("$riderlogin=")) {
				ClientCommand.doLogin();
			}
			clientMsgBuffer.append(message);
		}
		return true;
	}

	/**
	 * Synchronized so two callers cannot both see the flag false and start two loops on the one
	 * instance.
	 */
	public static synchronized void startServerMessageThread() {
		getSingleton();
		if (!singleInstance.isStartThread) {
			singleInstance.isStartThread = true;
			new Thread(singleInstance).start();
		}
	}

	public static void stopServerMessageThread() {
		getSingleton();
		singleInstance.isStartThread = false;
	}

	@Override
	public void run() {
		// The first run connects; a later start after a stop reuses a channel that is still
		// connected.
		if (socketChannel == null
				|| !socketChannel.isConnected()) {
			initConnect();
		}
		boolean checkNewServerMsg = false;
		ByteBuffer byteBufferServer = ByteBuffer.allocate(BUFFER_SIZE);
		CharBuffer charBufferServer = CharBuffer.allocate(BUFFER_SIZE);
		Charset charset = Charset.forName("UTF-8");
		CharsetDecoder decoder = charset.newDecoder();
		while (isStartThread) {
			try {
				if (clientMsgBuffer.length() > 0) {
					ByteBuffer byteBufferClient;
					// copy and clear under the buffer's lock, so a message appended meanwhile stays
					synchronized (clientMsgBuffer) {
						byteBufferClient = ByteBuffer.wrap(
								clientMsgBuffer.toString().getBytes(
										Charset.defaultCharset())
						);
						// clear buffer message item send so we can send another
						// message
						clientMsgBuffer.delete(0, clientMsgBuffer.length());
					}
					// send the message to the server, all of it
					while (byteBufferClient.hasRemaining()) {
						socketChannel.write(byteBufferClient);
					}
				}
				// Non-blocking read: returns 0 at once when nothing arrived, and -1 at end of
				// stream. New bytes land behind any bytes left over from earlier reads.
				int byteRead = socketChannel.read(byteBufferServer);
				// read bytes from the server
				if (byteRead > 0) {
					byteBufferServer.flip();
					// a character cut at the end of this read stays in the buffer for the next one
					charBufferServer.clear();
					CoderResult coderResult = decoder.decode(byteBufferServer, charBufferServer, false);
					// Malformed input throws here and ends in the catch, which clears the byte
					// buffer and reconnects.
					if (coderResult.isError()) {
						coderResult.throwException();
					}
					charBufferServer.flip();
					serverMsgBuffer.append(charBufferServer);

					if (serverMsgBuffer.indexOf("$end", 0) > -1) {
						checkNewServerMsg = true;
					}
					// Moves undecoded leftover bytes to the front, so the next read appends
					// directly behind them.
					byteBufferServer.compact();
				} else if (byteRead < 0) {
					// the server closed the connection: connect again
					initConnect();
				}
				// Splitting runs only after an "$end" was seen; otherwise the loop sleeps and
				// polls again.
				if (!checkNewServerMsg) {
					Thread.sleep(THREAD_SLEEP);
					continue;
				}
				checkNewServerMsg = false;
				String serverMsg = serverMsgBuffer.toString();
				// Example: "$a=1$end$b=2" splits into ["$a=1", "$b=2"]. For "$a=1$end$b=2$end",
				// split drops the trailing empty string, leaving ["$a=1", "$b=2"].
				String arrMsg[] = serverMsg.split("\\$end");
				// When the text ends in "$end", every piece is a whole command and the buffer is
				// emptied. Otherwise all pieces except the last are processed and the last is
				// kept.
				if (serverMsg.endsWith("$end")) {
					for (String command : arrMsg) {
						ServerCommand.processCommand(command);
					}
					serverMsgBuffer.delete(0, serverMsg.length());
				} else if (arrMsg.length > 1) {
					// keep the unfinished last message for the next read
					for (int i = 0; i < arrMsg.length - 1; i++) {
						ServerCommand.processCommand(arrMsg[i]);
					}
					serverMsgBuffer.delete(0, serverMsg.length());
					serverMsgBuffer
							.append(arrMsg[arrMsg.length - 1]);
				}
			} catch (Exception e) {
				// Any failure lands here, including a read or write on a closed channel or a
				// channel that never connected.
				try {
					byteBufferServer.clear();
					if (CommonUtils.isConnectInternet()) {
						initConnect();
						Thread.sleep(THREAD_SLEEP);
					} else {
						Thread.sleep(THREAD_SLEEP_LONG);
					}
				} catch (InterruptedException e2) {
				}
			}

		}
	}

	private void initConnect() {
		try {
			if (socketChannel != null)
				socketChannel.close();
			// Host and port are read from the socket.host and socket.port system properties on
			// every connect, so a change takes effect at the next reconnect.
			SocketAddress address = new InetSocketAddress(
					System.getProperty("socket.host", "203.0.113.10"),
					Integer.getInteger("socket.port", 6969));
			socketChannel = SocketChannel.open();
			socketChannel.configureBlocking(false);
			socketChannel.connect(address);
			// If the connect fails, finishConnect throws and the catch below swallows it. The
			// loop's next read or write on the unconnected channel then fails and brings it back
			// here.
			while (!socketChannel.isConnected()) {
				socketChannel.finishConnect();
			}
			// a new connection carries no rider: log in on it again
			ClientCommand.doLogin();
			// Text from the old connection can never be completed by the new one, so it is
			// dropped.
			if (serverMsgBuffer == null) {
				serverMsgBuffer = new StringBuffer();
			} else {
				if (serverMsgBuffer.length() > 0) {
					serverMsgBuffer.delete(0, serverMsgBuffer.length());
				}
			}
		} catch (Exception e) {
		}
	}
}
