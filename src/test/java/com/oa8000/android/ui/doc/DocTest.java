/*
 * Exercises the document centre: folder browsing, filtering by typed text, archives and nested
 * archives, other users' shared folders, and files chosen for an approval opinion or opened as
 * attachments. Downloads are checked by their bytes. opened pulls the file path from the VIEW
 * intent reported in run's output and reads the file. seeded reads the stub server's source file,
 * or a literal is used for archive entries. Most tests begin with centre, which logs in as "zhang"
 * and opens tile 3 of main_grid. A "wait 2" follows each step that loads a list.
 */
package com.oa8000.android.ui.doc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oa8000.android.AppTestBase;
import com.oa8000.android.ui.common.FileOperation;

import oaserver.TraceModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The document jobs, from Main's document tile and the attachment lists. */
@RunWith(RobolectricTestRunner.class)
public class DocTest extends AppTestBase {

    private String centre() {
        login("zhang", "1234", false);
        return run("item main_grid 3", "wait 2", "show");
    }

    /** The bytes of the file that a download opened. */
    private static byte[] opened(String out) throws Exception {
        Matcher m = Pattern.compile("started: android.intent.action.VIEW file://(\\S+)").matcher(out);
        assertTrue(out, m.find());
        // The path is URL-encoded, so names with Chinese characters must be decoded before the
        // file can be found.
        return Files.readAllBytes(new File(URLDecoder.decode(m.group(1), "UTF-8")).toPath());
    }

    private static byte[] seeded(String path) throws Exception {
        // The path is relative to the working directory of the test run.
        return Files.readAllBytes(new File("stubs/server/docs/" + path).toPath());
    }

    @Test
    public void foldersGoDownAndUpFilterAndAFileDownloads() throws Exception {
        assertShows(centre(), "screen: DocCenter", "list_info_category[0] \"公司文档\"", "list_info_category[2] \"个人文档\"");
        // In a category, folders are listed before files, and each file shows its size, as in
        // "(71.0B)".
        assertShows(run("item list_info_category 0", "wait 2", "show"), "lv_dcc[0] \"制度\"", "lv_dcc[1] \"公司简介.txt(71.0B)\"");
        // Inside a folder, row 0 is "..."; choosing it in the next step goes back up to the
        // category.
        assertShows(run("item lv_dcc 0", "wait 2", "show"), "lv_dcc[0] \"...\"", "lv_dcc[2] \"考勤制度.txt");
        assertShows(run("item lv_dcc 0", "wait 2", "show"), "lv_dcc[0] \"制度\"");
        String filtered = run("type searchInput 公司", "show");
        assertShows(filtered, "lv_dcc[0] \"公司简介.txt");
        // The filter matches names, so the folder 制度 drops out and only the matching file remains
        // at row 0.
        assertFalse(filtered.contains("制度"));
        // Choosing the file and then item 0 of its dialog downloads and opens it. The bytes must
        // equal the seeded file.
        assertArrayEquals(seeded("company/公司简介.txt"), opened(run("item lv_dcc 0", "item select_dialog_listview 0")));
    }

    @Test
    public void anArchiveOpensWithItsFoldersANestedArchiveAndItsEntries() throws Exception {
        centre();
        run("item list_info_category 0", "wait 2");
        // Row 2 of the company category is an archive. It opens on DocRarZipCategory, listing a
        // file, a folder and a nested zip as if they were a folder.
        assertShows(run("item lv_dcc 2", "wait 2", "show"), "screen: DocRarZipCategory", "lv_dcc[0] \"说明.txt(34.0B)\"",
                "lv_dcc[1] \"图纸\"", "lv_dcc[2] \"附件.zip(152.0B)\"");
        assertShows(run("item lv_dcc 1", "wait 2", "show"), "lv_dcc[0] \"...\"", "lv_dcc[1] \"平面图.txt");
        // The entry lives inside the archive, so it is compared with literal UTF-8 text rather
        // than a seeded file.
        assertArrayEquals("一层平面图。\n".getBytes("UTF-8"), opened(run("item lv_dcc 1", "item select_dialog_listview 0")));
        // "..." at row 0 leads from the archive's folder back to its root before the nested zip at
        // row 2 is opened.
        run("wait 2", "item lv_dcc 0", "wait 2");
        assertShows(run("item lv_dcc 2", "wait 2", "show"), "lv_dcc[0] \"清单.txt(34.0B)\"");
        assertArrayEquals("桌椅二十套，电脑十台。\n".getBytes("UTF-8"), opened(run("item lv_dcc 0", "item select_dialog_listview 0")));
        // Back in the outer archive its folders still lead up.
        assertShows(run("back", "wait 2", "item lv_dcc 1", "wait 2", "show"), "lv_dcc[0] \"...\"", "lv_dcc[1] \"平面图.txt");
    }

