/*
 * Supplies the fixed alphabet data for the letter quiz: twenty-six LetterPair entries from A to Z.
 * Each entry has its uppercase and lowercase form, an example word, an emoji icon and a short tip.
 */
package com.melvovex.studybox.repository;

import java.util.ArrayList;

public final class LetterRepository {
    /**
     * Fields are public and mutable. Every call to buildLetterPairs creates new objects, so
     * changing an entry only affects the list it came from.
     */
    public static class LetterPair {
        public String upper;
        public String lower;
        public String word;
        public String icon;
        public String tip;

        public LetterPair(String upper, String lower, String word, String icon, String tip) {
            this.upper = upper;
            this.lower = lower;
            this.word = word;
            this.icon = icon;
            this.tip = tip;
        }
    }

    /**
     * Builds a new list on each call, so callers may shuffle or slice it without affecting other
     * callers. The alphabetical order is relied on: LetterQuizRepository uses list positions for
     * quiz indices, paging and neighbour distractors.
     */
    public static ArrayList<LetterPair> buildLetterPairs() {
        ArrayList<LetterPair> list = new ArrayList<>();

        // Keep exactly one entry per letter in A–Z order. Adding or reordering entries changes
        // which letter an index maps to, which letters become distractors, and which letters fall
        // on each page.
        list.add(new LetterPair("A", "a", "Apple", "🍎",
                "大A像座尖尖塔，小a圆脸拖尾巴。"));
        list.add(new LetterPair("B", "b", "Ball", "🏀",
                "大B像是大耳朵，小b拇指竖起来。"));
        list.add(new LetterPair("C", "c", "Cat", "🐱",
                "大C弯弯像月亮，小c只是个头小。"));
        list.add(new LetterPair("D", "d", "Dog", "🐶",
                "大D肚子圆又鼓，小d屁股向后翘。"));
        list.add(new LetterPair("E", "e", "Egg", "🥚",
                "大E像把老梳子，小e像只小眼睛。"));
        list.add(new LetterPair("F", "f", "Fish", "🐟",
                "大F像个大钥匙，小f像根老拐杖。"));
        list.add(new LetterPair("G", "g", "Girl", "👧",
                "大G这是C加T，小g像个9号球。"));
        list.add(new LetterPair("H", "h", "Hat", "👒",
                "大H像架竹梯子，小h椅子旁边站。"));
        list.add(new LetterPair("I", "i", "Ice", "🧊",
                "大I像根大骨头，小i点在头顶上。"));
        list.add(new LetterPair("J", "j", "Juice", "🍹",
                "大J像个大鱼钩，小j钩子带个点。"));
        list.add(new LetterPair("K", "k", "Kite", "🪁",
                "大K张嘴喊口号，小k个高胳膊短。"));
        list.add(new LetterPair("L", "l", "Lion", "🦁",
                "大L像只短靴子，小l像根直棍子。"));
        list.add(new LetterPair("M", "m", "Monkey", "🐒",
                "大M像座两座山，小m两扇小拱门。"));
        list.add(new LetterPair("N", "n", "Nose", "👃",
                "大N闪电劈下来，小n只有一扇门。"));
        list.add(new LetterPair("O", "o", "Orange", "🍊",
                "大O像个大圆月，小o像个小乒乓。"));
        list.add(new LetterPair("P", "p", "Panda", "🐼",
                "大P像面小红旗，小p旗子插地里。"));
        list.add(new LetterPair("Q", "q", "Queen", "👑",
                "大Q尾巴拖在地，小q像个数字9。"));
        list.add(new LetterPair("R", "r", "Rabbit", "🐰",
                "大R像P伸条腿，小r像草刚发芽。"));
        list.add(new LetterPair("S", "s", "Snake", "🐍",
                "大S弯弯像条蛇，小s样子没变化。"));
        list.add(new LetterPair("T", "t", "Tiger", "🐯",
                "大T像个大铁锤，小t像个小雨伞。"));
        list.add(new LetterPair("U", "u", "Umbrella", "☂️",
                "大U像个大马蹄，小u像只小茶杯。"));
        list.add(new LetterPair("V", "v", "Van", "🚐",
                "大V是个胜利手，小v也是尖尖口。"));
        list.add(new LetterPair("W", "w", "Water", "💧",
                "大W倒看像个M，小w也是波浪纹。"));
        list.add(new LetterPair("X", "x", "Box", "📦",
                "大X像个大叉号，小x也是叉一叉。"));
        list.add(new LetterPair("Y", "y", "Yellow", "🟡",
                "大Y像个大弹弓，小y带个弯钩钩。"));
        list.add(new LetterPair("Z", "z", "Zoo", "🦓",
                "大Z像个鸭子叫，小z也是弯弯道。"));

        return list;
    }
}
