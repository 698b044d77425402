package tv.athena.util.taskexecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import lanvivan.AppTestRunner;

@RunWith(AppTestRunner.class)
public class CoroutinesTaskTest {

    @Test
    public void heavyBlockRunsOffTheMainThreadAndACancelledJobDeliversNothing() throws Exception {
        Thread main = Thread.currentThread();
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicReference<String> delivered = new AtomicReference<>();
        CoroutinesTaskKt.heavy(scope -> {
            worker.set(Thread.currentThread());
            return "done";
        }).runOnUi(result -> {
            delivered.set(result);
            return Unit.INSTANCE;
        });
        for (int i = 0; i < 200 && delivered.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("done", delivered.get());
        assertNotSame(main, worker.get());

        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicReference<String> late = new AtomicReference<>();
        CoroutinesJob job = CoroutinesTaskKt.heavy(scope -> {
            started.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            return "late";
        }).runOnUi(result -> {
            late.set(result);
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idle();
        started.await(5, TimeUnit.SECONDS);
        job.cancel("not needed");
        release.countDown();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(late.get());
    }
}
