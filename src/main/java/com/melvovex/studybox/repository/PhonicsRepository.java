/*
 * Supplies static, in-memory phonics teaching data: 26 letters grouped into four units, and three
 * blending rules whose example words are split into phonemes. buildUnits and buildRules each
 * assemble their data on first call, store it in the public static fields unitList and ruleList,
 * and return that same list on later calls. Letters are made through createLetter, which derives
 * three audio keys from the letter and its example word. Rule words are BlendWord objects whose
 * Phoneme lists come from letterPhoneme or soundPhoneme, so each piece carries an audio key built
 * from a fixed pattern. Neither build method depends on the other having run.
 */
package com.melvovex.studybox.repository;

import java.util.ArrayList;
import java.util.List;

/**
 * 自然拼读数据仓库
 * 提供：A-Z 基础字母 Unit1-Unit4 + 拼读规则示例
 */
public final class PhonicsRepository {


    /**
     * A word used in a blending rule, with its emoji and Chinese meaning. The phoneme list carries
     * the sound-by-sound split that the rule demonstrates.
     */
    public static class BlendWord {
        public String word;   // "cat"
        public String icon;   // emoji
        public String cn;     // "小猫"
        /**
         * The list holds the word's pieces from left to right. In every word built by buildRules,
         * their text fields join back into the word, e.g. c+a+t = cat and ch+ee+se = cheese, so
         * reordering the list breaks that match.
         */
        public List<Phoneme> phonemes;
        public BlendWord(String word, String icon, String cn, List<Phoneme> phonemes) {
            this.word = word;
            this.icon = icon;
            this.cn = cn;
            this.phonemes = phonemes;
        }
    }

    // =============================
    // 1. 字母 Unit（PhonicsUnit / PhonicsLetter）
    // letterNamePhonetic 为字母名音；phonicsSound 为拼读字母音
    // =============================

    /** 字母单元 */
    public static class PhonicsUnit {
        public String unitId;      // unit1, unit2 ...
        public String unitName;    // 展示标题
        public List<PhonicsLetter> letterList;
        /**
         * Stores the given list by reference; buildUnits fills each letter list before passing it
         * in.
         */
        public PhonicsUnit(String unitId, String unitName, List<PhonicsLetter> letterList) {
            this.unitId = unitId;
            this.unitName = unitName;
            this.letterList = letterList;
        }
    }

    /** 字母信息 */
    public static class PhonicsLetter {
        public String letter;               // 展示用："Aa"
        public String letterNamePhonetic;   // 字母名音："/eɪ/"
        public String phonicsSound;         // 拼读字母音："/æ/"
        public String chineseHint;          // 中文提示："哎" 等谐音
        /**
         * Both nested objects are built by createLetter. The phonics audio key uses the uppercase
         * letter, so it equals the key letterPhoneme builds for the same letter inside rule words,
         * letting a unit card and a blend piece share one recording.
         */
        public ExampleWord exampleWord;     // 例词信息
        public AudioKey audioKey;           // 三段式音频
        public PhonicsLetter(String letter, String letterNamePhonetic, String phonicsSound, String chineseHint, ExampleWord exampleWord, AudioKey audioKey) {
            this.letter = letter;
            this.letterNamePhonetic = letterNamePhonetic;
            this.phonicsSound = phonicsSound;
            this.chineseHint = chineseHint;
            this.exampleWord = exampleWord;
            this.audioKey = audioKey;
        }
    }

    /**
     * Example word shown on a letter card. Its audio key is derived in createLetter from the word
     * text alone, so phonetic and icon do not enter the key.
     */
    public static class ExampleWord {
        public String word;    // "ant"
        public String phonetic;// "/ænt/"
        public String cnMean;  // "蚂蚁"
        public String icon;    // emoji
        public ExampleWord(String word, String phonetic, String cnMean, String icon) {
            this.word = word; this.phonetic = phonetic; this.cnMean = cnMean; this.icon = icon;
        }
    }

