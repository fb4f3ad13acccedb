// Stand-in for the library the plug-in runs on: reads a static field, private or not.
package me.zalmeren.theapi.utils.reflections;

import java.lang.reflect.Field;

public class Ref {
	public static Object getNulled(Class<?> type, String field) {
		try {
			Field found = type.getDeclaredField(field);
			found.setAccessible(true);
			return found.get(null);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
