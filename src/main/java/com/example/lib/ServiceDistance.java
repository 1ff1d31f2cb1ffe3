/*
 * Orders ServiceVO items by distance parsed as a double, ascending; numeric ties fall back to
 * comparing the distance strings themselves.
 */
package com.example.lib;

import com.example.vo.ServiceVO;

import java.util.Comparator;

public class ServiceDistance  implements Comparator<ServiceVO> {
		@Override
		public int compare(ServiceVO distance0, ServiceVO distance1) {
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