    /**
     * Three audio resource keys for one letter card: the letter's name, its phonics sound, and the
     * example word. All three are plain strings built from fixed prefixes.
     */
    public static class AudioKey {
        public String letterName; // 字母发音 key
        public String phonics;    // 拼读音 key
        public String exampleWord;// 例词音 key
        public AudioKey(String letterName, String phonics, String exampleWord) {
            this.letterName = letterName;
            this.phonics = phonics;
            this.exampleWord = exampleWord;
        }
    }

    // 工具：快速创建字母对象
    public static PhonicsLetter createLetter(String letter,
                                              String letterNamePhonetic,
                                              String phonicsSound,
                                              String chineseHint,
                                              String word,
                                              String wordPhonetic,
                                              String wordCnMeaning,
                                              String wordIcon,
                                              String upperChar) {
        ExampleWord ew = new ExampleWord(word, wordPhonetic, wordCnMeaning, wordIcon);
        // Example: upperChar "A" with word "ant" gives audio_letter_A_name, audio_letter_A_phonics
        // and audio_word_ant. upperChar is used exactly as passed with no case change, so callers
        // must supply it in uppercase to match the keys letterPhoneme produces.
        AudioKey ak = new AudioKey(
                "audio_letter_" + upperChar + "_name",
                "audio_letter_" + upperChar + "_phonics",
                "audio_word_" + word
        );
        return new PhonicsLetter(letter, letterNamePhonetic, phonicsSound, chineseHint, ew, ak);
    }

    /**
     * Caches filled by buildUnits and buildRules, null until the first call. They are public and
     * mutable, so any code that assigns them, or edits the lists they hold, changes what later
     * build calls return.
     */
    public static ArrayList<PhonicsUnit> unitList;
    public static ArrayList<PhonicsRule> ruleList;

