package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * One transition between two clips: its name (a GL transition or an effect) and its length in ms.
 */
public class TransitionFunction {
    public String transitionName;
    public int duration;

    /**
     * Reads the "transitions" array of a compositor source JSON, one entry per clip boundary.
     * Returns an empty list when the JSON has none or cannot be parsed.
     */
    public static List<TransitionFunction> parseList(String json) {
        List<TransitionFunction> list = new ArrayList<TransitionFunction>();
        try {
            JsonObject root = new JsonParser().parse(json).getAsJsonObject();
            JsonArray transitions = root.getAsJsonArray("transitions");
            if (transitions != null) {
                Gson gson = new Gson();
                for (JsonElement element : transitions) {
                    list.add(gson.fromJson(element, TransitionFunction.class));
                }
            }
        } catch (RuntimeException e) {
            Logger.error("TransitionFunction", "parseList: " + e);
        }
        return list;
    }
}
