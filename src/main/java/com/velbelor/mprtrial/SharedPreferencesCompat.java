package com.velbelor.mprtrial;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Provides backward compatibility for
 * {@link android.content.SharedPreferences.Editor#apply()}.
 * Rather than calling editor.apply(), call SharedPreferencesCompat.apply(editor).
 */
public class SharedPreferencesCompat {
	
	/**
	 * Looked up once by reflection, so the class still loads on platforms whose Editor has no
	 * apply().
	 */
	private static final Method sApplyMethod = findApplyMethod();
	
	private static Method findApplyMethod() {
		Method method = null;
		try {
			Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
			// Null is left when the method is absent, and apply() then always commits.
			method = cls.getMethod("apply");
		}
		catch (NoSuchMethodException unused) {
		}
		return method;
	}
	
	/**
	 * Compatibility wrapper for using the
	 * {@link android.content.SharedPreferences.Editor#apply} method where available.
	 */
	public static void apply(SharedPreferences.Editor editor) {
		if (sApplyMethod != null) {
			try {
				// Any failure to invoke falls through to commit(), so the edit is still saved,
				// though synchronously.
				sApplyMethod.invoke(editor);
				return;
			}
			catch (InvocationTargetException unused) {
			}
			catch (IllegalAccessException unused) {
			}
		}
		// apply() is unavailable or failed, fall back to a synchronous commit
		editor.commit();
	}
}
