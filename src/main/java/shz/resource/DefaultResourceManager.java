/*
 * Stores uploaded byte arrays as files under basePath and keeps a record per file, leaving the
 * record storage to the abstract hooks a subclass implements. save hashes the data with md5,
 * reuses a stored file when a record with that md5 exists, and resumes a partial write from the
 * record's offset. Each stored file sits at basePath/type/md5 plus the last extension of the
 * filename. existFile and idFile map records to files, and existFile deletes any record whose file
 * is gone. clearTable and clearFolder reconcile the records and the folders in either direction.
 */
package shz.resource;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import shz.Coder;
import shz.FileHelp;
import shz.IOHelp;
import shz.PRException;
import shz.ToMap;
import shz.ToSet;
import shz.Validator;
import shz.msg.ServerFailureMsg;

import static shz.Validator.isBlank;
import static shz.Validator.isEmpty;
import static shz.Validator.nonEmpty;
import static shz.msg.ServerFailureMsg.requireNon;

/**
 * 资源管理,通过md5识别相同文件,文件仅保存一份,根据资源id读取文件
 */
public abstract class DefaultResourceManager implements ResourceManager {
    protected final String basePath;

    /**
     * @param basePath 根目录,为空或windows下不含盘符时使用用户目录下的resources
     */
    protected DefaultResourceManager(String basePath) {
        // On Windows a path with no drive separator, such as "data/res", is treated like a blank
        // path and replaced by the resources folder in the user's home.
        if (isBlank(basePath) || (System.getProperty("os.name").toLowerCase().startsWith("win")
                && !(basePath.contains(":\\") || basePath.contains(":/")))) {
            basePath = new File(System.getProperty("user.home"), "resources").getAbsolutePath();
        }
        this.basePath = FileHelp.formatPath(new File(basePath).getAbsolutePath());
    }

    protected DefaultResourceManager() {
        this(null);
    }


    /**
     * Should return null when no record has this md5; save then takes the new-file path.
     */
    protected abstract ResourceDetail selectByMd5(String md5);

    /**
     * Called by existFile whenever a record's file is missing, so reads can also delete records.
     */
    protected abstract void deleteById(String id);

    /**
     * Called only after a resumed write that moved the offset.
     */
    protected abstract void updateById(ResourceDetail resource);

    /**
     * 保存并返回新资源id
     */
    protected abstract String insert(ResourceDetail resource);

    @Override
    public final String save(ResourceDetail resource, byte[] data) {
        // Empty data stores nothing and yields a null id rather than an error.
        if (Validator.isEmpty(data)) return null;
        requireNon(Validator.isBlank(resource.getType()), "资源类型为空");
        requireNon(Validator.isBlank(resource.getFilename()), "资源名为空");
        // 按文件md5查找已有资源
        String md5 = Coder.md5(data);
        ResourceDetail select = selectByMd5(md5);
        // 文件是否已保存
        File file = null;
        if (select != null) {
            requireNon(isBlank(select.getId()), "查找资源未返回id");
            // If the file is missing, existFile has already deleted the stale record, so control
            // falls through and a fresh record is inserted.
            file = existFile(select);
        }
        if (file != null) {
            long offset = select.getOffset();
            // An offset of 0 means the earlier upload finished, so the existing id is returned
            // without writing.
            if (offset == 0) return select.getId();
            // 未完全上传,尝试续传
            select.setOffset(copyTo(data, file, offset));
            // Skipping the update when no bytes were appended avoids a needless write to the
            // record store.
            if (select.getOffset() != offset) updateById(select);
            checkAfterSave(select);
            return select.getId();
        }
        // 文件未保存,创建文件夹/文件
        resource.setMd5(md5);
        File folder = resourceFolder(resource);
        // mkdirs returns false both on failure and when the folder already exists, so the
        // existence check is needed to tell the two apart.
        requireNon(!folder.mkdirs() && !folder.exists(), "创建资源目录失败:%s", folder.getAbsoluteFile());
        file = resourceFile(folder, resource);
        String path = FileHelp.formatPath(file.getAbsolutePath());
        // The stored path is relative to basePath: it keeps only what follows the basePath prefix.
        resource.setPath(path.substring(basePath.length()));
        resource.setSize(data.length);
        long offset = 0;
        // A leftover file of the same name means an earlier write was interrupted. With 10 bytes
        // of data and a 4-byte file, writing resumes at offset 4; a 10-byte file is taken as
        // complete, and its offset is set to 0 without copying.
        if (file.exists()) offset = file.length();
        resource.setOffset(offset == data.length ? 0 : copyTo(data, file, offset));
        String id = insert(resource);
        checkAfterSave(resource);
        return id;
    }

