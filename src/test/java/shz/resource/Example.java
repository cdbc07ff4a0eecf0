/*
 * Shows how a caller plugs its own storage into DefaultResourceManager: MapResourceManager
 * implements the storage hooks against an insertion-ordered map keyed by id. main walks through
 * save, lookup, delete and both cleanups, and the tests reuse the manager and the detail helper.
 */
package shz.resource;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * README示例:调用方继承DefaultResourceManager,以内存Map代替自己的数据库表
 */
public class Example {
    public static class MapResourceManager extends DefaultResourceManager {
        /**
         * 代替调用方的资源表,id:记录
         */
        public final Map<String, ResourceDetail> table = new LinkedHashMap<>();
        /**
         * The last id handed out; insert pre-increments it, so each manager instance issues "1",
         * "2", and so on.
         */
        private int nextId;

        public MapResourceManager(String basePath) {
            super(basePath);
        }

        @Override
        protected ResourceDetail selectByMd5(String md5) {
            // Returns the first row in insertion order with that digest, or null; rows without a
            // digest never match.
            return table.values().stream().filter(d -> md5.equals(d.getMd5())).findFirst().orElse(null);
        }

        @Override
        protected void deleteById(String id) {
            table.remove(id);
        }

        @Override
        protected void updateById(ResourceDetail resource) {
            table.put(resource.getId(), resource);
        }

        @Override
        protected String insert(ResourceDetail resource) {
            // The id is set on the passed detail itself, so the caller's object and the table
            // entry are the same instance.
            resource.setId(String.valueOf(++nextId));
            table.put(resource.getId(), resource);
            return resource.getId();
        }

        @Override
        protected ResourceDetail selectById(String id) {
            return table.get(id);
        }

        @Override
        protected Collection<ResourceDetail> selectByIds(Set<String> ids) {
            // Unknown ids are dropped, so the result can be shorter than ids.
            return ids.stream().map(table::get).filter(Objects::nonNull).collect(Collectors.toList());
        }

        @Override
        protected void batchDeleteById(Set<String> ids) {
            table.keySet().removeAll(ids);
        }

        @Override
        protected Collection<ResourceDetail> selectByTypes(Set<String> types) {
            return table.values().stream().filter(d -> types.contains(d.getType())).collect(Collectors.toList());
        }
    }

    /**
     * Builds a detail with only type and filename set, the fields a save starts from.
     */
    static ResourceDetail detail(String type, String filename) {
        ResourceDetail detail = new ResourceDetail();
        detail.setType(type);
        detail.setFilename(filename);
        return detail;
    }

    public static void main(String[] args) {
        // The base path defaults to target/example-resources, relative to the working directory.
        MapResourceManager manager = new MapResourceManager(args.length > 0 ? args[0] : "target/example-resources");
        byte[] logo = "logo".getBytes(StandardCharsets.UTF_8);
        String logoId = manager.save(detail("img", "logo.png"), logo);
        String docId = manager.save(detail("doc", "a.tar.gz"), "doc".getBytes(StandardCharsets.UTF_8));
        // The third save reuses logo's content, so it prints logoId again.
        System.out.println("save: " + logoId + ", " + docId + ", same bytes again: " + manager.save(detail("img", "copy.png"), logo));
        ResourceDetail read = manager.getDetailById(logoId);
        System.out.println("getDetailById: " + read.getPath() + " size " + read.getSize() + ", getFileById: " + manager.getFileById(logoId));
        manager.deleteByIds(Collections.singleton(docId));
        System.out.println("deleteByIds: " + docId + " -> " + manager.getFileById(docId) + ", table " + manager.table.keySet());
        // The logo file still exists, so clearTable keeps its row and clearFolder keeps its file,
        // and the last line still prints its path.
        manager.clearTable(manager.table.values());
        manager.clearFolder(Arrays.asList("img", "doc"));
        System.out.println("clearTable/clearFolder: table " + manager.table.keySet() + ", file " + manager.getFileById(logoId));
    }
}
