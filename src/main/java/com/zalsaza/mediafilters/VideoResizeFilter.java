package com.zalsaza.mediafilters;

import ads.impl.base.BaseFilter;

/**
 * The resize filter type FilterCenter registers (24); its implementation is not part of this
 * tree, so samples pass through unchanged.
 */
public class VideoResizeFilter extends BaseFilter {
}
