/*
 * Orders FriendsVO by py, putting "#" after every other value; two "#" values compare equal.
 */
package com.supermarket.pinyin;

import com.example.vo.FriendsVO;

import java.util.Comparator;

/**
 * 按拼音首字母排序好友，#排在最后
 */
public class PinyinComparator implements Comparator<FriendsVO> {

	public int compare(FriendsVO o1, FriendsVO o2) {
		if (o1.getPy().equals("#")) {
			return o2.getPy().equals("#") ? 0 : 1;
		} else if (o2.getPy().equals("#")) {
			return -1;
		}
		// Other values use String.compareTo, which is case-sensitive.
		return o1.getPy().compareTo(o2.getPy());
	}
}
