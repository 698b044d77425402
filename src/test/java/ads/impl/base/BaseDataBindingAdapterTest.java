package ads.impl.base;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import lanvivan.AppTestRunner;

@RunWith(AppTestRunner.class)
public class BaseDataBindingAdapterTest {

    @Test
    public void changesOfTheItemsNotifyTheAttachedListUnlessTurnedOff() {
        BaseDataBindingAdapter<String> adapter = new BaseDataBindingAdapter<String>() {
            @Override
            public int getLayoutRes(String item, int position) {
                return item.length();
            }
        };
        List<String> seen = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                seen.add("inserted " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                seen.add("removed " + positionStart + "+" + itemCount);
            }
        });
        new RecyclerView(RuntimeEnvironment.getApplication()).setAdapter(adapter);

        adapter.getItems().add("ab");
        adapter.getItems().add("abc");
        adapter.getItems().remove(0);
        adapter.setAutoNotifyDataSetChanged(false);
        adapter.getItems().add("x");

        assertEquals(List.of("inserted 0+1", "inserted 1+1", "removed 0+1"), seen);
        assertEquals(2, adapter.getItemCount());
        assertEquals(3, adapter.getItemViewType(0));
    }
}
