/*
 * Keeps each value both in a key map and in a list whose tail is the most recently offered entry.
 * remove clears the map entry under the value's tag, so a key must equal its value's tag for
 * remove to clear it.
 */
package util.base;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 值是有序集合
 * 此集合的值类型都设计为BaseUniqueEntity的子类型。
 * 新添加的值插入在队列的尾端
 * 访问值时总是访问集合端部的值，但不会从集合中删除
 * 也可根据键来访问值
 */
public class OrderSet <K,V extends BaseUniqueEntity>{
	private HashMap<K,V> map;
	
	private ArrayList<V> list;
		
	public OrderSet(){
		map = new HashMap<K,V>();
		list = new ArrayList<V>();
	}
	
	/**
	 * 往队列尾端插入一项
	 * @param k
	 * @param v
	 * @return
	 */
	public synchronized V offer(K k, V v){
		V oldV;
		// An existing key keeps its old value: the new v is discarded, the old one moves to the
		// tail and is returned. A new key is added at the tail and null is returned.
		if(map.containsKey(k)) {
			oldV = map.get(k);
			list.remove(oldV);
			list.add(list.size(), oldV);
		} else{
			map.put(k, v);
			list.add(list.size(), v);
			oldV = null;
		}
		return oldV;
	}
	
	/**
	 * 取但不删除
	 * @return
	 */
	public synchronized V get() {
		return isEmpty()? null: list.get(list.size()-1);
	}
	
	public synchronized V get(K k) {
		return map.get(k);
	}
	
	/**
	 * 删除此值
	 * @param v
	 */
	public synchronized void remove(V v){
		if(v != null){
			list.remove(v);
			map.remove(v.getTag());
		}
	}
	
	public int size(){
		return list.size();
	}
	
	public boolean isEmpty(){
		return list.size() <= 0;
	}

}
