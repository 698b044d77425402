/*
 * Describes one guide step: plain fields plus five nested objects (tips, info, option, extra and
 * spec). Each nested object is cloned when set, when read and in clone(), so a step does not hand
 * out or take in a shared instance. Null setter arguments are ignored. Copies go only as deep as
 * each nested class's own clone().
 */
package ads.impl.base;

/**
 * 引导步骤信息。
 */
public class GuideStep implements Cloneable {

    private String title;
    private boolean enabled;
    private int kind;
    private GuideTips tips;
    private GuideInfo info;
    private GuideOption option;
    private GuideExtra extra;
    private GuideSpec spec;
    private boolean visible;
    /**
     * Stored as given; nothing here checks its range or whether it is unique.
     */
    private int stepIndex;

    /** 步骤标题 */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** 是否启用 */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** 步骤类别 */
    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    /** 提示内容 */
    public GuideTips getTips() {
        if (tips == null) {
            return null;
        }
        // Changes to the returned tips do not reach this step. GuideTips.clone is shallow, though,
        // so its lines list is still shared.
        return (GuideTips) tips.clone();
    }

    public void setTips(GuideTips tips) {
        // A null argument leaves the current tips in place; the same holds for every nested setter
        // below.
        if (tips != null) {
            this.tips = (GuideTips) tips.clone();
        }
    }

    /** 规格参数 */
    public GuideSpec getSpec() {
        if (spec == null) {
            return null;
        }
        return (GuideSpec) spec.clone();
    }

    public void setSpec(GuideSpec spec) {
        if (spec != null) {
            this.spec = (GuideSpec) spec.clone();
        }
    }

    /** 选项 */
    public GuideOption getOption() {
        if (option == null) {
            return null;
        }
        return (GuideOption) option.clone();
    }

    public void setOption(GuideOption option) {
        if (option != null) {
            this.option = (GuideOption) option.clone();
        }
    }

    /** 扩展信息 */
    public GuideExtra getExtra() {
        if (extra == null) {
            return null;
        }
        return (GuideExtra) extra.clone();
    }

    public void setExtra(GuideExtra extra) {
        if (extra != null) {
            this.extra = (GuideExtra) extra.clone();
        }
    }

    /** 展示信息 */
    public GuideInfo getInfo() {
        if (info == null) {
            return null;
        }
        return (GuideInfo) info.clone();
    }

    public void setInfo(GuideInfo info) {
        if (info != null) {
            this.info = (GuideInfo) info.clone();
        }
    }

    /** 是否可见 */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** 步骤序号 */
    public int getStepIndex() {
        return stepIndex;
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    @Override
    public Object clone() {
        GuideStep o = null;
        try {
            // super.clone() copies the references. Each nested object is then replaced through its
            // setter, which clones it again, so original and copy hold separate nested objects.
            o = (GuideStep)super.clone();
            if (option != null) {
                o.setOption((GuideOption) option.clone());
            }
            if (info != null) {
                o.setInfo((GuideInfo) info.clone());
            }
            if (tips != null) {
                o.setTips((GuideTips) tips.clone());
            }
            if (extra != null) {
                o.setExtra((GuideExtra) extra.clone());
            }
            if (spec != null) {
                o.setSpec((GuideSpec) spec.clone());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // If cloning fails, the step itself is returned instead of a copy.
            return this;
        }
        return o;
    }
}
