// Stand-in for the Flutter embedding (io.flutter), which no registry serves: the "flutter/localization" channel.
// It sends the user's locales to Dart and answers Dart's string-resource look-ups through the handler.
package io.flutter.embedding.engine.systemchannels;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class LocalizationChannel {
    private final MethodChannel channel;
    private LocalizationMessageHandler handler;

    public LocalizationChannel(BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, "flutter/localization");
        channel.setMethodCallHandler((call, result) -> {
            if (handler != null && "Localization.getStringResource".equals(call.method)) {
                result.success(handler.getStringResource(call.argument("key"), call.argument("locale")));
            } else {
                result.notImplemented();
            }
        });
    }

    public void setLocalizationMessageHandler(LocalizationMessageHandler handler) {
        this.handler = handler;
    }

    /** Sends each locale as language, country, script and variant, as Dart's setLocale reads them. */
    public void sendLocales(List<Locale> locales) {
        List<String> data = new ArrayList<>();
        for (Locale locale : locales) {
            data.add(locale.getLanguage());
            data.add(locale.getCountry());
            data.add(locale.getScript());
            data.add(locale.getVariant());
        }
        channel.invokeMethod("setLocale", data);
    }

    public interface LocalizationMessageHandler {
        String getStringResource(String key, String locale);
    }
}
