/*
 * Immutable row holding the server id, play order and task id; getPaly_id returns play_id.
 */
package com.md.videokernal.model;

/**
 * play_order 表的一行：服务器的编号、播放次序和任务
 */
public class PlayOrderModel {
	private int id;
	/**
	 * Position of the task in the play order.
	 */
	private int play_id;
	private int task_id;

	public PlayOrderModel(int id, int play_id, int task_id) {
		this.id = id;
		this.play_id = play_id;
		this.task_id = task_id;
	}

	public int getId() {
		return id;
	}

	public int getPaly_id() {
		return play_id;
	}

	public int getTask_id() {
		return task_id;
	}
}
