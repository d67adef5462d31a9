// Stand-in for the Flutter embedding (io.flutter), which no registry serves. No Flutter UI is rendered: the fragment
// shows an empty view, attaches its cached engine (if one is cached under its id) to the host activity so the
// engine's plugins see it, and has no Dart pages to pop, so Back closes the host.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterFragment extends Fragment {
    protected static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";

    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder(engineId);
    }

    /** The engine cached under this fragment's id, or null. */
    protected FlutterEngine getEngine() {
        Bundle args = getArguments();
        return args == null ? null : FlutterEngineCache.getInstance().get(args.getString(ARG_CACHED_ENGINE_ID));
    }

    public RenderMode getRenderMode() {
        return RenderMode.surface;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FlutterEngine engine = getEngine();
        if (engine != null) engine.attachToActivity(requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onDetach() {
        FlutterEngine engine = getEngine();
        if (engine != null && engine.getActivity() == getActivity()) engine.detachFromActivity();
        super.onDetach();
    }

    public void onBackPressed() {
        if (getActivity() != null) getActivity().finish();
    }

    public void onTrimMemory(int level) {
    }

    public void onUserLeaveHint() {
    }

    public static class CachedEngineFragmentBuilder {
        private final String engineId;

        public CachedEngineFragmentBuilder(String engineId) {
            this.engineId = engineId;
        }

        public FlutterFragment build() {
            FlutterFragment fragment = new FlutterFragment();
            Bundle args = new Bundle();
            args.putString(ARG_CACHED_ENGINE_ID, engineId);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
