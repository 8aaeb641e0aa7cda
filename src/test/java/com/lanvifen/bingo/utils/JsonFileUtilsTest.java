/*
 * Round-trips a UserBean through JsonFileUtils: it is written to a JSON file and read back both as
 * an entity and as raw text, and a missing file reads as null.
 */
package com.lanvifen.bingo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvifen.bingo.entity.UserBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JsonFileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesAndReadsJsonFilesAsEntitiesOrText() throws Exception {
        // The q directory does not exist in the temporary folder beforehand.
        String path = new File(folder.getRoot(), "q/ques.json").getPath();
        assertTrue(JsonFileUtils.writeFile(path, new UserBean("9", "", "", "tk", "", 0, 0, "", "", 0, 0, "", 0, "", 0)));

        assertEquals("tk", JsonFileUtils.readFile(path, UserBean.class).getToken());
        String text = JsonFileUtils.readFile(path, String.class);
        assertTrue(text, text.startsWith("{") && text.contains("\"uid\":\"9\""));
        // A missing file gives null rather than an exception.
        assertNull(JsonFileUtils.readFile(new File(folder.getRoot(), "missing.json").getPath(), String.class));
    }
}
