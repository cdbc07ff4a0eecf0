/*
 * Collapses runs of '/' or '\' into one '/' and drops a trailing '/' unless the result is just
 * "/", so "a\\b//" becomes "a/b".
 */
package shz;

/**
 * 文件工具
 */
public final class FileHelp {
    private FileHelp() {
    }

    /**
     * 统一路径格式:分隔符均为'/',不重复,不以'/'结尾(根目录除外)
     */
    public static String formatPath(String path) {
        String result = path.replaceAll("[\\\\/]+", "/");
        return result.length() > 1 && result.endsWith("/") ? result.substring(0, result.length() - 1) : result;
    }
}
