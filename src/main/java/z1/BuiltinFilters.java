package z1;

import ads.impl.base.BaseFilter;
import ads.impl.base.FilterInfo;

/*
 * Filter types FilterCenter registers whose implementations are not part of this tree: the
 * filters pass samples through unchanged and their parameter sets carry the common fields only.
 */

class BeautyFaceFilter extends BaseFilter {}
class QxPenFilter extends BaseFilter {}
class QxPenFilterParameter extends FilterInfo {}
class ColorTableFilter extends BaseFilter {}
class EffectFilter extends BaseFilter {}
class ColorTableRatioFilter extends BaseFilter {}
class MergeFilter extends BaseFilter {}
class MergeFilterParameter extends FilterInfo {}
class FacePointMaskFilter extends BaseFilter {}
class FacePointMaskFilterParameter extends FilterInfo {}
class GpuBeautyFilter extends BaseFilter {}
class GpuBeautyFilterParameter extends FilterInfo {}
class GroupFilter extends BaseFilter {}
class GroupFilterParameter extends FilterInfo {}
class FaceDetailMaskFilter extends BaseFilter {}
class FaceDetailMaskFilterParameter extends FilterInfo {}
class FaceDetailHeadMaskFilter extends BaseFilter {}
class FaceDetailHeadMaskFilterParameter extends FilterInfo {}
class EyeDetailMaskFilter extends BaseFilter {}
class EyeDetailMaskFilterParameter extends FilterInfo {}
class BeautyOneLevelFilter extends BaseFilter {}
class VideoResizeFilterParameter extends FilterInfo {}
