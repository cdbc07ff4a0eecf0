/*
 * Exercises the resource manager through MapResourceManager, backed by an in-memory map, with
 * files written under a JUnit temporary directory. The tests cover saving one copy per MD5,
 * rejecting a bad type or name, resuming a partial upload, lookups that drop rows whose file is
 * gone, and both cleanup passes. Each test builds its own manager.
 */
package shz.resource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shz.PRException;
import shz.resource.Example.MapResourceManager;

import static org.junit.jupiter.api.Assertions.*;
import static shz.resource.Example.detail;

class DefaultResourceManagerTest {
    @TempDir
    Path base;

    private static final byte[] DATA = "0123456789".getBytes(StandardCharsets.UTF_8);
    /**
     * The digest that save is expected to record for DATA; stored file names are built from it.
     */
    private static final String MD5 = "781e5e245d69b566979b86e28d23f2c7";

    private MapResourceManager manager() {
        return new MapResourceManager(base.toString());
    }

    private File file(String type, String name) {
        return base.resolve(type).resolve(name).toFile();
    }

    /**
     * The first save names the file after the digest plus only the last extension of the filename,
     * so "a.tar.gz" keeps ".gz".
     */
    @Test
    void saveStoresOneCopyPerMd5() throws IOException {
        MapResourceManager manager = manager();
        ResourceDetail detail = detail("img", "a.tar.gz");
        String id = manager.save(detail, DATA);
        assertEquals("1", id);
        assertEquals(MD5, detail.getMd5());
        assertEquals("/img/" + MD5 + ".gz", detail.getPath());
        assertEquals(10, detail.getSize());
        assertEquals(0, detail.getOffset());
        assertArrayEquals(DATA, Files.readAllBytes(file("img", MD5 + ".gz").toPath()));

        // The same bytes under another name return the existing id and write no second file, even
        // with a different extension.
        assertEquals(id, manager.save(detail("img", "b.png"), DATA));
        assertEquals(1, manager.table.size());
        assertFalse(file("img", MD5 + ".png").exists());
        // Empty content saves nothing and returns null.
        assertNull(manager.save(detail("img", "c.png"), new byte[0]));

        ResourceDetail report = detail("doc", "report");
        manager.save(report, "report".getBytes(StandardCharsets.UTF_8));
        assertEquals("/doc/" + report.getMd5(), report.getPath());
    }

    /**
     * Each invalid detail must throw before any row is inserted; a type such as "../x", which
     * points outside the base directory, is refused.
     */
    @Test
    void saveRefusesBlankNamesAndEscapingType() {
        MapResourceManager manager = manager();
        assertEquals("资源类型为空", assertThrows(PRException.class, () -> manager.save(detail(" ", "a.png"), DATA)).getMessage());
        assertEquals("资源名为空", assertThrows(PRException.class, () -> manager.save(detail("img", null), DATA)).getMessage());
        assertEquals("资源类型不合法:../x", assertThrows(PRException.class, () -> manager.save(detail("../x", "a.png"), DATA)).getMessage());
        assertTrue(manager.table.isEmpty());
    }

    /**
     * A row with offset 4 and a file holding the first 4 bytes model an interrupted upload; saving
     * the same content must append the rest, mark the row complete and update it exactly once.
     */
    @Test
    void saveResumesPartialUpload() throws IOException {
        int[] updates = {0};
        MapResourceManager manager = new MapResourceManager(base.toString()) {
            @Override
            protected void updateById(ResourceDetail resource) {
                updates[0]++;
                super.updateById(resource);
            }
        };
        ResourceDetail partial = detail("img", "a.png");
        // The row is inserted directly with the expected digest, so save finds it by MD5 instead
        // of creating a new row.
        partial.setMd5(MD5);
        partial.setOffset(4);
        manager.insert(partial);
        File file = file("img", MD5 + ".png");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.copyOf(DATA, 4));

