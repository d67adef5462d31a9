// Stand-in for FlutterBoost's container fragment (com.idlefish.flutterboost), which no registry serves. It is the
// stand-in FlutterFragment (an empty view) on the FlutterBoost engine, with the page url in its arguments.
package com.idlefish.flutterboost.containers;

import android.content.Context;
import android.os.Bundle;

import com.idlefish.flutterboost.FlutterBoost;

import io.flutter.embedding.android.FlutterFragment;

/**
 * Builds fragments by reflection, so a subclass needs an accessible no-argument constructor;
 * onAttach creates and caches the shared engine, if absent, before the superclass attaches, then
 * starts activity tracking.
 */
public class FlutterBoostFragment extends FlutterFragment {
    public static final String EXTRA_URL = "url";

    public static CachedEngineFragmentBuilder builder() {
        return new CachedEngineFragmentBuilder();
    }

    public static CachedEngineFragmentBuilder builder(Class<? extends FlutterBoostFragment> fragmentClass) {
        return new CachedEngineFragmentBuilder(fragmentClass);
    }

    @Override
    public void onAttach(Context context) {
        FlutterBoost.instance().getEngine();
        super.onAttach(context);
        FlutterBoost.instance().onContainerCreated(requireActivity());
    }

    public static class CachedEngineFragmentBuilder {
        private final Class<? extends FlutterBoostFragment> fragmentClass;
        private String url;

        public CachedEngineFragmentBuilder() {
            this(FlutterBoostFragment.class);
        }

        public CachedEngineFragmentBuilder(Class<? extends FlutterBoostFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public CachedEngineFragmentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public FlutterBoostFragment build() {
            FlutterBoostFragment fragment;
            try {
                fragment = fragmentClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create " + fragmentClass.getName(), e);
            }
            Bundle args = new Bundle();
            args.putString(ARG_CACHED_ENGINE_ID, FlutterBoost.ENGINE_ID);
            args.putString(EXTRA_URL, url);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
