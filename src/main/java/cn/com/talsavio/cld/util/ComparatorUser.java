/*
 * Orders maps by their "departmentStr" value using String.compareTo, so the sort is case-sensitive
 * and based on character codes, not locale aware.
 */
package cn.com.talsavio.cld.util;

import java.util.Comparator;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class ComparatorUser implements Comparator{
		
		
		@SuppressWarnings("unchecked")
		public int compare(Object o1, Object o2) {

	
			Map<String, Object> m1 = (Map<String, Object>) o1;
			Map<String, Object> m2 = (Map<String, Object>) o2;

			String dept1 = m1.get("departmentStr").toString();
			String dept2 = m2.get("departmentStr").toString();
			
			return dept1.compareTo(dept2);

		}
		
	
}
