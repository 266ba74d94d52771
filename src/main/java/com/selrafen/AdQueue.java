/*
 * Static round-robin queue of ad items, shared by the whole process. dequeue hands out the item at
 * a moving cursor and uses up one of its turns. An item is removed once it runs out of turns, and
 * otherwise the cursor advances. Each dequeue also starts a ShowLogThread to record one display.
 */
package com.selrafen;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告队列，所有广告以QueueItem为单位入队出队，QueueItem包含广告头部信息（AdHead）和广告体信息（AdBody）。
 *
 */
public final class AdQueue {
	/**
	 * Round-robin cursor into queue. dequeue wraps it to 0 when it passes the end, and removeFirst
	 * shifts it to follow removals.
	 */
	public static int position = 0;
	private static List queue = new ArrayList();

	public static int size() {
		return queue.size();
	}

	/**
	 * enqueue, dequeue and removeFirst lock the class monitor, but size() takes no lock.
	 */
	public synchronized static void enqueue(QueueItem item) {
		queue.add(item);
	}

	public synchronized static QueueItem dequeue() {
		if (size() <= 0)
			return null;
		// 位置超越界限，重置为0
		if (position >= queue.size())
			position = 0;
		
		QueueItem item = (QueueItem) queue.get(position);
		// Uses a turn before the check, so an item enqueued with turns 1 is shown once and removed
		// on that same call.
		item.getHead().setTurns(item.getHead().getTurns() - 1);
		// 如果广告到达显示轮次的末尾了，则从队列中移除该广告，否则队列下标递增，并记录下删除状态值
		boolean del = false;
		int temp_pos = position;
		if (item.getHead().getTurns() <= 0) {
			// The cursor is left unchanged after a removal, so it now points at the next item. For
			// example, in [A,B,C] with position 1, removing B leaves position 1 on C.
			queue.remove(position);
			del = true;

			item.setDeleted(true);
		} else {
			position++;
			item.setDeleted(false);
		}

		Util.log("position:" + String.valueOf(temp_pos) + " . size:"
				+ String.valueOf(queue.size()) + " . turns:"
				+ String.valueOf(item.getHead().getTurns()) + " . showtime:"
				+ String.valueOf(item.getHead().getShowTime()) + " . adid:"
				+ String.valueOf(item.getHead().getAdId()) + " . lastposition:"
				+ String.valueOf(item.getHead().getLastPosition()) + " . del:"
				+ Boolean.toString(del));

		// 出队记录
		Util.info("AdQueue", "Dequeue adid : " + item.getHead().getAdId());
		String showLogUrl = item.getLogUrl();
		// 每次出队产生一次展示记录
		new ShowLogThread(item.getHead(), showLogUrl).start();
		return item;
	}

	/**
	 * Needs a non-empty queue, because ArrayList.remove(0) throws IndexOutOfBoundsException on an
	 * empty list. The cursor moves back by one so it keeps pointing at the same item.
	 */
	public synchronized static void removeFirst() {
		queue.remove(0);
		if (position > 0)
			position--;
		else
			position = 0;
	}
}
