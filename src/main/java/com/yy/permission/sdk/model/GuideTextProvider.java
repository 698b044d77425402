package com.yy.permission.sdk.model;

import java.util.List;

/**
 * The tip lines the step guide (SuperPermissionGuide) shows.
 */
public interface GuideTextProvider {
    List<CharSequence> getTips();
}
