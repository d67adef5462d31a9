package app.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.loader.FlutterLoader;

/** Lazily created singleton holding the engine core and an optional registry. */
public final class EngineHolder {

	private FlutterLoader engineCore;

	private io.flutter.embedding.engine.deferredcomponents.DeferredComponentManager registry;

	// Set whenever the instance is requested
	private static boolean warmedUp = false;

	private static EngineHolder instance;

	public static EngineHolder getInstance() {
		warmedUp = true;
		if (instance == null) {
			instance = new Builder().build();
		}
		return instance;
	}

	public @Nullable io.flutter.embedding.engine.deferredcomponents.DeferredComponentManager getRegistry() {
		return registry;
	}

	public @NonNull FlutterLoader getEngine() {
		return engineCore;
	}

	private EngineHolder(
			@NonNull FlutterLoader engine, io.flutter.embedding.engine.deferredcomponents.DeferredComponentManager registry) {
		this.engineCore = engine;
		this.registry = registry;
	}

	/** Builder to construct an {@code EngineHolder}. */
	public static final class Builder {
		private FlutterLoader engine;
		private io.flutter.embedding.engine.deferredcomponents.DeferredComponentManager registry;

		/** Creates the engine core if none has been set yet. */
		private void ensureEngine() {
			if (engine == null) {
				engine = new FlutterLoader();
			}
		}

		/** Builds the configured {@link EngineHolder}. */
		public EngineHolder build() {
			ensureEngine();
			return new EngineHolder(engine, registry);
		}
	}
}
