package com.zenlanor.privacysecurity.secret.server.videoserver;

import com.zenlanor.privacysecurity.utils.MLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SecretVideoServer {
	private static SecretVideoServer sIns = null;
	private boolean mIsRunning = false;
	private ServerSocket mServer;
	/**
	 * Starting point of the port scan. The first bind tries 10001, and each later startup
	 * continues upward from the last port used.
	 */
	private int mPort = 10000;
	
	public static SecretVideoServer getIns(){
		if(sIns == null){
			synchronized (SecretVideoServer.class) {
				if(sIns == null){
					sIns = new SecretVideoServer();
				}
			}
		}
		return sIns;
	}
	
	/**
	 * 启动视频服务
	 */
	public synchronized void startup(){
		shutdown();
		new Thread(){

			@Override
			public void run() {
				scanPortAndCreateServer();
				// Local copy, so the error handler judges the socket this thread bound rather than
				// one a later startup stored in mServer.
				ServerSocket server = mServer;
				// Set only after binding, so isServerRunning stays false until a socket exists.
				mIsRunning = true;
				try {
					while (mIsRunning) {
						MLog.i(getClass().getSimpleName(), "@Server waiting for socket connect from prot: " + mPort);
						// Blocks here; closing the socket from shutdown makes accept throw, which
						// leaves the loop.
						Socket socket = server.accept();
						MLog.i(getClass().getSimpleName(), "@Server connect socket with port:" + mPort);
						if(socket != null){
							new SecretVideoSocketHandleThread(socket).start();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A server closed by shutdown (or by a later startup) stays closed; an open one restarts.
					if (server != null && !server.isClosed()) {
						MLog.e(getClass().getSimpleName(), "@Server error:\n " + e.toString() + "\n then restart now !");
						startup();
					}
				} 
			}
		}.start();
	}
	
	/**
	 * 关闭视频服务
	 */
	public synchronized void shutdown(){
		mIsRunning = false;
		
		if(mServer != null && !mServer.isClosed()){
			try {
				mServer.close();
				mServer = null;
				MLog.i(getClass().getSimpleName(), "@Server shutdown !");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 视频服务是否在运行
	 * @return true, false
	 */
	public synchronized boolean isServerRunning(){
		return mIsRunning && mServer != null && !mServer.isClosed();
	}
	
	/**
	 * 启动的视频服务占用的端口，服务没启动则为-1
	 * @return
	 */
	public synchronized int getServerPort(){
		return isServerRunning() ? mPort : -1;
	}
	
	private void scanPortAndCreateServer(){
		boolean portAvil = false;
		// Retries with the next port on any failure, with no upper limit.
		while (!portAvil) {
			try {
				mPort ++;
				mServer = new ServerSocket(mPort, 0, InetAddress.getByName("127.0.0.1"));
				portAvil = true;
			} catch (Exception e) {
				e.printStackTrace();
				mServer = null;
				MLog.i(getClass().getSimpleName(), "@server port have benn used, try other port " + "\" " + mPort + " \" again !");
			}
		}
	}
	
}
