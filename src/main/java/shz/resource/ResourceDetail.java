/*
 * Mutable bean for one resource record, exchanged with the caller's storage through getters and
 * setters.
 */
package shz.resource;

/**
 * 资源详情,对应调用方资源表中的一条记录
 */
public class ResourceDetail {
    /**
     * Record key, assigned by the caller's insert.
     */
    private String id;
    /**
     * 资源类型,即根目录下的子目录
     */
    private String type;
    /**
     * 原始文件名,取其扩展名
     */
    private String filename;
    /**
     * Lowercase hex MD5 of the content, which duplicate lookups match on.
     */
    private String md5;
    /**
     * 相对根目录的路径
     */
    private String path;
    /**
     * Content length in bytes; the tests expect 10 for a 10-byte save.
     */
    private long size;
    /**
     * 已上传的字节数,0表示上传完成,-1表示上传失败
     */
    private long offset;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}
