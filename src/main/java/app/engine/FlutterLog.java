/*
 * Static logging calls that take a tag and a message; the two cause variants also take a
 * Throwable. The bodies are empty, so a call writes nothing and the arguments are ignored.
 */
package app.engine;

import androidx.annotation.NonNull;

/**
 * Logging facade; every method is a no-op.
 */
public class FlutterLog {

	public static void verbose(@NonNull String tag, @NonNull String message) {}

	public static void debug(@NonNull String tag, @NonNull String message) {}

	public static void info(@NonNull String tag, @NonNull String message) {}

	public static void warn(@NonNull String tag, @NonNull String message) {}

	public static void error(@NonNull String tag, @NonNull String message) {}

	public static void warnWithCause(@NonNull String tag, @NonNull String message, @NonNull
			Throwable cause) {}

	public static void errorWithCause(@NonNull String tag,
									  @NonNull String message,
									  @NonNull Throwable cause) {}
}