    /**
     * Returns the cached list when it is set. Otherwise it builds four units holding 7, 7, 7 and 5
     * letters, 26 in all in alphabetical order, caches them and returns them. Every call after the
     * first returns the same list object, not a copy.
     */
    public static List<PhonicsUnit> buildUnits() {

        // Only a null cache triggers a build. Without this check, each call would allocate a fresh
        // set of units and overwrite the cached one.
        if (null != unitList){
            return unitList;
        }

        List<PhonicsUnit> units = new ArrayList<>();
        // Unit 1
        List<PhonicsLetter> u1 = new ArrayList<>();
        // Argument order is display letter, letter-name IPA, phonics IPA, Chinese hint, example
        // word, its IPA, its Chinese meaning, emoji, and finally the uppercase letter used only
        // for the audio keys.
        u1.add(createLetter("Aa", "/eɪ/", "/æ/", "哎", "ant", "/ænt/", "蚂蚁", "🐜", "A"));
        u1.add(createLetter("Bb", "/biː/", "/b/", "波", "ball", "/bɔːl/", "球", "⚽", "B"));
        u1.add(createLetter("Cc", "/siː/", "/k/", "克", "cat", "/kæt/", "小猫", "🐱", "C"));
        u1.add(createLetter("Dd", "/diː/", "/d/", "德", "dog", "/dɒɡ/", "小狗", "🐶", "D"));
        u1.add(createLetter("Ee", "/iː/", "/e/", "诶", "egg", "/eɡ/", "鸡蛋", "🥚", "E"));
        u1.add(createLetter("Ff", "/ef/", "/f/", "夫", "fish", "/fɪʃ/", "鱼", "🐟", "F"));
        u1.add(createLetter("Gg", "/dʒiː/", "/ɡ/", "歌", "goat", "/ɡəʊt/", "山羊", "🐐", "G"));
        // Unit ids run from unit1 to unit4 in order. Each title names the first and last letters
        // of that unit's list.
        units.add(new PhonicsUnit("unit1", "Unit1  Aa-Gg", u1));
        // Unit 2
        List<PhonicsLetter> u2 = new ArrayList<>();
        u2.add(createLetter("Hh", "/eɪtʃ/", "/h/", "喝", "hat", "/hæt/", "帽子", "🎩", "H"));
        u2.add(createLetter("Ii", "/aɪ/", "/ɪ/", "衣", "ink", "/ɪŋk/", "墨水", "🖊️", "I"));
        u2.add(createLetter("Jj", "/dʒeɪ/", "/dʒ/", "吱", "jam", "/dʒæm/", "果酱", "🍓", "J"));
        u2.add(createLetter("Kk", "/keɪ/", "/k/", "咳", "kite", "/kaɪt/", "风筝", "🪁", "K"));
        u2.add(createLetter("Ll", "/el/", "/l/", "乐", "leg", "/leɡ/", "腿", "🦵", "L"));
        u2.add(createLetter("Mm", "/em/", "/m/", "么", "mat", "/mæt/", "垫子", "🧘", "M"));
        u2.add(createLetter("Nn", "/en/", "/n/", "呢", "net", "/net/", "网", "🥅", "N"));
        units.add(new PhonicsUnit("unit2", "Unit2  Hh-Nn", u2));
        // Unit 3
        List<PhonicsLetter> u3 = new ArrayList<>();
        u3.add(createLetter("Oo", "/əʊ/", "/ɒ/", "凹", "ox", "/ɒks/", "公牛", "🐂", "O"));
        u3.add(createLetter("Pp", "/piː/", "/p/", "泼", "pen", "/pen/", "钢笔", "🖊️", "P"));
        u3.add(createLetter("Qq", "/kjuː/", "/kw/", "阔", "queen", "/kwiːn/", "女王", "👑", "Q"));
        u3.add(createLetter("Rr", "/ɑː(r)/", "/r/", "弱", "rat", "/ræt/", "老鼠", "🐭", "R"));
        u3.add(createLetter("Ss", "/es/", "/s/", "嘶", "sun", "/sʌn/", "太阳", "☀️", "S"));
        u3.add(createLetter("Tt", "/tiː/", "/t/", "特", "tap", "/tæp/", "水龙头", "🚰", "T"));
        u3.add(createLetter("Uu", "/juː/", "/ʌ/", "阿", "cup", "/kʌp/", "杯子", "🥤", "U"));
        units.add(new PhonicsUnit("unit3", "Unit3  Oo-Uu", u3));
        // Unit 4
        List<PhonicsLetter> u4 = new ArrayList<>();
        u4.add(createLetter("Vv", "/viː/", "/v/", "呜", "van", "/væn/", "厢式货车", "🚐", "V"));
        u4.add(createLetter("Ww", "/ˈdʌbljuː/", "/w/", "沃", "web", "/web/", "蜘蛛网", "🕸️", "W"));
        // Like Q's /kw/, X's phonics value is a two-sound cluster, /ks/. Its example word, box,
        // does not begin with the letter.
        u4.add(createLetter("Xx", "/eks/", "/ks/", "渴死", "box", "/bɒks/", "盒子", "📦", "X"));
        u4.add(createLetter("Yy", "/waɪ/", "/j/", "耶", "yak", "/jæk/", "牦牛", "🐃", "Y"));
        u4.add(createLetter("Zz", "/zed/", "/z/", "兹", "zoo", "/zuː/", "动物园", "🦓", "Z"));
        units.add(new PhonicsUnit("unit4", "Unit4  Vv-Zz", u4));

        // units was created as an ArrayList, so this cast succeeds. If the list construction above
        // changes to another List type, the cast will throw ClassCastException.
        unitList = (ArrayList<PhonicsUnit>) units;

        return units;
    }

    // =============================
    // 2. 拼读规则示例
    // =============================

