/*
 * Looks up tone-marked pinyin for single hanzi and for words, and makes wrong but plausible
 * variants of a syllable. getPinyin resolves a word in priority order: user overrides loaded by
 * loadOverrides, then word pinyin stored by cacheWordPinyin, then syllables built one character at
 * a time through getCharPinyin, which falls back to pinyin4j. switchInitial and shiftTone take a
 * correct syllable and change its initial or its tone, using INITIAL_GROUPS, TONE_MARKS and
 * VOWELS. All state sits in public static maps and lists shared by every caller, and only
 * loadOverrides is synchronized.
 */
package com.melvovex.studybox.repository;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import app.quiz2.UserPinyinStore;

/**
 * Pinyin lookup for single hanzi and words, with cached word pinyin and user overrides.
 */
public final class HanziPinyin {

    /**
     * Character-to-syllable map read by getCharPinyin and cacheWordPinyin; no method in this class
     * writes to it, so its entries must be put there from outside before those lookups can hit.
     */
    public static HashMap<Character, String> charPinyin = new HashMap<>();
    /**
     * Maps a word to its space-separated syllables; only cacheWordPinyin writes it, and getPinyin
     * consults it after the user overrides.
     */
    public static HashMap<String, String>    wordPinyin = new HashMap<>();
    /**
     * User overrides, checked first by getPinyin, so an entry here beats both the cached and the
     * computed pinyin.
     */
    public static HashMap<String, String> pinyinOverrides = new HashMap<>();
    /**
     * Clears before copying, so a word the user store no longer returns also loses its override
     * instead of lingering from an earlier load.
     */
    public static synchronized void loadOverrides(Context context) {
        pinyinOverrides.clear();
        pinyinOverrides.putAll(UserPinyinStore.loadUserPinyin(context));
    }
    public static ArrayList<Character> pendingChars = new ArrayList<>();
    public static boolean initialized = false;
    /** 已收录的字音，按首次出现的顺序。 */
    public static ArrayList<String> pinyinList = new ArrayList<>();

    /**
     * Builds the pinyin of hc.words from hc.pinyin for the entry's own character and from
     * charPinyin for the others, and stores it only if every character resolves.
     */
    public static void cacheWordPinyin(HanziRepository.HanziChar hc) {
        String words = hc.words;
        if (words == null || words.isEmpty()) return;
        // The word must contain the entry's own character, since that character is the only one
        // whose reading comes from hc rather than from charPinyin.
        if (!words.contains(hc.text)) return;
        // The first entry that manages to store a word's pinyin keeps it; later entries sharing
        // the same word never recompute or replace it.
        if (wordPinyin.containsKey(words)) return;

        StringBuilder py = new StringBuilder();
        for (int i = 0; i < words.length(); i++) {
            // Only hc.text's first character is compared, and every occurrence of it takes
            // hc.pinyin, so for words "星星" both syllables come from hc.pinyin.
            char c = words.charAt(i);
            // Use text pinyin for the hanzi itself
            String p = (c == hc.text.charAt(0)) ? hc.pinyin : charPinyin.get(c);
            if (p == null) return; // can't compute pinyin for this word
            if (py.length() > 0) py.append(' ');
            py.append(p);
        }
        // Example: text "长", pinyin "zhǎng", words "校长", and charPinyin holding 校 as "xiào" store
        // "xiào zhǎng"; if 校 is missing, the early return leaves the map unchanged.
        wordPinyin.put(words, py.toString());
    }

    /**
     * Shared random source for shiftTone, so the same input can give different results from call
     * to call.
     */
    public static final Random rng = new Random();
    /**
     * Configured in the static block to lowercase, tone marks and a real ü, which is the same form
     * TONE_MARKS and VOWELS match against.
     */
    public static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
    /**
     * Row r holds the four tone-marked forms of VOWELS[r]; columns are tones one to four in order,
     * which shiftTone relies on to swap tones within a row.
     */
    public static final char[][] TONE_MARKS;
    public static final char[] VOWELS;

    /**
     * switchInitial only swaps an initial for another member of the same group, never across
     * groups.
     */
    public static final String[][] INITIAL_GROUPS;

