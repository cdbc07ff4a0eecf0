/*
 * Collects a stream into a mutable HashSet presized with ToMap.capacity; collect passes expected
 * size 0, which gives capacity 16, and duplicates collapse.
 */
package shz;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

/**
 * 收集为可修改的Set
 */
public final class ToSet {
    private ToSet() {
    }

    /**
     * @param expectedSize 预计元素个数,用于确定初始容量
     */
    public static <T> Set<T> explicitCollect(Stream<T> stream, int expectedSize) {
        Set<T> set = new HashSet<>(ToMap.capacity(expectedSize));
        stream.forEach(set::add);
        return set;
    }

    public static <T> Set<T> collect(Stream<T> stream) {
        return explicitCollect(stream, 0);
    }
}