    private File resourceFolder(ResourceDetail resource) {
        return typeFolder(resource.getType());
    }

    /**
     * @return 类型对应的目录,须位于根目录之内
     */
    private File typeFolder(String type) {
        // Every type folder is built here, so save, the lookups and the cleanup methods all go
        // through the containment check below.
        File folder = new File(basePath, type);
        try {
            String base = new File(basePath).getCanonicalPath();
            String path = folder.getCanonicalPath();
            // Canonical paths resolve ".." and links, so a type such as "../etc" resolves outside
            // base and fails. Appending the separator stops a sibling such as "resources2" from
            // passing as a prefix match. A type that resolves to base itself is accepted.
            requireNon(!path.equals(base) && !path.startsWith(base.endsWith(File.separator) ? base : base + File.separator),
                    "资源类型不合法:%s", type);
        } catch (IOException e) {
            throw PRException.of(e);
        }
        return folder;
    }

    /**
     * @param folder :{@link #resourceFolder(ResourceDetail)}
     * @return 最终保存文件
     */
    private File resourceFile(File folder, ResourceDetail resource) {
        String filename = resource.getFilename();
        int dot = filename.lastIndexOf('.');
        // Only the last extension is kept: "photo.tar.gz" becomes the md5 followed by ".gz".
        if (dot != -1) filename = resource.getMd5() + filename.substring(dot);
        else filename = resource.getMd5();
        return new File(folder, filename);
    }

    /**
     * @return 文件存在则返回
     */
    private File existFile(ResourceDetail resource) {
        File folder = resourceFolder(resource);
        File file = null;
        if (folder.exists() && folder.isDirectory()) {
            file = resourceFile(folder, resource);
            if (!file.exists() || !file.isFile()) {
                file = null;
            }
        }
        if (file == null) deleteById(resource.getId());
        return file;
    }

    /**
     * @return offset
     */
    private long copyTo(byte[] data, File file, long offset) {
        BufferedOutputStream bos;
        try {
            // A positive offset opens the file in append mode. Offset 0 truncates or creates it. 2
            // << 9 is a 1024-byte buffer.
            bos = new BufferedOutputStream(new FileOutputStream(file, offset > 0), 2 << 9);
        } catch (FileNotFoundException e) {
            throw PRException.of(e);
        }
        return IOHelp.read(new ByteArrayInputStream(data), offset, 0, bos, 2 << 9, null, null);
    }

    private void checkAfterSave(ResourceDetail resource) {
        // Only an offset of 0 passes, as a finished upload. -1 or a positive leftover offset is
        // reported as a failed upload.
        requireNon(resource.getOffset() == -1 || resource.getOffset() > 0, "上传失败,请重新上传");
    }

    @SuppressWarnings("resource")
    @Override
    public final ResourceDetail getDetailById(String id) {
        ResourceDetail resource = selectById(id);
        // existFile also drops the record when its file is missing, so a null here may have
        // removed data from the table.
        return resource != null && existFile(resource) != null ? resource : null;
    }

    @SuppressWarnings("resource")
    @Override
    public final File getFileById(String id) {
        ResourceDetail resource = selectById(id);
        return resource == null ? null : existFile(resource);
    }

    @Override
    public final void deleteByIds(Collection<String> ids) {
        // 查找库中存在的
        Collection<ResourceDetail> details = selectByIds(ToSet.explicitCollect(ids.stream().filter(Validator::nonBlank), ids.size()));
        if (isEmpty(details)) return;
        // 删除库中数据
        Set<String> existIds = ToSet.explicitCollect(details.stream().map(ResourceDetail::getId), details.size());
        // Records are deleted before files; a file that fails to delete is left in place without
        // its record.
        batchDeleteById(existIds);
        // 删除文件
        idFile(details).values().stream()
                .filter(Objects::nonNull)
                .forEach(File::delete);
    }

    /**
     * 根据资源详情获取所有文件,id:File.<br>
     * 这里认为资源详情中ResourceDetail#id不为null时,folder以文件夹对应的ResourceDetail#type为基准,为空代表文件不存在<br>
     * 当资源详情ResourceDetail#id存在而文件不存在非数据库错误
     */
    private Map<String, File> idFile(Collection<ResourceDetail> details) {
        // An empty map makes every lookup yield null, which clearTable reads as a missing file.
        if (isEmpty(details)) return Collections.emptyMap();
        File baseFolder = new File(basePath);
        if (!baseFolder.exists() || !baseFolder.isDirectory()) return Collections.emptyMap();
        Map<String, Boolean> typeExistMap = new HashMap<>();
        Map<String, File> typeFolderMap = new HashMap<>();
        return ToMap.explicitCollect(
                details.stream().filter(detail -> Validator.nonBlank(detail.getId())),
                ResourceDetail::getId,
                detail -> {
                    String type = detail.getType();
                    Boolean typeExist = typeExistMap.get(type);
                    // The folder check and the containment check run once per type, not once per
                    // record.
                    if (typeExist == null) {
                        File folder = typeFolder(type);
                        typeExist = folder.exists() && folder.isDirectory();
                        typeExistMap.put(type, typeExist);
                        typeFolderMap.put(type, folder);
                    }
                    // When a type folder is missing, the record still appears in the map, with a
                    // null file.
                    if (!typeExist) return null;
                    File folder = typeFolderMap.get(type);
                    File file = resourceFile(folder, detail);
                    return file.exists() && file.isFile() ? file : null;
                },
                details.size()
        );
    }

