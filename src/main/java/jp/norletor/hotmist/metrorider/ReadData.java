/*
 * Opens a socket to the data server, sends a token line and then a command line, and returns the
 * reply one line at a time. After the stream ends or a read fails, the socket is closed and every
 * later read returns null.
 */
package jp.norletor.hotmist.metrorider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ReadData {
	Socket sock;
	BufferedReader br;
	BufferedWriter bw;
	/**
	 * Zero means connect and reads wait with no time limit.
	 */
	static int timeout = 0;
	/** Set when a read fails, so that a reply cut by the failure is not taken as complete. */
	boolean failed;
	public ReadData(String token, String command) {
		try {
			sock = new Socket();
			sock.connect(new InetSocketAddress("metro-data.example", 7070), timeout);
			sock.setSoTimeout(timeout);
			bw = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));
			br=new BufferedReader(new InputStreamReader(sock.getInputStream()));
			bw.append(token);
			bw.newLine();
			bw.append(command);
			bw.newLine();
			bw.flush();
		} catch (IOException e) {
			try {
				sock.close();
			} catch (IOException e1) {
			}
			sock = null;
		}
	}
	public boolean isConnected() {
		return sock != null;
	}
	public String readLine() {
		if(sock==null)return null;
		String ret = null;
		try {
			ret=br.readLine();
		} catch (IOException e) {
			failed = true;
		}
		if(ret==null) {
			try {
				sock.close();
			} catch (IOException e) {
			}
			sock = null;
		}
		return ret;
	}
}
