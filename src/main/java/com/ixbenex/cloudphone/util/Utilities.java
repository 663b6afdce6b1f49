package com.ixbenex.cloudphone.util;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 全局后台队列和线程池.
 */
public class Utilities {
	/** 数据库读写 */
	public static DispatchQueue dbQueue = new DispatchQueue("dbQueue");
	/** 通讯录数据加载 (PackageData) */
	public static DispatchQueue packageQueue = new DispatchQueue("packageQueue");
	/** 服务器回复的解析 */
	public static DispatchQueue parseQueue = new DispatchQueue("parseQueue");
	public static DispatchQueue stageQueue = new DispatchQueue("stageQueue");
	/** 消息处理 */
	public static DispatchQueue msgQueue = new DispatchQueue("msgQueue");

	/** 文件上传任务 (AsyncTask.executeOnExecutor), at most three at once */
	public static final Executor UPLOAD_EXECUTOR = Executors.newFixedThreadPool(3);

	/** Runs tasks one after another on dbQueue; see SerialExecutor */
	public static final SerialExecutor SERIAL_EXECUTOR = new SerialExecutor();

	/**
	 * Runs tasks on dbQueue one after another, each posted when the previous one has returned.
	 * Whenever the last queued task has run, the finish task (if set) is posted once.
	 */
	public static class SerialExecutor implements Executor {
		final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
		Runnable mActive;
		Runnable mFinishTask;

		public synchronized void execute(final Runnable r) {
			mTasks.offer(new Runnable() {
				public void run() {
					try {
						r.run();
					} finally {
						scheduleNext();
					}
				}
			});
			if (mActive == null) {
				scheduleNext();
			}
		}

		public synchronized void setFinishTask(Runnable finishTask) {
			mFinishTask = finishTask;
		}

		protected synchronized void scheduleNext() {
			if ((mActive = mTasks.poll()) != null) {
				dbQueue.postRunnable(mActive);
			} else if (mFinishTask != null) {
				dbQueue.postRunnable(mFinishTask);
			}
		}
	}
}
