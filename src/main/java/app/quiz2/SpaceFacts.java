/*
 * Holds a fixed pool of eight fact cards, built in the constructor, and hands out a shuffled
 * selection of them.
 */
package app.quiz2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Built-in space fact cards unlocked by the shards collected in the planet games. */
public final class SpaceFacts {

    public static final class Fact {
        public final String icon, title, body;

        Fact(String icon, String title, String body) {
            this.icon = icon;
            this.title = title;
            this.body = body;
        }
    }

    private final List<Fact> pool = new ArrayList<>();

    public SpaceFacts() {
        pool.add(new Fact("☀️", "太阳", "太阳是离我们最近的恒星，它的光大约 8 分钟才能照到地球。"));
        pool.add(new Fact("🌙", "月球", "月球总是用同一面对着地球，它本身不发光，只反射太阳光。"));
        pool.add(new Fact("🪐", "土星", "土星有美丽的光环，光环是由无数冰块和石块组成的。"));
        pool.add(new Fact("🔴", "火星", "火星表面有很多氧化铁，所以看起来是红色的，被叫作“红色星球”。"));
        pool.add(new Fact("🌍", "地球", "地球是太阳系里目前已知唯一有生命的星球，表面大部分是海洋。"));
        pool.add(new Fact("🌀", "木星", "木星是太阳系最大的行星，它的大红斑是一场比地球还大的风暴。"));
        pool.add(new Fact("☄️", "彗星", "彗星靠近太阳时，冰会化成气体，拖出长长的尾巴。"));
        pool.add(new Fact("🌌", "银河系", "太阳只是银河系里几千亿颗恒星中的一颗。"));
    }

    /** At most min(n, 5) distinct facts in random order. */
    public List<Fact> randomFacts(int n) {
        // Shuffling a copy leaves the pool's order untouched, and the returned subList is a view
        // of that copy, never of the pool.
        List<Fact> copy = new ArrayList<>(pool);
        Collections.shuffle(copy);
        // n = 3 gives 3 facts, n = 10 gives 5 and n = 0 gives an empty list; a negative n makes
        // subList throw.
        return copy.subList(0, Math.min(Math.min(n, 5), copy.size()));
    }
}