    /** Words followed by their space-separated pinyin. */
    public static final String[] pinyinOverrides0;

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        TONE_MARKS = new char[][]{
                {'ā','á','ǎ','à'},
                {'ē','é','ě','è'},
                {'ī','í','ǐ','ì'},
                {'ō','ó','ǒ','ò'},
                {'ū','ú','ǔ','ù'},
                {'ǖ','ǘ','ǚ','ǜ'},
        };
        VOWELS = new char[]{'a','e','i','o','u','ü'};
        INITIAL_GROUPS = new String[][]{
                {"b","p","m","f"}, {"d","t","n","l"}, {"g","k","h"},
                {"j","q","x"}, {"zh","ch","sh","r"}, {"z","c","s"},
        };
        // Each entry is a word, a space, then one syllable per character separated by spaces, as
        // in "一场雨 yī cháng yǔ".
        pinyinOverrides0 = new String[]{
                "爸爸 bà ba", "妈妈 mā ma", "哥哥 gē ge", "弟弟 dì di",
                "姐姐 jiě jie", "妹妹 mèi mei", "爷爷 yé ye", "奶奶 nǎi nai",
                "叔叔 shū shu", "姑姑 gū gu", "舅舅 jiù jiu", "姥姥 lǎo lao",
                "公公 gōng gong", "婆婆 pó po", "娃娃 wá wa", "孩子 hái zi",
                "儿子 ér zi", "鼻子 bí zi", "脖子 bó zi", "脑子 nǎo zi",
                "房子 fáng zi", "桌子 zhuō zi", "椅子 yǐ zi", "凳子 dèng zi",
                "屋子 wū zi", "被子 bèi zi", "裤子 kù zi", "鞋子 xié zi",
                "袜子 wà zi", "帽子 mào zi", "胡子 hú zi", "狮子 shī zi",
                "兔子 tù zi", "猴子 hóu zi", "燕子 yàn zi", "蚊子 wén zi",
                "虫子 chóng zi", "狐狸 hú li", "胆子 dǎn zi", "句子 jù zi",
                "筷子 kuài zi", "例子 lì zi", "名字 míng zi", "日子 rì zi",
                "样子 yàng zi", "竹子 zhú zi", "种子 zhǒng zi", "影子 yǐng zi",
                "院子 yuàn zi", "盘子 pán zi", "盒子 hé zi", "袋子 dài zi",
                "瓶子 píng zi", "裙子 qún zi", "辫子 biàn zi", "村子 cūn zi",
                "胖子 pàng zi", "瘦子 shòu zi", "妻子 qī zi", "孙子 sūn zi",
                "侄子 zhí zi", "嫂子 sǎo zi", "婶子 shěn zi", "盖子 gài zi",
                "本子 běn zi", "石头 shí tou", "木头 mù tou", "骨头 gǔ tou",
                "馒头 mán tou", "枕头 zhěn tou", "舌头 shé tou", "眉头 méi tou",
                "拳头 quán tou", "指头 zhǐ tou", "我们 wǒ men", "你们 nǐ men",
                "他们 tā men", "她们 tā men", "它们 tā men", "咱们 zán men",
                "人们 rén men", "孩子们 hái zi men", "什么 shén me", "怎么 zěn me",
                "多么 duō me", "这么 zhè me", "那么 nà me", "知识 zhī shi",
                "漂亮 piào liang", "窗户 chuāng hu", "衣服 yī fu", "眼睛 yǎn jing",
                "耳朵 ěr duo", "萝卜 luó bo", "豆腐 dòu fu", "明白 míng bai",
                "热闹 rè nao", "头发 tóu fa", "星星 xīng xing", "休息 xiū xi",
                "喜欢 xǐ huan", "学生 xué sheng", "先生 xiān sheng", "姑娘 gū niang",
                "太阳 tài yang", "月亮 yuè liang", "云彩 yún cai", "时候 shí hou",
                "事情 shì qing", "东西 dōng xi", "朋友 péng you", "告诉 gào su",
                "知道 zhī dao", "认识 rèn shi", "意思 yì si", "主意 zhǔ yi",
                "谢谢 xiè xie", "客气 kè qi", "舒服 shū fu", "精神 jīng shen",
                "机灵 jī ling", "糊涂 hú tu", "蘑菇 mó gu", "葫芦 hú lu",
                "葡萄 pú tao", "喇叭 lǎ ba", "胳膊 gē bo", "商量 shāng liang",
                "折腾 zhē teng", "琢磨 zuó mo", "招呼 zhāo hu", "在乎 zài hu",
                "佩服 pèi fu", "便宜 pián yi", "麻烦 má fan", "大夫 dài fu",
                "本事 běn shi", "力气 lì qi", "运气 yùn qi", "脾气 pí qi",
                "小气 xiǎo qi", "聪明 cōng ming", "冤枉 yuān wang", "窟窿 kū long",
                "哆嗦 duō suo", "唠叨 láo dao", "吓唬 xià hu", "地方 dì fang",
                "早上 zǎo shang", "晚上 wǎn shang", "地上 dì shang", "天上 tiān shang",
                "路上 lù shang", "街上 jiē shang", "身上 shēn shang", "桌上 zhuō shang",
                "床上 chuáng shang", "楼上 lóu shang", "山上 shān shang", "树上 shù shang",
                "别人 bié ren", "师傅 shī fu", "师父 shī fu", "护士 hù shi",
                "医生 yī sheng", "木匠 mù jiang", "铁匠 tiě jiang", "裁缝 cái feng",
                "结实 jiē shi", "老实 lǎo shi", "踏实 tā shi", "扎实 zhā shi",
                "快活 kuài huo", "忙活 máng huo", "养活 yǎng huo", "疙瘩 gē da",
                "眉毛 méi mao", "指甲 zhǐ jia", "唾沫 tuò mo", "出息 chū xi",
                "力量 lì liang", "客气 kè qi", "福气 fú qi", "和气 hé qi",
                "面子 miàn zi", "里子 lǐ zi", "身子 shēn zi", "肚子 dù zi",
                "厂子 chǎng zi", "虫子 chóng zi", "狮子 shī zi", "长大 zhǎng dà",
                "成长 chéng zhǎng", "长高 zhǎng gāo", "长江 cháng jiāng", "长城 cháng chéng",
                "长短 cháng duǎn", "长期 cháng qī", "校长 xiào zhǎng", "班长 bān zhǎng",
                "队长 duì zhǎng", "生长 shēng zhǎng", "音乐 yīn yuè", "快乐 kuài lè",
                "欢乐 huān lè", "乐队 yuè duì", "乐器 yuè qì", "乐曲 yuè qǔ",
                "乐趣 lè qù", "乐园 lè yuán", "银行 yín háng", "行走 xíng zǒu",
                "行动 xíng dòng", "行为 xíng wéi", "一行 yī háng", "行列 háng liè",
                "行业 háng yè", "旅行 lǚ xíng", "行人 xíng rén", "进行 jìn xíng",
                "自行车 zì xíng chē", "航空 háng kōng", "睡觉 shuì jiào", "午觉 wǔ jiào",
                "觉得 jué de", "感觉 gǎn jué", "视觉 shì jué", "听觉 tīng jué",
                "觉醒 jué xǐng", "着急 zháo jí", "着火 zháo huǒ", "着凉 zháo liáng",
                "穿着 chuān zhuó", "看着 kàn zhe", "走着 zǒu zhe", "听着 tīng zhe",
                "说着 shuō zhe", "笑着 xiào zhe", "拿着 ná zhe", "顺着 shùn zhe",
                "沿着 yán zhe", "朝着 cháo zhe", "着重 zhuó zhòng", "着手 zhuó shǒu",
                "重新 chóng xīn", "重复 chóng fù", "重来 chóng lái", "重量 zhòng liàng",
                "重要 zhòng yào", "重点 zhòng diǎn", "轻重 qīng zhòng", "重大 zhòng dà",
                "调整 tiáo zhěng", "空调 kōng tiáo", "调节 tiáo jié", "调动 diào dòng",
                "调查 diào chá", "音调 yīn diào", "曲调 qǔ diào", "单调 dān diào",
                "方便 fāng biàn", "便利 biàn lì", "漂亮 piào liang", "漂流 piāo liú",
                "漂泊 piāo bó", "漂白 piǎo bái", "漂洗 piǎo xǐ", "石磨 shí mò",
                "磨刀 mó dāo", "磨破 mó pò", "打磨 dǎ mó", "磨坊 mò fáng",
                "教书 jiāo shū", "教课 jiāo kè", "教学 jiāo xué", "教育 jiào yù",
                "教室 jiào shì", "教师 jiào shī", "教练 jiào liàn", "种子 zhǒng zi",
                "种类 zhǒng lèi", "品种 pǐn zhǒng", "种地 zhòng dì", "种花 zhòng huā",
                "种田 zhòng tián", "发现 fā xiàn", "出发 chū fā", "发生 fā shēng",
                "发展 fā zhǎn", "头发 tóu fa", "理发 lǐ fà", "假发 jiǎ fà",
                "办法 bàn fǎ", "方法 fāng fǎ", "书法 shū fǎ", "场地 chǎng dì",
                "广场 guǎng chǎng", "操场 cāo chǎng", "一场雨 yī cháng yǔ", "服务 fú wù",
                "衣服 yī fu", "服从 fú cóng", "服务员 fú wù yuán", "西藏 xī zàng",
                "收藏 shōu cáng", "宝藏 bǎo zàng", "藏族 zàng zú", "躲藏 duǒ cáng",
                "朝阳 zhāo yáng", "朝代 cháo dài", "朝向 cháo xiàng", "朝前 cháo qián",
                "放假 fàng jià", "真假 zhēn jiǎ", "假如 jiǎ rú", "假装 jiǎ zhuāng",
                "烟雾 yān wù", "淹没 yān mò", "埋没 mái mò", "埋怨 mán yuàn",
                "埋藏 mái cáng", "劳累 láo lèi", "积累 jī lěi", "果实 guǒ shí",
                "结冰 jié bīng", "结束 jié shù", "结果 jié guǒ", "干脆 gān cuì",
                "干部 gàn bù", "干净 gān jìng", "相干 xiāng gān", "互相 xiāng hù",
                "相信 xiāng xìn", "照相 zhào xiàng", "相片 xiàng piàn", "宰相 zǎi xiàng",
                "相同 xiāng tóng", "相识 xiāng shí", "长相 zhǎng xiàng", "爱好 ài hào",
                "好奇 hào qí", "好像 hǎo xiàng", "好听 hǎo tīng", "好人 hǎo rén",
                "好处 hǎo chù", "好事 hǎo shì", "还是 hái shì", "还有 hái yǒu",
                "还好 hái hǎo", "还书 huán shū", "归还 guī huán", "还给 huán gěi",
                "都是 dōu shì", "都有 dōu yǒu", "都会 dōu huì", "都市 dū shì",
                "首都 shǒu dū", "城市 chéng shì", "数字 shù zì", "数学 shù xué",
                "数数 shǔ shù", "数星星 shǔ xīng xing", "多少 duō shǎo", "少数 shǎo shù",
                "少年 shào nián", "散步 sàn bù", "散会 sàn huì", "松散 sōng sǎn",
                "散文 sǎn wén", "为了 wèi le", "因为 yīn wèi", "为什么 wèi shén me",
                "作为 zuò wéi", "为人 wéi rén", "认为 rèn wéi", "弯曲 wān qū",
                "歌曲 gē qǔ", "曲子 qǔ zi", "应该 yīng gāi", "应当 yīng dāng",
                "答应 dā ying", "应用 yìng yòng", "反应 fǎn yìng", "正好 zhèng hǎo",
                "正确 zhèng què", "正在 zhèng zài", "正月 zhēng yuè", "中国 zhōng guó",
                "中间 zhōng jiān", "中午 zhōng wǔ", "中奖 zhòng jiǎng", "中毒 zhòng dú",
                "中暑 zhòng shǔ", "转身 zhuǎn shēn", "转学 zhuǎn xué", "转移 zhuǎn yí",
                "转动 zhuàn dòng", "旋转 xuán zhuǎn", "转圈 zhuàn quān", "传说 chuán shuō",
                "传递 chuán dì", "传达 chuán dá", "传记 zhuàn jì", "水浒传 shuǐ hǔ zhuàn",
                "一场 yī cháng", "漂亮 piào liang"
        };
    }

    /**
     * Replace the initial of a pinyin string with a wrong but plausible one.
     * Same finals, different initials; null if the initial has no alternative of the same length.
     */
    public static String switchInitial(String pinyin) {
        // Groups are scanned in order and the first prefix match decides, so the zh/ch/sh group
        // must precede z/c/s; otherwise "zhǎng" would be read as initial "z" with final "hǎng".
        for (String[] group : INITIAL_GROUPS) {
            for (String initial : group) {
                if (pinyin.startsWith(initial)) {
                    for (String alt : group) {
                        // Picks the first other member of equal length, so the result is fixed:
                        // "bà" gives "pà", "zhǎng" gives "chǎng", and "rì" gives null because r's
                        // group has no other one-letter initial.
                        if (!alt.equals(initial) && alt.length() == initial.length()) {
                            return alt + pinyin.substring(initial.length());
                        }
                    }
                    // Once an initial has matched, no other group is tried, even when the match
                    // found no alternative.
                    return null;
                }
            }
        }
        // Reached for syllables whose start is in no group, such as "ài" or ones beginning with y
        // or w.
        return null;
    }

    /**
     * Changes the first tone-marked vowel to a different tone; if there is none,
     * puts a random tone on the first plain vowel.
     * @return the changed pinyin, or null if no vowel was found.
     */
    public static String shiftTone(String pinyin) {
        // The first pass looks for the earliest tone-marked vowel anywhere in the syllable, so in
        // "xiǎo" the plain i is skipped and ǎ is changed.
        for (int i = 0; i < pinyin.length(); i++) {
            char c = pinyin.charAt(i);
            for (int row = 0; row < TONE_MARKS.length; row++) {
                for (int col = 0; col < 4; col++) {
                    if (c == TONE_MARKS[row][col]) {
                        // Adding 1 to 3 modulo 4 never returns the old column: for ǎ (column 2)
                        // draws 0, 1, 2 give à, ā, á, and the vowel stays the same because the row
                        // is unchanged.
                        int newCol = (col + 1 + rng.nextInt(3)) % 4;
                        return pinyin.substring(0, i) + TONE_MARKS[row][newCol] + pinyin.substring(i + 1);
                    }
                }
            }
        }
        // Runs only when no marked vowel exists, such as a neutral-tone syllable like "ba", whose
        // first plain vowel gets any of the four tones.
        for (int i = 0; i < pinyin.length(); i++) {
            char c = pinyin.charAt(i);
            for (int v = 0; v < VOWELS.length; v++) {
                if (c == VOWELS[v]) {
                    int newTone = rng.nextInt(4);
                    // VOWELS[v] and TONE_MARKS[v] are the same vowel, so the letter keeps its
                    // identity and only gains a mark.
                    return pinyin.substring(0, i) + TONE_MARKS[v][newTone] + pinyin.substring(i + 1);
                }
            }
        }
        return null;
    }

    /**
     * Returns the cached syllable if charPinyin has one, otherwise the first pinyin4j reading,
     * normalized to the tone marks used here.
     */
    public static String getCharPinyin(char c) {
        String cached = charPinyin.get(c);
        if (cached != null) return cached;
        try {
            String[] result = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            // For a polyphonic character, only the first reading pinyin4j lists is used. A char
            // pinyin4j cannot read yields null.
            // pinyin4j writes the third tone with a breve (ă ĕ ĭ ŏ ŭ); the data and TONE_MARKS use the caron (ǎ ě ǐ ǒ ǔ).
            if (result != null && result.length > 0) return result[0].replace('\u0103', '\u01ce').replace('\u0115', '\u011b')
                    .replace('\u012d', '\u01d0').replace('\u014f', '\u01d2').replace('\u016d', '\u01d4');
        } catch (Exception ignored) {}
        // Also reached when pinyin4j throws, since the catch swallows every exception; the
        // pinyin4j result is never stored in charPinyin, so each miss queries pinyin4j again.
        return null;
    }

    /**
     * Returns null for a null or empty word, so callers can't tell that case apart from a word
     * that has a character without pinyin.
     */
    public static String getPinyin(String word) {
        if (word == null || word.isEmpty()) return null;
        String override = pinyinOverrides.get(word);
        if (override != null) return override;
        String cached = wordPinyin.get(word);
        if (cached != null) return cached;
        StringBuilder py = new StringBuilder();
        for (int i = 0; i < word.length(); i++) {
            String p = getCharPinyin(word.charAt(i));
            // One unreadable character, such as a digit that pinyin4j has no reading for, makes
            // the whole word null rather than giving partial pinyin.
            if (p == null) return null;
            if (py.length() > 0) py.append(' ');
            py.append(p);
        }
        // A result built character by character is not put into wordPinyin, so the same word is
        // rebuilt on every call.
        return py.toString();
    }
}