    /**
     * 清理表中已失效的记录(detail.id指向的文件不存在)
     */
    @Override
    public final void clearTable(Collection<ResourceDetail> details) {
        // If basePath does not exist, idFile returns an empty map, so every non-blank id passed in
        // is deleted.
        Map<String, File> idFileMap = idFile(details);
        batchDeleteById(ToSet.collect(
                details.stream()
                        .map(ResourceDetail::getId)
                        .filter(Validator::nonBlank)
                        .filter(id -> idFileMap.get(id) == null)
        ));
    }

    // 仅删除文件,不会修改资源表
    @Override
    public final void clearFolder(Collection<String> types) {
        Set<String> allTypes = ToSet.explicitCollect(types.stream().filter(Validator::nonBlank), types.size());
        if (allTypes.isEmpty()) return;
        File baseFolder = new File(basePath);
        if (!baseFolder.exists() || !baseFolder.isDirectory()) return;
        // Only records of the requested types are loaded; they decide which files in those folders
        // count as in use.
        Collection<ResourceDetail> details = selectByTypes(allTypes);
        // 有且仅有细目的类型
        Set<String> existTypes;
        if (isEmpty(details)) existTypes = Collections.emptySet();
        else existTypes = ToSet.explicitCollect(details.stream().map(ResourceDetail::getType), allTypes.size());
        // 仅删除type目录下的文件,不删除目录树
        // 删除无细目的类型
        if (!existTypes.isEmpty()) allTypes.removeAll(existTypes);
        // Types with no records lose every regular file in their folder. Subfolders are kept.
        if (!allTypes.isEmpty()) deleteTypes(allTypes, type -> File::isFile);
        if (existTypes.isEmpty()) return;
        // 有细目的文件
        Map<String, Set<String>> existPaths = ToMap.get(existTypes.size()).build();
        // This map recovers each record's type from the id keys that idFile returns.
        Map<String, String> idTypeMap = ToMap.explicitCollect(details.stream(), ResourceDetail::getId, ResourceDetail::getType, details.size());
        idFile(details).forEach((id, file) -> {
            if (file == null) return;
            String type = idTypeMap.get(id);
            if (type == null) return;
            Set<String> set = existPaths.computeIfAbsent(type, k -> new HashSet<>());
            set.add(file.getAbsolutePath());
        });
        // 删除有细目的类型中无细目的文件
        // 既有细目数据又有额外文件时,删除额外文件
        // 既无细目数据又无额外数据,删除全部的文件
        deleteTypes(existTypes, type -> {
            Set<String> paths = existPaths.get(type);
            // A type whose records all point at missing files has nothing to keep, so all its
            // regular files go.
            if (isEmpty(paths)) {
                return File::isFile;
            } else {
                return f -> f.isFile() && !paths.contains(f.getAbsolutePath());
            }
        });
    }

    /**
     * The filter is built per type from the type name. Only direct children of each type folder
     * are listed and deleted.
     */
    private void deleteTypes(Set<String> types, Function<String, FileFilter> func) {
        Map<String, File> typeFolderMap = new HashMap<>();
        types.forEach(type -> {
            File folder = typeFolderMap.computeIfAbsent(type, this::typeFolder);
            if (!folder.isDirectory()) return;
            // listFiles can return null for an unreadable folder, which nonEmpty guards against.
            File[] files = folder.listFiles(func.apply(type));
            if (nonEmpty(files)) for (File file : files) file.delete();
        });
    }


    protected abstract ResourceDetail selectById(String id);

    /**
     * Receives only non-blank ids, with duplicates removed.
     */
    protected abstract Collection<ResourceDetail> selectByIds(Set<String> ids);

    protected abstract void batchDeleteById(Set<String> ids);

    /**
     * Used by clearFolder to find which types still have records.
     */
    protected abstract Collection<ResourceDetail> selectByTypes(Set<String> types);
}
