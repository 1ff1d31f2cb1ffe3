/*
 * Orders ProduceVO items by distance parsed as a double, ascending; on a numeric tie the raw
 * distance strings decide, so "1.0" sorts before "1.00".
 */
package com.example.lib;

import com.example.vo.ProduceVO;

import java.util.Comparator;

public class ComparatorSearchDistance  implements Comparator<ProduceVO> {
		@Override
		public int compare(ProduceVO distance0, ProduceVO distance1) {
			Double s1 = Double.parseDouble(distance0.getDistance());
			Double s2 = Double.parseDouble(distance1.getDistance());

			int compareValue = s1.compareTo(s2);
			if (compareValue == 0) {
				compareValue = distance0.getDistance().toString()
						.compareTo(distance1.getDistance().toString());
			}
			return compareValue;
		}
	}