    @Test
    public void sharedFoldersOfAnotherUserOpenAndTheFilteredFileIsTheOneDownloaded() throws Exception {
        centre();
        assertShows(run("item list_info_category 2", "wait 2", "show"), "lv_dcc[0] \"我的笔记.txt");
        // In the personal category, footer_right2 lists the users who share folders; the list
        // holds the one account shown.
        assertShows(run("click footer_right2", "wait 2", "show"), "screen: DocShareUser", "list_share_use[0] \"李四\"");
        assertShows(run("item list_share_use 0", "wait 2", "show"), "screen: DocShareDocAct", "lv_dcc[0] \"共享资料\"");
        // The filter also narrows the shared folders before one is entered. Inside, rows 1 and 2
        // are its files.
        assertShows(run("type searchInput 共享", "item lv_dcc 0", "wait 2", "show"), "lv_dcc[1] \"项目计划.txt", "lv_dcc[2] \"预算.txt");
        assertShows(run("type searchInput 预算", "show"), "lv_dcc[0] \"预算.txt(25.0B)\"");
        // Once filtered to one file, row 0 must download that file and not the unfiltered list's
        // row 0.
        assertArrayEquals(seeded("personal/u2/共享资料/预算.txt"), opened(run("item lv_dcc 0", "item select_dialog_listview 0")));
    }

    @Test
    public void aSharedFolderThatFailsToLoadLeavesNoStaleRows() throws Exception {
        centre();
        run("item list_info_category 2", "wait 2", "click footer_right2", "wait 2", "item list_share_use 0", "wait 2", "item lv_dcc 0", "wait 2");
        server.stop();
        // Entering a shared folder after the server stopped gives the connection-failure toast.
        // The list must then show no rows at all, not the previous folder's.
        String failed = run("item lv_dcc 0", "wait 2", "show");
        assertShows(failed, "toast \"连接服务器失败\"");
        assertFalse(failed, failed.contains("lv_dcc[0]"));
    }

    @Test
    public void filesChosenInTheCentreGoOutWithTheOpinion() throws Exception {
        login("zhang", "1234", false);
        // Tile 2 opens the approvals. Row 1, the footer menu, file_center_upload and dialog item 0
        // lead into the document centre to choose a file for the opinion.
        run("item main_grid 2", "wait 2", "item trace_show_list 1", "wait 2", "click footer_right2", "wait 2", "click file_center_upload",
                "wait 2", "item lv_dialog 0", "wait 2");
        // Confirming with nothing chosen stays on DocCategory and asks for a file.
        assertShows(run("click footer_right2", "show"), "screen: DocCategory", "toast \"请选择文件\"");
        String back = run("item lv_dcc 1", "wait 2", "click footer_right2", "wait 2", "show");
        // The chosen file comes back as the first attachment of the TraceWait screen.
        assertShows(back, "screen: TraceWait", "attachmaent_list[0] \"公司简介.txt | (71.0B)");
        run("type trace_wait_trace_mind 见附件", "click footer_right1", "click button1", "wait 2");
        TraceModule.Inst inst = server.store.module(TraceModule.class).instances.get("t1");
        // Instance t1's step 1 holds the new opinion. Its first entry's files array gives the id
        // under which the server stored the uploaded bytes.
        String fileId = inst.steps.get(1).entries.get(0).getJSONArray("files").getJSONObject(0).getString("fileId");
        assertArrayEquals(seeded("company/公司简介.txt"), server.store.files.get(fileId).bytes);
    }

    @Test
    public void anAttachedArchiveOpensAndAVoiceAttachmentPlays() throws Exception {
        login("zhang", "1234", false);
        run("item main_grid 9", "wait 2", "item trace_show_list 1", "wait 2");
        // Tile 9, row 1: attachment 0 is an archive, and its dialog offers 查看 at item 1, which
        // browses it.
        assertShows(run("item attachmaent_list 0", "show"), "lv_dialog[1] \"查看\"");
        assertShows(run("item lv_dialog 1", "wait 2", "show"), "screen: DocRarZipCategory", "lv_dcc[1] \"图纸\"");
        run("back", "wait 2", "item attachmaent_list 1");
        // Tapping attachment 1 starts playback on FileOperation's static mediaPlayer, which the
        // test reads directly.
        assertTrue(FileOperation.mediaPlayer.isPlaying());
        assertEquals(200, FileOperation.mediaPlayer.getDuration());
        // Item 0 of the same dialog downloads the archive instead. Read as a zip, its first entry
        // must be the file listed first when browsing.
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(opened(run("item attachmaent_list 0", "item lv_dialog 0"))))) {
            ZipEntry first = zip.getNextEntry();
            assertEquals("说明.txt", first.getName());
        }
    }
}
