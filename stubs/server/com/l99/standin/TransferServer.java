// Stand-in for the chat's voice upload server (im.files.example, port 10000, what TransferClient sends to): on the
// HTTP stand-in's host, reads the file name (writeUTF), its length (writeLong) and its bytes, keeps the file with
// ApiServer's uploads (served back by the file URLs, e.g. /nyx/file/<name>) and answers with the name it is kept under.
package com.l99.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class TransferServer {

	static final int PORT = 10000;

	private static ServerSocket s_socket;

	/** Listens once per sandbox, as XmppServer does (the JVM's system properties hold the listening socket). */
	static synchronized void start(final ApiServer api) {
		Object held = System.getProperties().get("l99.transfer.socket");
		if (s_socket != null && held == s_socket)
			return;
		final ServerSocket socket;
		try {
			if (held != null)
				((ServerSocket) held).close();
			socket = new ServerSocket();
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(api.getAddress().substring(0, api.getAddress().indexOf(':')), PORT));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.getProperties().put("l99.transfer.socket", socket);
		s_socket = socket;
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					while (true)
						receive(api, socket.accept());
				} catch (IOException e) {
					// 端口已交给别的沙箱
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private static void receive(ApiServer api, Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			String name = in.readUTF();
			byte[] data = new byte[(int) in.readLong()];
			in.readFully(data);
			String kept;
			synchronized (api.mStore) {
				kept = api.mStore.saveFile(data, name);
			}
			client.getOutputStream().write(kept.getBytes(StandardCharsets.UTF_8));
			client.close();
		} catch (IOException e) {
			// 客户端断开
		}
	}
}
