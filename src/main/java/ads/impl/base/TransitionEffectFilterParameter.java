/*
 * Adds transition and effect function strings to an EffectFilterParameterBase, routing two flag
 * bits in entry keys to them and parsing function JSON into TransitionFunction objects. marshall
 * and unmarshall store both strings under fixed keys after the base fields.
 */
package ads.impl.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransitionEffectFilterParameter extends EffectFilterParameterBase {
    public String transitionFuncsJson;
    public List<TransitionFunction> transitions;
    public String effectFuncsJson;

    public TransitionEffectFilterParameter() {
        super();
        transitions = new ArrayList<TransitionFunction>();
        // Starting from empty strings means marshall writes both keys as "" instead of dropping
        // them.
        this.transitionFuncsJson = new String();
        this.effectFuncsJson = new String();
    }

    @Override
    public void applyEntry(Map.Entry<Integer, Object> entry) {
        // Bit 0x200 is tested first, so key 0x300 sets transitionFuncsJson only; keys carrying
        // either bit never reach super.applyEntry.
        if ((entry.getKey() & 0x200) == 0x200) {
            this.transitionFuncsJson = (String) entry.getValue();
        } else if ((entry.getKey() & 0x100) == 0x100) {
            this.effectFuncsJson = (String) entry.getValue();
        } else {
            super.applyEntry(entry);
        }
    }

    @Override
    protected void parseFunctions(String jsonStringFuncs) {
        super.parseFunctions(jsonStringFuncs);
        // The base class parses the same string first, then transitions is replaced by a fresh
        // list from TransitionFunction.parseList.
        this.transitions = TransitionFunction.parseList(jsonStringFuncs);
    }

    @Override
    public void assign(FilterInfo other) {
        super.assign(other);
        TransitionEffectFilterParameter info = (TransitionEffectFilterParameter) other;
        this.transitionFuncsJson = info.transitionFuncsJson;
        this.transitions = info.transitions;
        this.effectFuncsJson = info.effectFuncsJson;
    }

    @Override
    public void marshall(JSONObject parent) {
        super.marshall(parent);

        try {
            parent.put("key_TransitionFuncsJson", this.transitionFuncsJson);
            parent.put("key_OFEffectFuncsJson", this.effectFuncsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unmarshall(JSONObject obj) throws JSONException {
        super.unmarshall(obj);

        // optString returns "" for an absent key, matching the constructor defaults.
        this.transitionFuncsJson = obj.optString("key_TransitionFuncsJson");
        this.effectFuncsJson = obj.optString("key_OFEffectFuncsJson");
    }

}