    public static class PhonicsRule {
        public String name;      // 规则名称
        public String subtitle;  // 子标题
        /**
         * Display name and subtitle, plus the example words in the order they were listed. Each
         * word already carries its phoneme split.
         */
        public List<BlendWord> words; // 规则示例词

        public PhonicsRule(String name, String subtitle, List<BlendWord> words) {
            this.name = name;
            this.subtitle = subtitle;
            this.words = words;
        }
    }

    /**
     * One sound unit of a BlendWord: the letters shown, their IPA and an audio key. speak holds
     * the whole word the piece belongs to; both factory methods set it from their word argument.
     */
    public static class Phoneme {
        public String text;      // UI 显示文本，如："c"，"sh"
        public String ipa;       // IPA 音标，如："/k/"，"/ʃ/"
        public String audioKey;  // 音频 key，如："audio_letter_C_phonics"
        public String speak;     // 所属单词

        public Phoneme(String text, String ipa, String audioKey, String speak) {
            this.text = text;
            this.ipa = ipa;
            this.audioKey = audioKey;
            this.speak = speak;
        }
    }

    /**
     * Uses the same lazy caching as buildUnits. It builds three rules in a fixed order: CVC short
     * vowels with 18 words, consonant digraphs with 16 and magic e with 11. It stores the list in
     * ruleList and returns it, and later calls return that same list. Every word is split into
     * exactly three phonemes.
     */
    public static List<PhonicsRule> buildRules() {

        // Only a null value triggers a rebuild, so an empty list stored in ruleList is returned as
        // is.
        if (null != ruleList){
            return ruleList;
        }


        // Declared as List but created as an ArrayList, which the cast before caching relies on.
        List<PhonicsRule> rules = new ArrayList<>();

       // 规则1：CVC 短元音
           PhonicsRule cvc = new PhonicsRule(
                "CVC 短元音", "a · e · i · o · u",
                listOfBlendWords(
                        new BlendWord("cat", "🐱", "小猫",
                                listOfPhonemes(
                                        letterPhoneme("c", "/k/", "C", "cat"),
                                        letterPhoneme("a", "/æ/", "A", "cat"),
                                        letterPhoneme("t", "/t/", "T", "cat"))
                        ),
                        new BlendWord("hat", "🎩", "帽子",
                                listOfPhonemes(
                                        letterPhoneme("h", "/h/", "H", "hat"),
                                        letterPhoneme("a", "/æ/", "A", "hat"),
                                        letterPhoneme("t", "/t/", "T", "hat"))
                        ),
                        new BlendWord("map", "🗺️", "地图",
                                listOfPhonemes(
                                        letterPhoneme("m", "/m/", "M", "map"),
                                        letterPhoneme("a", "/æ/", "A", "map"),
                                        letterPhoneme("p", "/p/", "P", "map"))
                        ),
                        new BlendWord("bag", "🎒", "书包",
                                listOfPhonemes(
                                        letterPhoneme("b", "/b/", "B", "bag"),
                                        letterPhoneme("a", "/æ/", "A", "bag"),
                                        letterPhoneme("g", "/g/", "G", "bag"))
                        ),
                        new BlendWord("bed", "🛏️", "床",
                                listOfPhonemes(
                                        letterPhoneme("b", "/b/", "B", "bed"),
                                        letterPhoneme("e", "/e/", "E", "bed"),
                                        letterPhoneme("d", "/d/", "D", "bed"))
                        ),
                        new BlendWord("pen", "🖊️", "钢笔",
                                listOfPhonemes(
                                        letterPhoneme("p", "/p/", "P", "pen"),
                                        letterPhoneme("e", "/e/", "E", "pen"),
                                        letterPhoneme("n", "/n/", "N", "pen"))
                        ),
                        new BlendWord("hen", "🐔", "母鸡",
                                listOfPhonemes(
                                        letterPhoneme("h", "/h/", "H", "hen"),
                                        letterPhoneme("e", "/e/", "E", "hen"),
                                        letterPhoneme("n", "/n/", "N", "hen"))
                        ),
                        new BlendWord("net", "🥅", "网",
                                listOfPhonemes(
                                        letterPhoneme("n", "/n/", "N", "net"),
                                        letterPhoneme("e", "/e/", "E", "net"),
                                        letterPhoneme("t", "/t/", "T", "net"))
                        ),
                        new BlendWord("pig", "🐷", "猪",
                                listOfPhonemes(
                                        letterPhoneme("p", "/p/", "P", "pig"),
                                        letterPhoneme("i", "/ɪ/", "I", "pig"),
                                        letterPhoneme("g", "/g/", "G", "pig"))
                        ),
                        new BlendWord("sit", "🪑", "坐",
                                listOfPhonemes(
                                        letterPhoneme("s", "/s/", "S", "sit"),
                                        letterPhoneme("i", "/ɪ/", "I", "sit"),
                                        letterPhoneme("t", "/t/", "T", "sit"))
                        ),
                        new BlendWord("pin", "📌", "别针",
                                listOfPhonemes(
                                        letterPhoneme("p", "/p/", "P", "pin"),
                                        letterPhoneme("i", "/ɪ/", "I", "pin"),
                                        letterPhoneme("n", "/n/", "N", "pin"))
                        ),
                        new BlendWord("dog", "🐶", "小狗",
                                listOfPhonemes(
                                        letterPhoneme("d", "/d/", "D", "dog"),
                                        letterPhoneme("o", "/ɒ/", "O", "dog"),
                                        letterPhoneme("g", "/g/", "G", "dog"))
                        ),
                        new BlendWord("hot", "🔥", "热",
                                listOfPhonemes(
                                        letterPhoneme("h", "/h/", "H", "hot"),
                                        letterPhoneme("o", "/ɒ/", "O", "hot"),
                                        letterPhoneme("t", "/t/", "T", "hot"))
                        ),
                        new BlendWord("box", "📦", "盒子",
                                // x ~ /ks/
                                listOfPhonemes(
                                        letterPhoneme("b", "/b/", "B", "box"),
                                        letterPhoneme("o", "/ɒ/", "O", "box"),
                                        soundPhoneme("x", "/ks/", "box"))
                        ),
                        new BlendWord("sun", "☀️", "太阳",
                                listOfPhonemes(
                                        letterPhoneme("s", "/s/", "S", "sun"),
                                        letterPhoneme("u", "/ʌ/", "U", "sun"),
                                        letterPhoneme("n", "/n/", "N", "sun"))
                        ),
                        new BlendWord("cup", "🥤", "杯子",
                                listOfPhonemes(
                                        letterPhoneme("c", "/k/", "C", "cup"),
                                        letterPhoneme("u", "/ʌ/", "U", "cup"),
                                        letterPhoneme("p", "/p/", "P", "cup"))
                        ),
                        new BlendWord("bus", "🚌", "公交车",
                                listOfPhonemes(
                                        letterPhoneme("b", "/b/", "B", "bus"),
                                        letterPhoneme("u", "/ʌ/", "U", "bus"),
                                        letterPhoneme("s", "/s/", "S", "bus"))
                        ),
                        new BlendWord("bug", "🐛", "虫子",
                                listOfPhonemes(
                                        letterPhoneme("b", "/b/", "B", "bug"),
                                        letterPhoneme("u", "/ʌ/", "U", "bug"),
                                        letterPhoneme("g", "/g/", "G", "bug"))
                        )
                )
        );

           // CVC words use letterPhoneme for each single letter that keeps its unit phonics sound,
           // so they reuse the letter recordings. Only box's x goes through soundPhoneme, which
           // gives the key audio_sound_X_phonics.
           rules.add(cvc);

           // Examples are grouped by pair: sh, ch and th have three words each, ck has three and
           // ng has four. Multi-letter pieces, and vowels whose sound differs from the letter's
           // unit sound (bath's /ɑː/, cheese's ee), come from soundPhoneme.
           PhonicsRule digraph = new PhonicsRule(
                    "常见辅音组合", "sh · ch · th · ck · ng",
                    listOfBlendWords(
                            // ---------- sh ----------
                            new BlendWord("ship", "🚢", "轮船",
                                    listOfPhonemes(
                                            soundPhoneme("sh", "/ʃ/", "ship"),
                                            letterPhoneme("i", "/ɪ/", "I", "ship"),
                                            letterPhoneme("p", "/p/", "P", "ship"))
                            ),
                            new BlendWord("fish", "🐟", "鱼",
                                    listOfPhonemes(
                                            letterPhoneme("f", "/f/", "F", "fish"),
                                            letterPhoneme("i", "/ɪ/", "I", "fish"),
                                            soundPhoneme("sh", "/ʃ/", "fish"))
                            ),
                            new BlendWord("shop", "🏪", "商店",
                                    listOfPhonemes(
                                            soundPhoneme("sh", "/ʃ/", "shop"),
                                            letterPhoneme("o", "/ɒ/", "O", "shop"),
                                            letterPhoneme("p", "/p/", "P", "shop"))
                            ),
                            // ---------- ch ----------
                            new BlendWord("chin", "🧑", "下巴",
                                    listOfPhonemes(
                                            soundPhoneme("ch", "/tʃ/", "chin"),
                                            letterPhoneme("i", "/ɪ/", "I", "chin"),
                                            letterPhoneme("n", "/n/", "N", "chin"))
                            ),
                            new BlendWord("chick", "🐤", "小鸡",
                                    listOfPhonemes(
                                            soundPhoneme("ch", "/tʃ/", "chick"),
                                            letterPhoneme("i", "/ɪ/", "I", "chick"),
                                            soundPhoneme("ck", "/k/", "chick"))
                            ),
                            new BlendWord("cheese", "🧀", "奶酪",
                                    listOfPhonemes(
                                            soundPhoneme("ch", "/tʃ/", "cheese"),
                                            soundPhoneme("ee", "/iː/", "cheese"),
                                            soundPhoneme("se", "/z/", "cheese"))
                            ),
                            // ---------- th ----------
                            new BlendWord("thin", "📏", "薄的",
                                    listOfPhonemes(
                                            soundPhoneme("th", "/θ/", "thin"),
                                            letterPhoneme("i", "/ɪ/", "I", "thin"),
                                            letterPhoneme("n", "/n/", "N", "thin"))
                            ),
                            new BlendWord("this", "👉", "这个",
                                    listOfPhonemes(
                                            soundPhoneme("th", "/ð/", "this"),
                                            letterPhoneme("i", "/ɪ/", "I", "this"),
                                            letterPhoneme("s", "/s/", "S", "this"))
                            ),
                            new BlendWord("bath", "🛁", "洗澡",
                                    listOfPhonemes(
                                            letterPhoneme("b", "/b/", "B", "bath"),
                                            soundPhoneme("a", "/ɑː/", "bath"),
                                            soundPhoneme("th", "/θ/", "bath"))
                            ),
                            // ---------- ck ----------
                            new BlendWord("duck", "🦆", "鸭子",
                                    listOfPhonemes(
                                            letterPhoneme("d", "/d/", "D", "duck"),
                                            letterPhoneme("u", "/ʌ/", "U", "duck"),
                                            soundPhoneme("ck", "/k/", "duck"))
                            ),
                            new BlendWord("sock", "🧦", "袜子",
                                    listOfPhonemes(
                                            letterPhoneme("s", "/s/", "S", "sock"),
                                            letterPhoneme("o", "/ɒ/", "O", "sock"),
                                            soundPhoneme("ck", "/k/", "sock"))
                            ),
                            new BlendWord("kick", "🦵", "踢",
                                    listOfPhonemes(
                                            letterPhoneme("k", "/k/", "K", "kick"),
                                            letterPhoneme("i", "/ɪ/", "I", "kick"),
                                            soundPhoneme("ck", "/k/", "kick"))
                            ),
                            // ---------- ng ----------
                            new BlendWord("king", "🤴", "国王",
                                    listOfPhonemes(
                                            letterPhoneme("k", "/k/", "K", "king"),
                                            letterPhoneme("i", "/ɪ/", "I", "king"),
                                            soundPhoneme("ng", "/ŋ/", "king"))
                            ),
                            new BlendWord("ring", "💍", "戒指",
                                    listOfPhonemes(
                                            letterPhoneme("r", "/r/", "R", "ring"),
                                            letterPhoneme("i", "/ɪ/", "I", "ring"),
                                            soundPhoneme("ng", "/ŋ/", "ring"))
                            ),
                            new BlendWord("song", "🎵", "歌曲",
                                    listOfPhonemes(
                                            letterPhoneme("s", "/s/", "S", "song"),
                                            letterPhoneme("o", "/ɒ/", "O", "song"),
                                            soundPhoneme("ng", "/ŋ/", "song"))
                            ),
                            new BlendWord("wing", "🪽", "翅膀",
                                    listOfPhonemes(
                                            letterPhoneme("w", "/w/", "W", "wing"),
                                            letterPhoneme("i", "/ɪ/", "I", "wing"),
                                            soundPhoneme("ng", "/ŋ/", "wing"))
                            )
                    )
            );

            // Rules are appended in display order, and ruleList keeps that order.
            rules.add(digraph);

    // Magic-e words split into a consonant, the vowel, and then the final consonant plus e as one
    // piece, e.g. cake → c, a, ke. The long vowel uses soundPhoneme because /eɪ/, /aɪ/, /əʊ/ and
    // /juː/ differ from each letter's short phonics sound. The trailing piece gets a key such as
    // audio_sound_KE_phonics.
    PhonicsRule magicE = new PhonicsRule(
            "魔法 e · 长元音", "词尾 e 让元音变长",
            listOfBlendWords(
                    // ---------- a-e → /eɪ/ ----------
                    new BlendWord("cake", "🍰", "蛋糕",
                            listOfPhonemes(
                                    letterPhoneme("c", "/k/", "C", "cake"),
                                    soundPhoneme("a", "/eɪ/", "cake"),
                                    soundPhoneme("ke", "/k/", "cake"))
                    ),
                    new BlendWord("gate", "🚪", "大门",
                            listOfPhonemes(
                                    letterPhoneme("g", "/g/", "G", "gate"),
                                    soundPhoneme("a", "/eɪ/", "gate"),
                                    soundPhoneme("te", "/t/", "gate"))
                    ),
                    new BlendWord("name", "🏷️", "名字",
                            listOfPhonemes(
                                    letterPhoneme("n", "/n/", "N", "name"),
                                    soundPhoneme("a", "/eɪ/", "name"),
                                    soundPhoneme("me", "/m/", "name"))
                    ),
                    // ---------- i-e → /aɪ/ ----------
                    new BlendWord("bike", "🚲", "自行车",
                            listOfPhonemes(
                                    letterPhoneme("b", "/b/", "B", "bike"),
                                    soundPhoneme("i", "/aɪ/", "bike"),
                                    soundPhoneme("ke", "/k/", "bike"))
                    ),
                    new BlendWord("kite", "🪁", "风筝",
                            listOfPhonemes(
                                    letterPhoneme("k", "/k/", "K", "kite"),
                                    soundPhoneme("i", "/aɪ/", "kite"),
                                    soundPhoneme("te", "/t/", "kite"))
                    ),
                    new BlendWord("five", "5️⃣", "五",
                            listOfPhonemes(
                                    letterPhoneme("f", "/f/", "F", "five"),
                                    soundPhoneme("i", "/aɪ/", "five"),
                                    soundPhoneme("ve", "/v/", "five"))
                    ),
                    // ---------- o-e → /əʊ/ ----------
                    new BlendWord("nose", "👃", "鼻子",
                            listOfPhonemes(
                                    letterPhoneme("n", "/n/", "N", "nose"),
                                    soundPhoneme("o", "/əʊ/", "nose"),
                                    soundPhoneme("se", "/z/", "nose"))
                    ),
                    new BlendWord("home", "🏠", "家",
                            listOfPhonemes(
                                    letterPhoneme("h", "/h/", "H", "home"),
                                    soundPhoneme("o", "/əʊ/", "home"),
                                    soundPhoneme("me", "/m/", "home"))
                    ),
                    new BlendWord("rope", "🪢", "绳子",
                            listOfPhonemes(
                                    letterPhoneme("r", "/r/", "R", "rope"),
                                    soundPhoneme("o", "/əʊ/", "rope"),
                                    soundPhoneme("pe", "/p/", "rope"))
                    ),
                    // ---------- u-e → /ju:/ ----------
                    new BlendWord("cube", "🧊", "立方体",
                            listOfPhonemes(
                                    letterPhoneme("c", "/k/", "C", "cube"),
                                    soundPhoneme("u", "/juː/", "cube"),
                                    soundPhoneme("be", "/b/", "cube"))
                    ),
                    new BlendWord("tube", "🧪", "管子",
                            listOfPhonemes(
                                    letterPhoneme("t", "/t/", "T", "tube"),
                                    soundPhoneme("u", "/juː/", "tube"),
                                    soundPhoneme("be", "/b/", "tube"))
                    )
            )
    );

            rules.add(magicE);

       // Safe only because rules was created as an ArrayList; changing how it is created would
       // make this cast throw.
       ruleList = (ArrayList<PhonicsRule>) rules;

         // Returns the object just cached, so the first call and all later calls share one list.
         return rules;
    }

