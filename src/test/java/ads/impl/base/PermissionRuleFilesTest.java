package ads.impl.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.yy.permission.sdk.PermissionSdkState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import lanvivan.AppContext;
import lanvivan.AppTestRunner;

/** The permission SDK's rule files: permission rules, scene rules and ROM rules, as public calls. */
@RunWith(AppTestRunner.class)
public class PermissionRuleFilesTest {

    @Before
    public void setUp() {
        PermissionSdkState.reset();
    }

    private static void writeRuleFile(String name, String json) throws Exception {
        Files.write(new File(PermissionUtils.getPermissionDir(), name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void permissionRulesParseIntoGuidesWithIntentsStepsAndVariables() {
        String json = "{\"version\":7,\"permission\":[{\"title\":\"Overlay\",\"type\":1,\"priority\":2,\"checkable\":0,"
                + "\"guide_animation_type\":2003,\"guide_permission\":\"Display over apps\",\"guide_text\":[\"<b>one</b>\",\"two\"],"
                + "\"intent\":{\"action\":\"android.settings.action.MANAGE_OVERLAY_PERMISSION\",\"new_data\":\"package:$package_name$\","
                + "\"new_extra\":\"from=guide\"},"
                + "\"action\":[{\"id\":3,\"describe\":\"switch\",\"need_wait_time\":500,\"need_wait_window\":true,"
                + "\"locate_node\":{\"find_texts\":[\"$package_name$\",\"Allow\"]},"
                + "\"check_node\":{\"class_name\":\"android.widget.Switch\",\"correct_status\":\"yes\",\"correct_text\":\"On\",\"parent_deep\":1,\"child_index\":2},"
                + "\"identify_node\":{\"allow_skip\":true,\"find_texts\":[\"x\"]},\"scroll_node\":{\"class_name\":\"L\"},"
                + "\"operation_node\":{\"behavior\":\"click\"}}]}]}";
        GuideGroup group = new RuleJsonParser().parse(json);

        assertEquals(7, group.getGroupId());
        GuideConfig guide = group.getGuides().get(0);
        assertEquals("Overlay", guide.getTitle());
        assertEquals(1, guide.getGuideType());
        assertEquals(2, guide.getLevel());
        assertFalse(guide.isEnabled());
        assertEquals(2003, guide.getForcedType());
        assertEquals("Display over apps", guide.getMessage());
        assertEquals(Arrays.asList("<b>one</b>", "two"), guide.getHtmlTips());
        String pkg = AppContext.getContext().getPackageName();
        Intent intent = guide.getIntentSpec().buildIntent();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", intent.getAction());
        assertEquals("package:" + pkg, intent.getDataString());
        assertEquals("guide", intent.getStringExtra("from"));

        GuideStep step = guide.getSteps().get(0);
        assertEquals(3, step.getStepIndex());
        assertEquals("switch", step.getTitle());
        assertEquals(500, step.getKind());
        assertTrue(step.isEnabled());
        assertEquals(Arrays.asList(pkg, "Allow"), step.getTips().getLines());
        GuideOption check = step.getOption();
        assertEquals("android.widget.Switch", check.getLabel());
        assertTrue(check.isVisible());
        assertEquals("On", check.getHint());
        assertEquals(1, check.getPriority());
        assertEquals(2, check.getMaxShow());
        assertNotNull(step.getInfo());
        assertNotNull(step.getExtra());
        assertNotNull(step.getSpec());
    }

    @Test
    public void malformedPermissionRulesGiveNullAndTheBundledFileParses() throws Exception {
        RuleJsonParser parser = new RuleJsonParser();
        assertNull(parser.parse("{\"permission\":[{\"type\":\"one\"}]}"));
        assertNull(parser.parse("not json"));

        String bundled = StreamUtils.readToString(AppContext.getContext().getAssets().open("cm_cn_permission.json"));
        List<GuideConfig> guides = parser.parse(bundled).getGuides();
        assertEquals(3, guides.size());
        assertEquals(10, guides.get(1).getGuideType());
    }

    @Test
    public void sceneRulesComeFromTheBundledFileOrADownloadedCopyWithRomSpecificPermissions() throws Exception {
        GuideStrings bundled = new SceneRuleLoader(0, RomInfoManager.DEFAULT_ROM_ID).loadRule();
        assertEquals(1, bundled.getVersionCode());
        assertEquals("Checking permissions", bundled.getMiuiVersion());
        assertEquals("LanviVan", bundled.getMotoHint());
        assertTrue(Arrays.equals(new int[]{1, 10}, bundled.getColorIds()));

        writeRuleFile("cm_cn_scenes.json", "{\"version\":3,\"scene_items\":[{\"scene_id\":5,\"product_name\":\"P\","
                + "\"request_permissions\":{\"default_permissions\":[1],\"4\":[12]},"
                + "\"rom_items\":[{\"rom_ids\":[4],\"default_permissions\":[10,12]}],"
                + "\"success_auto_text\":[{\"id\":2,\"text\":\"ok\"}]}]}");
        GuideStrings miui = new SceneRuleLoader(5, 4).loadRule();
        assertEquals(3, miui.getVersionCode());
        assertTrue(Arrays.equals(new int[]{10, 12}, miui.getColorIds()));
        assertEquals("ok", miui.getPermissionTitles().get(2));
        assertEquals(1, miui.getRomType());
        assertTrue(Arrays.equals(new int[]{1}, new SceneRuleLoader(5, 9).loadRule().getColorIds()));
        assertNull(new SceneRuleLoader(6, 4).loadRule().getColorIds());
    }

    @Test
    public void romIdIsMatchedFromTheRomRulesElseDefault() throws Exception {
        assertEquals(RomInfoManager.DEFAULT_ROM_ID, RomInfoManager.getInstance(AppContext.getContext()).getRomId(false));

        PermissionSdkState.reset();
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V6");
        assertEquals(RomDetector.ROM_MIUI_V6, RomInfoManager.getInstance(AppContext.getContext()).getRomId(false));
        assertTrue(RomDetector.isMiuiRom());

        // A downloaded rule file in the permission directory replaces the bundled one.
        PermissionSdkState.reset();
        ShadowBuild.setManufacturer("Acme");
        writeRuleFile("rom_info_data.json", "{\"version\":2,\"rom_items\":[{\"rom_id\":40,\"rom_name\":\"old\","
                + "\"feature_items\":[{\"key\":\"SDK_INT\",\"value\":\"20\",\"condition\":\"less\"}]},"
                + "{\"rom_id\":41,\"rom_name\":\"acme\",\"feature_items\":[{\"key\":\"MANUFACTURER\",\"value\":\"acme\",\"condition\":\"equal\"},"
                + "{\"key\":\"SDK_INT\",\"value\":\"21\",\"condition\":\"ge\"}]}]}");
        assertEquals(41, RomInfoManager.getInstance(AppContext.getContext()).getRomId(false));
        assertFalse(RomDetector.isMiuiRom());
    }
}
