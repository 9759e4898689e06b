/*
 * Makes ResourceBundle lookups read a UTF-8 properties file from the app's raw resources instead
 * of the class path.
 */
package com.sellevo.giaterm.obd.res;

import com.sellevo.giaterm.G;
import com.sellevo.giaterm.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class RawResourceControl extends ResourceBundle.Control {

    /**
     * Base name, locale, format, loader and reload are all ignored, so every lookup gets the same
     * content.
     */
    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload) throws IOException {

        // Always loads the bundle from the raw "codes" resource.
        InputStream stream = G.activity.getResources().openRawResource(R.raw.codes);
        try {
            // The Reader constructor decodes the text as UTF-8 and loads it all here, so closing
            // the stream afterwards is fine.
            ResourceBundle bundle = new PropertyResourceBundle(new InputStreamReader(stream, "UTF-8"));
            return bundle;
        } finally {
            stream.close();
        }
    }
}
