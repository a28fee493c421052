/*
 * Derives a repeatable start index from a key's hash and reads lists cyclically from there, giving
 * a fixed per-key order without randomness. rotate copies, rotateInPlace rewrites the given list,
 * and pickAlternatives uses the same start to choose up to three distinct distractors.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 按关键字哈希“旋转”列表、挑选干扰项的公共工具。
 *
 *   - 干扰项排除当前题的关键字（防止相同字串弹出）
 *   - 顺序是按 key 哈希“旋转”而不是“随机”，同一 key 的顺序可复现
 */
public final class ListRotator {

    /**
     * 字符串哈希对列表长度取模，不会返回负数。
     * Java 的 % 对负数会给负结果，这里用 floorMod 映射到 [0, size-1]。
     */
    public static int hashIndex(int size, String key) {
        if (size <= 0) {
            return 0;
        }
        int h = key != null ? key.hashCode() : 0;
        // Example: with size 5 and hash -7, -7 % 5 is -2 but floorMod gives 3. A null key hashes
        // as 0, so it always starts at index 0.
        return Math.floorMod(h, size);
    }

    /**
     * 从 source 中按 key 哈希起点“旋转”拷贝一份，用于稳定的展示顺序。
     */
    public static ArrayList rotate(String key, List source) {
        ArrayList out = new ArrayList();
        if (source == null || source.isEmpty()) {
            return out;
        }
        int size = source.size();
        int start = hashIndex(size, key);
        for (int i = 0; i < size; i += 1) {
            // Example: size 4 and start 2 read indexes 2, 3, 0, 1.
            out.add(source.get((start + i) % size));
        }
        return out;
    }

    /**
     * 原地版本：直接修改入参。
     */
    public static void rotateInPlace(String key, List source) {
        if (source == null || source.size() <= 1) {
            return;
        }
        // The copy must be taken before clear, since rotate reads from source.
        ArrayList rotated = rotate(key, source);
        source.clear();
        source.addAll(rotated);
    }

    /**
     * 给每个候选对象提一把“关键字”。
     * 返回 null 或空串表示“不参与抽样”。
     */
    public interface KeyExtractor<T> {
        String extractKey(T item);
    }

    /**
     * 从候选池中挑出最多 3 个干扰项：
     *   - 排除和正确答案同样关键字的条目（避免题目里出现两个完全相同的文本）
     *   - 项内二次去重（防止候选池里自己就有重复）
     *   - 顺序按 key 哈希旋转
     */
    public static <T> ArrayList<T> pickAlternatives(ArrayList<T> pool, T correct,
                                                    String keyForRotate, KeyExtractor<? super T> extractor) {
        ArrayList<T> out = new ArrayList<>();
        if (pool == null || pool.isEmpty()) {
            return out;
        }
        // A null correct item excludes nothing. extractor must be non-null because every item is
        // passed to it.
        String correctKey = correct != null ? extractor.extractKey(correct) : null;
        // seen 记录已经选过的 key，保证干扰项去重
        ArrayList seen = new ArrayList<>();
        int total = pool.size();
        int start = hashIndex(total, keyForRotate);
        // Stops after three picks or one full pass. Example: keys b,a,c,d,a from the start and
        // correct key b: b is skipped, a, c and d are taken, and the loop ends.
        for (int i = 0; i < total && out.size() < 3; i += 1) {
            T item = pool.get((start + i) % total);
            if (item == null) {
                continue;
            }
            String itemKey = extractor.extractKey(item);
            if (itemKey == null || itemKey.isEmpty()) {
                continue;
            }
            if (correctKey != null && correctKey.equals(itemKey)) {
                continue;
            }
            if (seen.contains(itemKey)) {
                continue;
            }
            seen.add(itemKey);
            out.add(item);
        }
        return out;
    }
}
