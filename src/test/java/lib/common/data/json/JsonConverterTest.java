package lib.common.data.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvifen.bingo.entity.StartRecordBean;
import com.lanvifen.bingo.entity.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JsonConverterTest {

    @Test
    public void readsAndWritesTheAppsEntities() {
        UserBean user = JsonConverter.fromJson("{\"uid\":\"7\",\"token\":\"t1\",\"grade\":3}", UserBean.class);
        assertEquals("7", user.getUid());
        assertEquals("t1", user.getToken());
        assertEquals(3, user.getGrade());
        assertEquals(user, JsonConverter.fromJson(JsonConverter.toJson(user), UserBean.class));
    }

    @Test
    public void malformedJsonGivesNullAndStringClassGivesTheText() {
        assertNull(JsonConverter.fromJson("{\"uid\":", UserBean.class));
        assertNull(JsonConverter.fromJson((String) null, UserBean.class));
        assertEquals("{\"a\":1}", JsonConverter.fromJson("{\"a\":1}", String.class));
    }

    @Test
    public void collectionMismatchesAreSkippedAndTheRestIsRead() {
        // An object where a list belongs is skipped whole, so the fields after it still parse.
        StartRecordBean bean = JsonConverter.fromJson(
                "{\"data\":{\"text\":{\"a\":[1,2]},\"scoreType\":\"en.sent.score\"},\"errorCb\":\"err\"}",
                StartRecordBean.class);
        assertNull(bean.getData().getText());
        assertEquals("en.sent.score", bean.getData().getScoreType());
        assertEquals("err", bean.getErrorCb());

        // A number is consumed; a string that holds an array is parsed again.
        bean = JsonConverter.fromJson("{\"data\":{\"text\":5,\"name\":\"n\"}}", StartRecordBean.class);
        assertNull(bean.getData().getText());
        assertEquals("n", bean.getData().getName());
        bean = JsonConverter.fromJson("{\"data\":{\"text\":\"[\\\"hello\\\",\\\"world\\\"]\"}}", StartRecordBean.class);
        assertEquals(Arrays.asList("hello", "world"), bean.getData().getText());

        bean = JsonConverter.fromJson("{\"data\":{\"text\":[\"a\",\"b\"]}}", StartRecordBean.class);
        assertTrue(bean.getData().getText().containsAll(Arrays.asList("a", "b")));
    }
}
