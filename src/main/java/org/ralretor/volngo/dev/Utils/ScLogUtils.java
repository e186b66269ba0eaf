/*
 * Routes app logging through Timber. init plants the release tree, which forwards warnings and
 * errors to Crashlytics and drops lower levels. The static wrappers pass message, format arguments
 * and throwables straight to Timber.
 */
package org.ralretor.volngo.dev.Utils;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

public class ScLogUtils {
	
	public static void init() {
		Timber.plant(new ScTimberReleaseTree());
	}
	
	public static void v(String message, Object... args) {
		Timber.v(message, args);
	}
	
	public static void d(Object object, Object... args) {
		// The object is serialized and logged as the message; the extra args are not used.
		Timber.d(ScSerializationUtils.serialize(object));
	}
	
	public static void d(String message, Object... args) {
		Timber.d(message, args);
	}
	
	public static void w(String message, Object... args) {
		Timber.w(message, args);
	}
	
	public static void w(Throwable t, String message, Object... args) {
		Timber.w(t, message, args);
	}
	
	public static void e(String message, Object... args) {
		Timber.e(message, args);
	}
	
	public static void e(Throwable t, String message, Object... args) {
		Timber.e(t, message, args);
	}
	
	public static void w(Throwable t) {
		Timber.w(t);
	}
	
	public static void e(Throwable t) {
		Timber.e(t);
	}
	
	private static class ScTimberDebugTree extends Timber.DebugTree {
		
		/**
		 * Fixed index into a stack trace taken inside createStackElementTag, used to reach the
		 * frame of the code that called the logger.
		 */
		private static final int SC_CALL_STACK_INDEX = 7;
		
		@Override
		protected String createStackElementTag(@NonNull StackTraceElement element) {
			StackTraceElement[] stackTrace = new Throwable().getStackTrace();
			if (stackTrace.length > SC_CALL_STACK_INDEX) {
				// The tag is formatted as "C:<class tag>:<line>" from that frame; a stack too
				// short for the index raises IllegalStateException.
				return String.format("C:%s:%s", super.createStackElementTag(stackTrace[SC_CALL_STACK_INDEX]), stackTrace[SC_CALL_STACK_INDEX].getLineNumber());
			} else {
				throw new IllegalStateException("Synthetic stacktrace didn't have enough elements: are you using proguard?");
			}
		}
	}
	
	private static class ScTimberReleaseTree extends Timber.Tree {
		
		@Override
		protected void log(int priority, String tag, String message, Throwable t) {
			// Verbose, debug and info are dropped; only warn, error and assert reach Crashlytics.
			if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
				return;
			}
			
			FirebaseCrashlytics.getInstance().log(message);
			if (t != null) {
				// The throwable is also recorded as a non-fatal exception, alongside the logged
				// message.
				FirebaseCrashlytics.getInstance().recordException(t);
			}
		}
	}
}
