package com.yy.permission.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Tip lines set by the caller (GuideLauncher).
 */
public class GuideTextModel implements GuideTextProvider {

    private List<CharSequence> texts = new ArrayList<>();

    public void setTexts(List<CharSequence> texts) {
        this.texts = texts != null ? texts : new ArrayList<CharSequence>();
    }

    @Override
    public List<CharSequence> getTips() {
        return texts;
    }
}
