package ads.impl.base;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a one-key session shows and fixes: the texts of one scene of the scene rule file
 * (SceneRuleLoader, which keeps them in GuideStrings under its own field names) and the guides of
 * the permissions that scene requests, taken from the permission rule file (RuleJsonParser).
 */
public class OneKeyGuideInfo {

    /** The requested permissions that the permission rule file has a guide for, in rule-file order. */
    public List<GuideConfig> permissionList = new ArrayList<>();

    private final GuideStrings strings;
    private final ScanConfig scanConfig;

    public OneKeyGuideInfo(int sceneId, GuideStrings strings, GuideGroup group) {
        this.scanConfig = new ScanConfig(sceneId);
        this.strings = strings != null ? strings : new GuideStrings();
        int[] requested = this.strings.getColorIds();
        if (group == null || group.getGuides() == null || requested == null) {
            return;
        }
        for (GuideConfig guide : group.getGuides()) {
            for (int type : requested) {
                if (guide.getGuideType() == type && guide.isEnabled()) {
                    permissionList.add(guide);
                    break;
                }
            }
        }
    }

    /**
     * Reads both rule files: the copies in the permission directory when present, else the
     * bundled assets. The ROM id picks the scene's ROM-specific permission list.
     */
    public static OneKeyGuideInfo load(Context context, int sceneId) {
        int romId = RomInfoManager.getInstance(context).getRomId(false);
        GuideStrings strings = new SceneRuleLoader(sceneId, romId).loadRule();
        GuideGroup group = null;
        String fileName = RomInfo.PermissionFiles.PERMISSION_FILE_NAME;
        InputStream inputStream = null;
        try {
            String dir = PermissionUtils.getPermissionDir();
            File file = dir != null ? new File(dir, fileName) : null;
            inputStream = file != null && file.isFile() ? new FileInputStream(file) : context.getAssets().open(fileName);
            group = new RuleJsonParser().parse(StreamUtils.readToString(inputStream));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new OneKeyGuideInfo(sceneId, strings, group);
    }

    public ScanConfig getScanConfig() {
        return scanConfig;
    }

    // Scene texts, by the scene-file key each one comes from.
    /** scan_progress_text */
    public String getTitle() { return text(strings.getMiuiVersion()); }
    /** scan_progress_sub_text */
    public String getHintText() { return text(strings.getMiuiAppName()); }
    /** fix_progress_text */
    public String getSubtitle() { return text(strings.getVivoHint()); }
    /** fix_progress_sub_text */
    public String getFunctionName() { return text(strings.getHuaweiHint()); }
    /** problem_title */
    public String getDescription() { return text(strings.getOppoHint()); }
    /** problem_sub_title */
    public String getExtraText() { return text(strings.getSamsungHint()); }
    /** problem_title_manually */
    public String getButtonText() { return text(strings.getMeizuHint()); }
    /** problem_sub_title_manually */
    public String getAppName() { return text(strings.getLenovoHint()); }
    /** problem_item_title_manually */
    public String getTipText() { return text(strings.getOneplusHint()); }
    /** problem_button_text */
    public String getCancelText() { return text(strings.getSmartisanHint()); }
    /** problem_button_text_manually */
    public String getNoteText() { return text(strings.getCoolpadHint()); }
    /** success_title */
    public String getSettingText() { return text(strings.getZteHint()); }
    /** success_sub_title */
    public String getPackageHint() { return text(strings.getLetvHint()); }
    /** fail_title */
    public String getOkText() { return text(strings.getHtcHint()); }
    /** fail_sub_title */
    public String getBrandHint() { return text(strings.getLgHint()); }
    /** product_name: the name the guides ask to switch on */
    public String getDetailText() { return text(strings.getMotoHint()); }
    /** need_ui (1 when absent) */
    public int getWindowType() { return strings.getRomType(); }

    // Per-ROM-version texts, by id.
    /** success_auto_text */
    public String getOppoRom20PlusText(int romVer) { return text(strings.getPermissionTitles(), romVer); }
    /** fail_auto_text */
    public String getRom20PlusText(int romVer) { return text(strings.getPermissionMessages(), romVer); }
    /** success_manually_text */
    public String getOppoText(int romVer) { return text(strings.getSettingsLabels(), romVer); }
    /** fail_manually_text */
    public String getDefaultText(int romVer) { return text(strings.getActionLabels(), romVer); }
    /** manually_guide_text */
    public String getRomVersionText(int romVer) { return text(strings.getStepLabels(), romVer); }

    private static String text(String value) {
        return value != null ? value : "";
    }

    private static String text(Map<Integer, String> texts, int id) {
        return texts != null ? text(texts.get(id)) : "";
    }

    /** The scene a scan runs for. */
    public static class ScanConfig {
        private final int scene;

        public ScanConfig(int scene) {
            this.scene = scene;
        }

        public int getScene() {
            return scene;
        }
    }
}
