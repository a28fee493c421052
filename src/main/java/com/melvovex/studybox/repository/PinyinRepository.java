/*
 * Supplies the fixed pinyin teaching data: six category names, and for each name a newly built
 * list of entries holding the letter code, category, example word, emoji icon, on-screen tip and a
 * Chinese character used to voice the sound. getCharsForCategory picks its entries by matching the
 * category string exactly against the same six names getCategories returns, so the two lists must
 * stay in step. A name that matches none of them yields an empty list. Each entry derives its
 * spoken tip once, at construction, from its display tip.
 */
package com.melvovex.studybox.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 拼音字母数据：声母、单韵母、复韵母、前鼻韵母、后鼻韵母、整体认读音节。 */
public final class PinyinRepository {

    /**
     * All fields are public and mutable, but tipSpeak is computed only in the constructor, so
     * later edits to tipDisplay, code or soundChar leave tipSpeak unchanged.
     */
    public static class PinyinChar {
        public String code;
        public String category;
        public String example;
        public String icon;
        /** 屏幕提示文字（含字母本身）*/
        public String tipDisplay;
        /** 朗读用（把提示里的字母替换成发音汉字）*/
        public String tipSpeak;
        /** 用来发音的关联汉字 */
        public String soundChar;

        public PinyinChar(String code, String category, String example, String icon,
                   String tipDisplay, String soundChar) {
            this.code = code;
            this.category = category;
            this.example = example;
            this.icon = icon;
            this.tipDisplay = tipDisplay;
            this.soundChar = soundChar;
            // String.replace swaps every occurrence of code as a plain substring, not only
            // standalone letters: "右下半圆 b b b" with "玻" becomes "右下半圆 玻 玻 玻", while "a+i 挨在一起 ai"
            // with "爱" becomes "a+i 挨在一起 爱" because "a+i" does not contain "ai".
            this.tipSpeak = tipDisplay.replace(code, soundChar);
        }
    }

    /**
     * Arrays.asList gives a fixed-size list, built anew on each call; its order is the display
     * order, and each string must equal a case label in getCharsForCategory.
     */
    public static List<String> getCategories() {
        return Arrays.asList("声母", "单韵母", "复韵母", "前鼻韵母", "后鼻韵母", "整体认读");
    }

