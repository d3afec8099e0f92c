/*
 * Builds a context whose resources and layout direction follow a chosen locale, by copying the
 * current configuration and creating a context from it.
 */
package ir.teldaren.obd.utils.component;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives an activity a base context in the given locale (attachBaseContext).
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale locale) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // This also changes the process-wide default locale, which Locale-based formatting then
        // uses.
        Locale.setDefault(locale);
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return new ContextWrapper(context.createConfigurationContext(config));
    }
}
