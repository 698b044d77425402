package tv.athena.widget.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ads.impl.base.EmoticonResolver;
import ads.impl.base.YyEmotionFilter;
import lanvivan.AppTestRunner;
import tv.athena.widget.R;
import tv.athena.widget.emotion.emoji.EmojiEmotionAdapter;
import tv.athena.widget.emotion.emoji.EmojiEmotionManager;
import tv.athena.widget.emotion.yyemotion.YyEmotion;
import tv.athena.widget.emotion.yyemotion.YyEmotionAdapter;
import tv.athena.widget.emotion.yyemotion.YyEmotionManager;

@RunWith(AppTestRunner.class)
public class EmotionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String spans(SpannableString text) {
        StringBuilder sb = new StringBuilder();
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            sb.append(span.getSource()).append('@').append(text.getSpanStart(span)).append('-')
                    .append(text.getSpanEnd(span)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void emoticonCodesBecomeImageSpansTrimmingUnknownTails() {
        // "/{wxy" is unknown: one character shorter, "/{wx" is found; "/{zz" stays text.
        String text = "hi /{kun and /{wxy or /{zz";
        SpannableString filtered = new SpannableString(text);
        new YyEmotionFilter().parseSpannable(context, filtered, 20);
        assertEquals("/{kun@3-8 /{wx@13-17", spans(filtered));
        assertEquals(26, filtered.getSpans(0, 8, ImageSpan.class)[0].getDrawable().getBounds().width());

        TextView view = new TextView(context);
        SpannableString resolved = new SpannableString(text);
        new EmoticonResolver().resolve(view, resolved);
        assertEquals("/{kun@3-8 /{wx@13-17", spans(resolved));
    }

    @Test
    public void panelsPageTheirGridsEndingEachPageWithTheDeleteKey() {
        List<List<YyEmotion>> pages = YyEmotionManager.INSTANCE.gridViewData(7, 3);
        assertEquals(3, pages.size());
        List<YyEmotion> last = pages.get(2);
        assertEquals(21, last.size());
        assertEquals("/{zs", last.get(17).getCode());
        assertEquals(EmojiEmotionManager.INSTANCE.getBLANK_EMOTION(), last.get(18).getName());

        YyEmotionAdapter adapter = new YyEmotionAdapter(context, last);
        FrameLayout parent = new FrameLayout(context);
        ImageView face = (ImageView) adapter.getView(17, null, parent);
        assertEquals(R.drawable.emotion_yy_fzs, shadowOf(face.getDrawable()).getCreatedFromResId());
        ImageView delete = (ImageView) adapter.getView(20, null, parent);
        assertEquals(R.drawable.emotion_del, shadowOf(delete.getDrawable()).getCreatedFromResId());
        assertNull(((ImageView) adapter.getView(18, delete, parent)).getDrawable());

        String[] emoji = EmojiEmotionManager.INSTANCE.getEmojiEmotionArray();
        EmojiEmotionAdapter emojiAdapter = new EmojiEmotionAdapter(context, emoji);
        assertEquals("😃", ((TextView) emojiAdapter.getView(0, null, parent)).getText().toString());
        TextView del = (TextView) emojiAdapter.getView(20, null, parent);
        assertEquals("", del.getText().toString());
        assertEquals(R.drawable.emotion_del, shadowOf(del.getBackground()).getCreatedFromResId());
    }
}