    /**
     * A String switch throws NullPointerException when cat is null, and an unmatched name leaves
     * out empty; each call returns a fresh list the caller may modify.
     */
    public static ArrayList<PinyinChar> getCharsForCategory(String cat) {
        ArrayList<PinyinChar> out = new ArrayList<>();
        switch (cat) {
            // Every entry repeats its case label as its category argument, so category always
            // equals the name used to fetch it.
            case "声母": {
                // 顺序："b p m f, d t n l, g k h, j q x, zh ch sh r, z c s, y w"
                out.add(new PinyinChar("b", "声母", "广播", "📻", "右下半圆 b b b", "玻"));
                out.add(new PinyinChar("p", "声母", "爬坡", "🧗", "右上半圆 p p p", "坡"));
                out.add(new PinyinChar("m", "声母", "摸人", "🖐️", "两个门洞 m m m", "摸"));
                out.add(new PinyinChar("f", "声母", "大佛", "🧘", "一根拐杖 f f f", "佛"));
                out.add(new PinyinChar("d", "声母", "马蹄", "🐎", "左下半圆 d d d", "得"));
                out.add(new PinyinChar("t", "声母", "雨伞", "☂️", "伞柄朝下 t t t", "特"));
                out.add(new PinyinChar("n", "声母", "大门", "🚪", "一个门洞 n n n", "讷"));
                out.add(new PinyinChar("l", "声母", "小棍", "🥢", "一根小棍 l l l", "勒"));
                out.add(new PinyinChar("g", "声母", "哥哥", "👦", "9字加弯 g g g", "哥"));
                out.add(new PinyinChar("k", "声母", "蝌蚪", "🐸", "蝌蚪戏水 k k k", "科"));
                out.add(new PinyinChar("h", "声母", "喝水", "🥤", "一把椅子 h h h", "喝"));
                out.add(new PinyinChar("j", "声母", "橘子", "🍊", "竖弯加点 j j j", "鸡"));
                out.add(new PinyinChar("q", "声母", "气球", "🎈", "左上半圆 q q q", "欺"));
                out.add(new PinyinChar("x", "声母", "西瓜", "🍉", "一个大叉 x x x", "希"));
                out.add(new PinyinChar("zh", "声母", "织布", "🧶", "织毛衣 zh zh zh", "知"));
                out.add(new PinyinChar("ch", "声母", "吃饭", "🍚", "吃苹果 ch ch ch", "吃"));
                out.add(new PinyinChar("sh", "声母", "狮子", "🦁", "狮子叫 sh sh sh", "诗"));
                out.add(new PinyinChar("r", "声母", "红日", "☀️", "红日升 r r r", "日"));
                out.add(new PinyinChar("z", "声母", "写字", "✍️", "像个2字 z z z", "资"));
                out.add(new PinyinChar("c", "声母", "刺猬", "🦔", "半个圆圈 c c c", "雌"));
                out.add(new PinyinChar("s", "声母", "蚕丝", "🐛", "半个8字 s s s", "思"));
                out.add(new PinyinChar("y", "声母", "鸭子", "🦆", "像个树杈 y y y", "衣"));
                out.add(new PinyinChar("w", "声母", "娃娃", "🧸", "波浪起伏 w w w", "乌"));
                break;
            }
            case "单韵母": {
                out.add(new PinyinChar("a", "单韵母", "阿姨", "👩", "张大嘴巴 a a a", "啊"));
                out.add(new PinyinChar("o", "单韵母", "公鸡", "🐓", "圆圆嘴巴 o o o", "喔"));
                out.add(new PinyinChar("e", "单韵母", "白鹅", "🦢", "扁扁嘴巴 e e e", "鹅"));
                out.add(new PinyinChar("i", "单韵母", "衣服", "👕", "牙齿对齐 i i i", "衣"));
                out.add(new PinyinChar("u", "单韵母", "乌鸦", "🐦‍⬛", "嘴巴突突 u u u", "乌"));
                // The code and its tip use the same ü character, which is what lets the
                // constructor's replace find it.
                out.add(new PinyinChar("ü", "单韵母", "金鱼", "🐟", "口吹哨子 ü ü ü", "鱼"));
                break;
            }
            case "复韵母": {
                out.add(new PinyinChar("ai", "复韵母", "爱心", "❤️", "a+i 挨在一起 ai", "爱"));
                out.add(new PinyinChar("ei", "复韵母", "诶", "😲", "e+i 用力干活 ei", "诶"));
                out.add(new PinyinChar("ui", "复韵母", "围巾", "🧣", "u+i 围上围巾 ui", "威"));
                out.add(new PinyinChar("ao", "复韵母", "奥运", "🏅", "a+o 穿上棉袄 ao", "奥"));
                out.add(new PinyinChar("ou", "复韵母", "藕", "🪷", "o+u 鲜嫩莲藕 ou", "欧"));
                out.add(new PinyinChar("iu", "复韵母", "优秀", "👍", "i+u 游泳健将 iu", "优"));
                out.add(new PinyinChar("ie", "复韵母", "耶", "✌️", "i+e 椰子树下 ie", "耶"));
                out.add(new PinyinChar("üe", "复韵母", "月亮", "🌙", "ü+e 弯弯月亮 üe", "月"));
                out.add(new PinyinChar("er", "复韵母", "耳朵", "👂", "e+r 小小耳朵 er", "耳"));
                break;
            }
            case "前鼻韵母": {
                // 前鼻韵母以 n 结尾，后鼻韵母以 ng 结尾
                out.add(new PinyinChar("an", "前鼻韵母", "天安门", "🏛️", "天安门 an an an", "安"));
                out.add(new PinyinChar("en", "前鼻韵母", "恩情", "🤝", "摁门铃 en en en", "恩"));
                out.add(new PinyinChar("in", "前鼻韵母", "音乐", "🎧", "听音乐 in in in", "因"));
                out.add(new PinyinChar("un", "前鼻韵母", "温度", "🌡️", "小蚊子 un un un", "温"));
                out.add(new PinyinChar("ün", "前鼻韵母", "白云", "☁️", "白云飘 ün ün ün", "云"));
                break;
            }
            case "后鼻韵母": {
                out.add(new PinyinChar("ang", "后鼻韵母", "昂首", "🐐", "山羊昂头 ang", "昂"));
                out.add(new PinyinChar("eng", "后鼻韵母", "蜜蜂", "🐝", "蜜蜂嗡嗡 eng", "嗯"));
                out.add(new PinyinChar("ing", "后鼻韵母", "老鹰", "🦅", "老鹰飞翔 ing", "鹰"));
                out.add(new PinyinChar("ong", "后鼻韵母", "闹钟", "⏰", "闹钟响了 ong", "轰"));
                break;
            }
            // Several syllables here reuse the sound character of a matching initial or final
            // above, for example zhi with 知 like zh, and yu with 鱼 like ü.
            case "整体认读": {
                out.add(new PinyinChar("zhi", "整体认读", "蜘蛛", "🕷️", "大蜘蛛 zhi", "知"));
                out.add(new PinyinChar("chi", "整体认读", "尺子", "📏", "一把尺子 chi", "吃"));
                out.add(new PinyinChar("shi", "整体认读", "诗歌", "📜", "大狮子 shi", "诗"));
                out.add(new PinyinChar("ri", "整体认读", "日出", "🌅", "红日出 ri", "日"));
                out.add(new PinyinChar("zi", "整体认读", "写字", "📝", "写汉字 zi", "资"));
                out.add(new PinyinChar("ci", "整体认读", "瓷器", "🏺", "小刺猬 ci", "雌"));
                out.add(new PinyinChar("si", "整体认读", "思考", "🤔", "吐蚕丝 si", "思"));
                out.add(new PinyinChar("yi", "整体认读", "椅子", "🪑", "小椅子 yi", "衣"));
                out.add(new PinyinChar("wu", "整体认读", "五", "5️⃣", "一二五 wu", "乌"));
                out.add(new PinyinChar("yu", "整体认读", "雨", "🌧️", "下雨了 yu", "鱼"));
                out.add(new PinyinChar("ye", "整体认读", "椰树", "🌴", "椰子树 ye", "耶"));
                out.add(new PinyinChar("yue", "整体认读", "月饼", "🥮", "吃月饼 yue", "月"));
                out.add(new PinyinChar("yuan", "整体认读", "圆形", "⭕", "大圆圈 yuan", "元"));
                out.add(new PinyinChar("yin", "整体认读", "音乐", "🎵", "树荫下 yin", "因"));
                out.add(new PinyinChar("yun", "整体认读", "运动", "🏃", "做运动 yun", "云"));
                out.add(new PinyinChar("ying", "整体认读", "电影", "🎬", "看电影 ying", "鹰"));
                break;
            }
        }
        return out;
    }
}
