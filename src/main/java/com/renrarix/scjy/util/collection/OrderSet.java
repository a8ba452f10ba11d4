/*
 * Holds download tasks in a key map and an arrival-ordered list, handing them out newest first.
 */
package com.renrarix.scjy.util.collection;

import com.renrarix.scjy.util.network.downloads.FileTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 存放下载任务队列，队列格式为LIFO
 * 
 * @param <K>
 *            key值
 * @param <V>
 *            Value值
 */
public class OrderSet<K, V extends FileTask> {
	private HashMap<K, V> mMap = new HashMap<K, V>();
	private ArrayList<V> mList = new ArrayList<V>(); // 对列集合

	/**
	 * Returns true if the key existed; the task is moved to the list end, so it polls next.
	 */
	public boolean offer(K key, V task) {
		boolean result = false;
		if (mMap.containsKey(key)) {
			result = true;
			mMap.remove(key);
			mList.remove(task);
		}
		mMap.put(key, task);
		mList.add(mList.size(), task);
		return result;
	}

	/**
	 * 从列表中读取下载任务
	 * 
	 * @return 最后加入的任务，队列为空时返回null
	 */
	public V poll() {
		V value = null;
		if (isEmpty()) {
			return (V) null;
		} else { // 取出最后加入的任务
			value = mList.get(mList.size() - 1);
			mList.remove(value);
			// The map entry is found by getTag(), so keys must equal tags.
			mMap.remove(value.getTag());
		}
		return value;
	}

	public int size() {
		return mList.size();
	}

	public boolean isEmpty() {
		return mList.size() <= 0;
	}
}
