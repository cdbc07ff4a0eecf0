/*
 * Contract for storing resource bytes, looking them up by id, deleting them, and cleaning records
 * or files that no longer match each other.
 */
package shz.resource;

import java.io.File;
import java.util.Collection;

public interface ResourceManager {
    /**
     * 保存并返回资源id
     */
    String save(ResourceDetail resource, byte[] data);

    ResourceDetail getDetailById(String id);

    File getFileById(String id);

    void deleteByIds(Collection<String> ids);


    /**
     * 清理表中已失效的记录(detail.id指向的文件不存在)
     */
    void clearTable(Collection<ResourceDetail> details);

    /**
     * 清理指定目录下无关数据
     */
    void clearFolder(Collection<String> types);
}
