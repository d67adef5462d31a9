package app.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.g.c_2;

/** Lazily created singleton holding the engine core and an optional registry. */
public final class EngineHolder {

	private c_2 engineCore;

	private io.flutter.embedding.engine.f.a registry;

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

	public @Nullable io.flutter.embedding.engine.f.a getRegistry() {
		return registry;
	}

	public @NonNull c_2 getEngine() {
		return engineCore;
	}

	private EngineHolder(
			@NonNull c_2 engine, io.flutter.embedding.engine.f.a registry) {
		this.engineCore = engine;
		this.registry = registry;
	}

	/** Builder to construct an {@code EngineHolder}. */
	public static final class Builder {
		private c_2 engine;
		private io.flutter.embedding.engine.f.a registry;

		/** Creates the engine core if none has been set yet. */
		private void ensureEngine() {
			if (engine == null) {
				engine = new c_2();
			}
		}

		/** Builds the configured {@link EngineHolder}. */
		public EngineHolder build() {
			ensureEngine();
			return new EngineHolder(engine, registry);
		}
	}
}