        assertEquals(partial.getId(), manager.save(detail("img", "b.png"), DATA));
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        assertEquals(0, manager.table.get(partial.getId()).getOffset());
        assertEquals(1, updates[0]);

        // 记录的offset超出数据长度,无法续传
        partial.setOffset(DATA.length + 1);
        // partial is the same object held in the table, so changing its offset changes the stored
        // row; offset 11 exceeds the 10 data bytes, so the save fails and sets the row's offset to
        // -1.
        assertEquals("上传失败,请重新上传", assertThrows(PRException.class, () -> manager.save(detail("img", "b.png"), DATA)).getMessage());
        assertEquals(-1, partial.getOffset());
    }

    /**
     * A relative base path still yields a path starting at the type folder; these files land under
     * the working directory, not the temp directory.
     */
    @Test
    void relativeBasePathStoresPathBelowIt() {
        ResourceDetail detail = detail("img", "a.png");
        new MapResourceManager("target/relative-resources").save(detail, DATA);
        assertEquals("/img/" + MD5 + ".png", detail.getPath());
    }

    /**
     * Lookup returns the table's own object; once the file is deleted outside the manager,
     * getFileById returns null and removes the stale row.
     */
    @Test
    void getByIdDeletesRowWhoseFileIsGone() {
        MapResourceManager manager = manager();
        String id = manager.save(detail("img", "a.png"), DATA);
        assertSame(manager.table.get(id), manager.getDetailById(id));
        assertEquals(file("img", MD5 + ".png").getAbsoluteFile(), manager.getFileById(id));
        assertNull(manager.getDetailById("9"));

        assertTrue(file("img", MD5 + ".png").delete());
        assertNull(manager.getFileById(id));
        assertFalse(manager.table.containsKey(id));
    }

    /**
     * Blank and unknown ids in the list are ignored; only the matching row and its file go, and
     * another record's file stays reachable.
     */
    @Test
    void deleteByIdsRemovesRowsAndFiles() {
        MapResourceManager manager = manager();
        String id = manager.save(detail("img", "a.png"), DATA);
        String kept = manager.save(detail("img", "b.png"), "b".getBytes(StandardCharsets.UTF_8));
        manager.deleteByIds(Arrays.asList(id, " ", "9"));
        assertEquals(Collections.singleton(kept), manager.table.keySet());
        assertFalse(file("img", MD5 + ".png").exists());
        assertNotNull(manager.getFileById(kept));
    }

    /**
     * clearTable removes rows whose file is missing and keeps rows whose file still exists.
     */
    @Test
    void clearTableDeletesRowsWithoutFile() {
        MapResourceManager manager = manager();
        manager.save(detail("img", "a.png"), DATA);
        String kept = manager.save(detail("doc", "b.txt"), "b".getBytes(StandardCharsets.UTF_8));
        assertTrue(file("img", MD5 + ".png").delete());
        manager.clearTable(manager.table.values());
        assertEquals(Collections.singleton(kept), manager.table.keySet());
    }

    /**
     * clearFolder deletes plain files in the given type folders whose names match no record;
     * recorded files, subdirectories and the folders themselves survive, and an empty type entry
     * is tolerated.
     */
    @Test
    void clearFolderDeletesFilesNoRecordNames() throws IOException {
        MapResourceManager manager = manager();
        manager.save(detail("img", "a.png"), DATA);
        File stray = file("img", "stray.png");
        File other = file("doc", "stray.txt");
        File sub = file("img", "sub");
        assertTrue(other.getParentFile().mkdirs() && other.createNewFile() && stray.createNewFile() && sub.mkdir());

        manager.clearFolder(Arrays.asList("img", "doc", ""));
        assertTrue(file("img", MD5 + ".png").exists());
        assertFalse(stray.exists());
        assertFalse(other.exists());
        assertTrue(sub.isDirectory() && other.getParentFile().isDirectory());
    }
}
