/*
 * Orders markets by their distance text parsed as a double, nearest first.
 */
package com.example.lib;

import com.example.vo.MarketVO;

import java.util.Comparator;

public class ComparatorDistance implements Comparator<MarketVO>{

	public int compare(MarketVO object1, MarketVO object2) {
		
		Double distance1 = Double.parseDouble((object1).getDistance());
		Double distance2 = Double.parseDouble((object2).getDistance());
		
		int flag=distance1.compareTo(distance2);
		// Numerically equal texts fall back to string order, so "1.0" sorts before "1.00".
		if (flag == 0) {
			return (object1).getDistance().toString().compareTo((object2)
					.getDistance().toString());
		} else {
			return flag;
		}
	}

}
