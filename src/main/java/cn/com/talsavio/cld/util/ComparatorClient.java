/*
 * Orders maps in ascending order of their "priority" value, parsed as an int from its string form.
 */
package cn.com.talsavio.cld.util;

import java.util.Comparator;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class ComparatorClient implements Comparator{
		
		@SuppressWarnings("unchecked")
		public int compare(Object o1, Object o2) {

	
			Map<String, Object> m1 = (Map<String, Object>) o1;
			Map<String, Object> m2 = (Map<String, Object>) o2;
			// A missing key or a non-numeric value throws.
			Integer h1 = Integer.parseInt(m1.get("priority").toString());
			Integer h2 = Integer.parseInt(m2.get("priority").toString());

			return h1 - h2;

		}
}
