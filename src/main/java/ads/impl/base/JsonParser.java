package ads.impl.base;

import com.google.gson.Gson;

/**
 * JSON for the answers given to web pages.
 */
public final class JsonParser {

    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
