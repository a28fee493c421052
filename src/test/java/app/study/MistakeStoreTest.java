package app.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MistakeStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void repeatedMistakeCountsAgainAndReopensAResolvedRecord() {
        MistakeStore.addMistake(context, new MistakeRecord("YUWEN", "hanzi", "山", "shān"));
        MistakeStore.resolveMistake(context, "YUWEN", "hanzi", "山");
        assertTrue(MistakeStore.getMistakes(context, "YUWEN", "hanzi").isEmpty());

        MistakeStore.addMistake(context, new MistakeRecord("YUWEN", "hanzi", "山", "shān"));
        List<MistakeRecord> open = MistakeStore.getMistakes(context, "YUWEN", "hanzi");
        assertEquals(1, open.size());
        assertEquals(2, open.get(0).wrongCount);
        assertFalse(open.get(0).resolved);
    }
}
