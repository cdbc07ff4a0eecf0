/*
 * Creates mutable HashMaps presized from an expected element count and collects streams into them.
 * Unlike Collectors.toMap, null values are accepted, and a duplicate key keeps the last value.
 */
package shz;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * 创建及收集为可修改的Map,允许null值
 */
public final class ToMap {
    private final int expectedSize;

    private ToMap(int expectedSize) {
        this.expectedSize = expectedSize;
    }

    /**
     * @param expectedSize 预计元素个数,用于确定初始容量
     */
    public static ToMap get(int expectedSize) {
        return new ToMap(expectedSize);
    }

    public <K, V> Map<K, V> build() {
        return new HashMap<>(capacity(expectedSize));
    }

    /**
     * 与Collectors.toMap不同,值为null时照常放入
     */
    public static <T, K, V> Map<K, V> explicitCollect(Stream<T> stream, Function<? super T, ? extends K> keyMapper,
                                                      Function<? super T, ? extends V> valueMapper, int expectedSize) {
        Map<K, V> map = get(expectedSize).build();
        stream.forEach(t -> map.put(keyMapper.apply(t), valueMapper.apply(t)));
        return map;
    }

    static int capacity(int expectedSize) {
        // Sized so that expectedSize entries fit under the 0.75 load factor, with a floor of 16:
        // 24 gives 33, while 0 or 10 give 16.
        return Math.max(16, (int) (expectedSize / 0.75f) + 1);
    }
}
