/*
 * Wraps a TCP socket as a write-only DataChannel, and read always returns 0. submit trims the
 * buffer to the requested length, and send connects on demand, then writes and flushes. A failed
 * write closes the socket, so the next send reconnects from scratch. connect, send, isConnected
 * and close synchronize on the instance, so writes from different threads do not interleave.
 */
package app.printer.net;

import app.callback.DataChannel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketConnection implements DataChannel {
	private final String host;
	private final int port;
	private final int connectTimeoutMs;
	private final int soTimeoutMs;

	private Socket socket;
	private OutputStream outputStream;

	public SocketConnection(String host, int port) {
		// Defaults to 5000 ms for both the connect timeout and the read timeout.
		this(host, port, 5000, 5000);
	}

	public SocketConnection(String host, int port, int connectTimeoutMs, int soTimeoutMs) {
		this.host = host;
		this.port = port;
		this.connectTimeoutMs = connectTimeoutMs;
		this.soTimeoutMs = soTimeoutMs;
	}

	public String getHost() {
		return host;
	}

	public synchronized boolean connect() {
		// Returns at once when already connected, so repeated calls never open a second socket.
		if (isConnected()) return true;
		try {
			Socket s = new Socket();
			s.setKeepAlive(true);
			s.connect(new InetSocketAddress(host, port), connectTimeoutMs);
			s.setSoTimeout(soTimeoutMs);
			this.socket = s;
			this.outputStream = s.getOutputStream();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public int getState() {
		return isConnected() ? 0 : -1;
	}

	@Override
	public boolean submit(byte[] data, int length) {
		// Copies only when length is shorter than the array; a larger length sends the whole
		// array. For example, 10 bytes with length 4 sends the first 4.
		if (length < data.length) {
			byte[] temp = new byte[length];
			System.arraycopy(data, 0, temp, 0, length);
			data = temp;
		}
		return send(data);
	}

	@Override
	public int read(byte[] data, int length) {
		return 0;
	}

	public synchronized boolean send(byte[] data) {
		try {
			ensureConnected();
			outputStream.write(data);
			outputStream.flush();
			return true;
		} catch (IOException e) {
			// Nulling the socket makes isConnected false, so the next send reconnects.
			try { close(); } catch (IOException ignore) { }
			return false;
		}
	}

	public synchronized boolean isConnected() {
		// isClosed is checked too, because Socket.isConnected stays true after a connected socket
		// is closed.
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public synchronized void close() throws IOException {
		if (outputStream != null) {
			// Errors are ignored so that the socket still gets closed and both fields end up null.
			try { outputStream.flush(); } catch (IOException ignore) { }
			try { outputStream.close(); } catch (IOException ignore) { }
			outputStream = null;
		}
		if (socket != null) {
			try { socket.close(); } catch (IOException ignore) { }
			socket = null;
		}
	}

	public void closeQuietly() {
		try { close(); } catch (IOException ignore) { }
	}

	private void ensureConnected() throws IOException {
		if (!isConnected()) {
			// send already holds the monitor, and Java monitors are reentrant, so this
			// synchronized call does not block.
			if (!connect()) {
				throw new IOException("connect failed");
			}
		}
	}
}