    /**
     * Copies the varargs into a new raw ArrayList in argument order. The raw type lets the result
     * go where List<Phoneme> is expected, with only an unchecked warning. Zero arguments give an
     * empty list, null elements are added as they are, and a null array throws in the loop.
     */
    public static ArrayList listOfPhonemes(Phoneme...items){
        ArrayList phonemes = new ArrayList<Phoneme>();
        for (Phoneme s : items){
            phonemes.add(s);
        }
        return phonemes;
    }



    /**
     * Builds a phoneme whose audio key follows the per-letter phonics pattern that createLetter
     * uses, so the blend piece plays the letter's recorded sound. upper is uppercased here, so "c"
     * and "C" give the same key.
     */
    public static Phoneme letterPhoneme(String text, String ipa, String upper, String word) {
        // Example: letterPhoneme("c", "/k/", "C", "cat") yields the key audio_letter_C_phonics,
        // the same key Cc's card has in buildUnits.
        return new Phoneme(text, ipa, "audio_letter_" + upper.toUpperCase() + "_phonics", word);
    }

    /**
     * For sounds that have no letter entry of their own, the key is derived from the displayed
     * text itself, uppercased. The IPA does not take part in the key.
     */
    public static Phoneme soundPhoneme(String text, String ipa, String word) {
        // Example: soundPhoneme("sh", "/ʃ/", "ship") yields the key audio_sound_SH_phonics, and
        // soundPhoneme("ke", "/k/", "cake") yields audio_sound_KE_phonics.
        return new Phoneme(text, ipa, "audio_sound_" + text.toUpperCase() + "_phonics", word);
    }

    // 生成词列表
    public static ArrayList listOfBlendWords(BlendWord... items){
        // Same pattern as listOfPhonemes, applied to BlendWords: a fresh raw ArrayList in argument
        // order, passed straight into the PhonicsRule constructor's List<BlendWord> parameter.
        ArrayList words = new ArrayList<BlendWord>();
        for (BlendWord b : items) {
            words.add(b);
        }
        return words;



    }
}
