/*
 * Polls the server for chat messages in a loop until isRunning is cleared.
 */
package com.oa8000.android.ui.chat;

/**
 * @ClassName: MyThread
 * @Description: 线程类，用于控制是否向服务器获取消息
 * 
 */
public class MyThread extends Thread {

	/**
	 * 是否继续向服务器获取消息的控制标识
	 */
	public volatile boolean isRunning = true;

	/**
	 * @Method: run
	 * @Description: 控制是否向服务器获取消息
	 */
	@Override
	public void run() {
		while (this.isRunning) {

			try {
				// Polls every half second while ChatGetMessageThread.count is 9 or less, and then
				// once a minute.
				if (ChatGetMessageThread.count <= 9) {
					sleep(500);
				} else {
					sleep(60000);
				}
				ChatGetMessageThread.getMessageFromService(this.isRunning);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
