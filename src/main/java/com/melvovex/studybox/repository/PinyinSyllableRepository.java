/*
 * Supplies a hand-written table of Hanyu Pinyin syllables. Each entry pairs an initial with a
 * tone-marked final and the syllable as it is written. The one static method builds a new
 * ArrayList on every call by appending entries in code order, grouped by initial in the sequence
 * b, p, m, f, d, t, n, l, g, k, h, j, q, x, zh, ch, sh, r, z, c, s. Nothing is cached or shared
 * between calls, so the class holds no state and the caller owns each returned list. The written
 * form is stored rather than computed because after j, q and x the ü of a final is written as u.
 */
package com.melvovex.studybox.repository;

import java.util.ArrayList;

/**
 * 汉语拼音音节库。
 * 按声母分组，收录声母+韵母的带声调组合。
 */
public final class PinyinSyllableRepository {

    /**
     * Holder for one table entry. All three fields are final and set only by the constructor,
     * which stores its arguments as given with no checks, so null or mismatched parts are kept as
     * they are. No equals or hashCode is declared, so two entries built from the same strings
     * compare by identity; to match entries, compare a field such as result with String.equals.
     */
    public static final class Syllable {
        /**
         * One letter for most initials and two for zh, ch and sh, so the length of the initial is
         * not fixed and must be taken from this field rather than assumed to be one character.
         */
        public final String sheng;    // 声母
        /**
         * Everything after the initial, including any medial i, u or ü, with the tone mark on a
         * vowel, for example iāo in jiāo or uī in guī. After j, q and x it keeps the ü spelling
         * (ǖ, üé, üān), so yun is the phonetic final and not always the written tail of result.
         */
        public final String yun;      // 韵母（带声调）
        /**
         * For most entries this equals sheng + yun, as "b" + "āo" gives "bāo". The ü finals after
         * j, q and x differ: "q" + "üán" concatenates to "qüán", while result holds "quán". Code
         * that rebuilds result from the other two fields must apply that rewrite.
         */
        public final String result;   // 拼音结果（带声调）
        /**
         * Assigns the three fields as passed. result is not compared with sheng and yun, so
         * keeping the three consistent is up to whoever writes the entry.
         */
        public Syllable(String sheng, String yun, String result) {
            this.sheng = sheng;
            this.yun   = yun;
            this.result = result;
        }
    }

    /**
     * Builds the whole table on every call by allocating a new list and a new Syllable for each
     * entry. Time and memory grow with the table size, and each returned list is independent:
     * adding, removing or sorting in one never affects the list from another call. List order is
     * exactly the order of the add calls, so the first element is bā and the last is sòng. The
     * return type is ArrayList, so callers get indexed get without a cast.
     */
    public static ArrayList<Syllable> allSyllables() {
        // Starts at the default capacity, so the backing array grows several times while hundreds
        // of entries are appended. The final size comes only from the add calls below and is not
        // declared as a constant anywhere.
        ArrayList<Syllable> list = new ArrayList<>();
        // ── b ──
        list.add(new Syllable("b", "ā",  "bā"));  list.add(new Syllable("b", "á",  "bá"));  list.add(new Syllable("b", "ǎ", "bǎ"));  list.add(new Syllable("b", "à", "bà"));
        // Each call passes the initial, the toned final and the spelled syllable. For this group
        // the spelled form is plain concatenation: bī is "b" + "ī".
        list.add(new Syllable("b", "ī",  "bī"));  list.add(new Syllable("b", "í",  "bí"));  list.add(new Syllable("b", "ǐ", "bǐ"));  list.add(new Syllable("b", "ì", "bì"));
        // The tone exists only as the mark on a vowel inside yun and result; there is no numeric
        // tone field. A caller that needs the tone number must read it from the mark, for example
        // ǔ in bǔ for the third tone.
        list.add(new Syllable("b", "ū",  "bū"));  list.add(new Syllable("b", "ú",  "bú"));  list.add(new Syllable("b", "ǔ", "bǔ"));  list.add(new Syllable("b", "ù", "bù"));
        // bai/bei/bao
        list.add(new Syllable("b", "āi", "bāi")); list.add(new Syllable("b", "ái", "bái")); list.add(new Syllable("b", "ǎi", "bǎi")); list.add(new Syllable("b", "ài", "bài"));
        // bēi, běi and bèi have no second-tone entry, so a final can contribute fewer than four
        // syllables. Callers must not assume groups of four or locate a tone by index arithmetic
        // such as start + tone − 1.
        list.add(new Syllable("b", "ēi", "bēi")); list.add(new Syllable("b", "ěi", "běi")); list.add(new Syllable("b", "èi", "bèi"));
        // Several add calls share one source row. Layout has no effect; only call order decides
        // position in the list.
        list.add(new Syllable("b", "āo", "bāo")); list.add(new Syllable("b", "áo", "báo")); list.add(new Syllable("b", "ǎo", "bǎo")); list.add(new Syllable("b", "ào", "bào"));

        // ── p ──
        list.add(new Syllable("p", "ā", "pā"));  list.add(new Syllable("p", "á",  "pá"));  list.add(new Syllable("p", "ǎ", "pǎ"));  list.add(new Syllable("p", "à", "pà"));
        // Under p the o final appears (pō to pò), while the b group holds no o entry. The set of
        // finals differs per initial, so the table cannot be regenerated by pairing every initial
        // with every final.
        list.add(new Syllable("p", "ī", "pī"));  list.add(new Syllable("p", "í",  "pí"));  list.add(new Syllable("p", "ǐ", "pǐ"));  list.add(new Syllable("p", "ì", "pì"));
        list.add(new Syllable("p", "ō", "pō"));  list.add(new Syllable("p", "ó",  "pó"));  list.add(new Syllable("p", "ǒ", "pǒ"));  list.add(new Syllable("p", "ò", "pò"));
        list.add(new Syllable("p", "ū", "pū"));  list.add(new Syllable("p", "ú",  "pú"));  list.add(new Syllable("p", "ǔ", "pǔ"));  list.add(new Syllable("p", "ù", "pù"));
        // pāi to pài and the rows around it show that for p each listed final has all four tones,
        // unlike the three-tone ei set under b.
        list.add(new Syllable("p", "āi", "pāi"));list.add(new Syllable("p", "ái", "pái"));list.add(new Syllable("p", "ǎi", "pǎi"));list.add(new Syllable("p", "ài", "pài"));
        list.add(new Syllable("p", "āo", "pāo"));list.add(new Syllable("p", "áo", "páo"));list.add(new Syllable("p", "ǎo", "pǎo"));list.add(new Syllable("p", "ào", "pào"));

        // ── m ──
        list.add(new Syllable("m", "ā", "mā"));  list.add(new Syllable("m", "á",  "má"));  list.add(new Syllable("m", "ǎ", "mǎ"));  list.add(new Syllable("m", "à", "mà"));
        // Under m the o row comes before the i row, while b and p list i first. Finals within a
        // group are therefore not in alphabetical order; a caller needing a sorted view must sort
        // the returned list itself.
        list.add(new Syllable("m", "ō", "mō"));  list.add(new Syllable("m", "ó",  "mó"));  list.add(new Syllable("m", "ǒ", "mǒ"));  list.add(new Syllable("m", "ò", "mò"));
        list.add(new Syllable("m", "ī", "mī"));  list.add(new Syllable("m", "í",  "mí"));  list.add(new Syllable("m", "ǐ", "mǐ"));  list.add(new Syllable("m", "ì", "mì"));
        list.add(new Syllable("m", "ū", "mū"));  list.add(new Syllable("m", "ú",  "mú"));  list.add(new Syllable("m", "ǔ", "mǔ"));  list.add(new Syllable("m", "ù", "mù"));
        // māi, mǎi and mài have no second tone, so a lookup of mái finds no entry and the caller
        // must handle a missing match.
        list.add(new Syllable("m", "āi", "māi"));list.add(new Syllable("m", "ǎi", "mǎi"));list.add(new Syllable("m", "ài", "mài"));
        // mēi through mèi has all four tones, where the b group had three, so the count per final
        // depends on the initial as well as the final.
        list.add(new Syllable("m", "ēi", "mēi"));list.add(new Syllable("m", "éi", "méi"));list.add(new Syllable("m", "ěi", "měi"));list.add(new Syllable("m", "èi", "mèi"));
        list.add(new Syllable("m", "āo", "māo"));list.add(new Syllable("m", "áo", "máo"));list.add(new Syllable("m", "ǎo", "mǎo"));list.add(new Syllable("m", "ào", "mào"));

        // ── f ──
        list.add(new Syllable("f", "ā", "fā"));  list.add(new Syllable("f", "á",  "fá"));  list.add(new Syllable("f", "ǎ", "fǎ"));  list.add(new Syllable("f", "à", "fà"));
        // Only the first and second tones of fo are listed. A query for a third- or fourth-tone fo
        // returns nothing.
        list.add(new Syllable("f", "ō", "fō"));  list.add(new Syllable("f", "ó",  "fó"));
        list.add(new Syllable("f", "ēi", "fēi"));list.add(new Syllable("f", "éi", "féi"));list.add(new Syllable("f", "ěi", "fěi"));list.add(new Syllable("f", "èi", "fèi"));
        // fū to fù follows the ei set, so under f the u final comes after ei, not before it as
        // under b.
        list.add(new Syllable("f", "ū", "fū"));  list.add(new Syllable("f", "ú",  "fú"));  list.add(new Syllable("f", "ǔ", "fǔ"));  list.add(new Syllable("f", "ù", "fù"));

        // ── d ──
        list.add(new Syllable("d", "ā",  "dā"));  list.add(new Syllable("d", "á",  "dá"));  list.add(new Syllable("d", "ǎ",  "dǎ"));  list.add(new Syllable("d", "à",  "dà"));
        // dē and dé are the only e-final entries for d, a final with two tones here.
        list.add(new Syllable("d", "ē",  "dē"));  list.add(new Syllable("d", "é",  "dé"));
        list.add(new Syllable("d", "ī",  "dī"));  list.add(new Syllable("d", "í",  "dí"));  list.add(new Syllable("d", "ǐ",  "dǐ"));  list.add(new Syllable("d", "ì",  "dì"));
        list.add(new Syllable("d", "ū",  "dū"));  list.add(new Syllable("d", "ú",  "dú"));  list.add(new Syllable("d", "ǔ",  "dǔ"));  list.add(new Syllable("d", "ù",  "dù"));
        list.add(new Syllable("d", "āi", "dāi")); list.add(new Syllable("d", "ǎi", "dǎi")); list.add(new Syllable("d", "ài", "dài"));
        list.add(new Syllable("d", "āo", "dāo")); list.add(new Syllable("d", "ǎo", "dǎo")); list.add(new Syllable("d", "ào", "dào"));
        list.add(new Syllable("d", "ōu", "dōu")); list.add(new Syllable("d", "ǒu", "dǒu")); list.add(new Syllable("d", "òu", "dòu"));
        // Finals with a medial are stored whole in yun: diū has yun iū and duì has yun uì. Only
        // the initial is split off, so the tone mark can sit on the second letter of yun.
        list.add(new Syllable("d", "iū", "diū")); list.add(new Syllable("d", "uì", "duì"));
        // The nasal finals an, ang, eng and ing follow. The mark stays on the vowel before n or
        // ng, as in dǎng = "d" + "ǎng".
        list.add(new Syllable("d", "ān", "dān")); list.add(new Syllable("d", "ǎn", "dǎn")); list.add(new Syllable("d", "àn", "dàn"));
        list.add(new Syllable("d", "āng","dāng"));list.add(new Syllable("d", "ǎng","dǎng"));list.add(new Syllable("d", "àng","dàng"));
        list.add(new Syllable("d", "ēng","dēng"));list.add(new Syllable("d", "ěng","děng"));list.add(new Syllable("d", "èng","dèng"));
        list.add(new Syllable("d", "īng","dīng"));list.add(new Syllable("d", "ǐng","dǐng"));list.add(new Syllable("d", "ìng","dìng"));

        // ── t ──
        list.add(new Syllable("t", "ā", "tā"));  list.add(new Syllable("t", "ǎ",  "tǎ"));  list.add(new Syllable("t", "à", "tà"));
        // The t group opens with tā, tǎ and tà and then moves to i. Inserting any entry earlier in
        // the method shifts every later position, so stored list indexes do not stay valid across
        // edits to this table.
        list.add(new Syllable("t", "ī", "tī"));  list.add(new Syllable("t", "í",  "tí"));  list.add(new Syllable("t", "ǐ", "tǐ"));  list.add(new Syllable("t", "ì", "tì"));
        list.add(new Syllable("t", "ū", "tū"));  list.add(new Syllable("t", "ú",  "tú"));  list.add(new Syllable("t", "ǔ", "tǔ"));  list.add(new Syllable("t", "ù", "tù"));
        list.add(new Syllable("t", "āi", "tāi"));list.add(new Syllable("t", "ái", "tái"));list.add(new Syllable("t", "ài", "tài"));
        list.add(new Syllable("t", "āo", "tāo"));list.add(new Syllable("t", "áo", "táo"));list.add(new Syllable("t", "ǎo", "tǎo"));list.add(new Syllable("t", "ào", "tào"));
        // tīng to tìng closes the t group. The next entry starts n, and only the sheng value marks
        // that boundary in the list.
        list.add(new Syllable("t", "īng","tīng"));list.add(new Syllable("t", "íng","tíng"));list.add(new Syllable("t", "ǐng","tǐng"));list.add(new Syllable("t", "ìng","tìng"));

        // ── n ──
        list.add(new Syllable("n", "á", "ná"));  list.add(new Syllable("n", "ǎ", "nǎ"));  list.add(new Syllable("n", "à", "nà"));
        // The n group starts at ná with no first-tone a entry, so nā is not in the table.
        list.add(new Syllable("n", "ī", "nī"));  list.add(new Syllable("n", "í", "ní"));  list.add(new Syllable("n", "ǐ", "nǐ"));  list.add(new Syllable("n", "ì", "nì"));
        list.add(new Syllable("n", "ú", "nú"));  list.add(new Syllable("n", "ǔ", "nǔ"));  list.add(new Syllable("n", "ù", "nù"));
        list.add(new Syllable("n", "ái", "nái")); list.add(new Syllable("n", "ǎi","nǎi"));list.add(new Syllable("n", "ài","nài"));
        list.add(new Syllable("n", "áo", "náo")); list.add(new Syllable("n", "ǎo","nǎo"));list.add(new Syllable("n", "ào","nào"));
        // niú, niǔ and niù keep the medial i in yun (iú, iǔ, iù), the same layout the j, q and x
        // groups use.
        list.add(new Syllable("n", "iú", "niú"));list.add(new Syllable("n", "iǔ","niǔ"));list.add(new Syllable("n", "iù","niù"));
        // nín and nèn share one row although their finals differ; rows do not group by final.
        list.add(new Syllable("n", "ín", "nín")); list.add(new Syllable("n", "èn", "nèn"));
        list.add(new Syllable("n", "éng","néng"));list.add(new Syllable("n", "óng","nóng"));list.add(new Syllable("n", "òng","nòng"));

        // ── l ──
        list.add(new Syllable("l", "ā", "lā"));  list.add(new Syllable("l", "á", "lá"));  list.add(new Syllable("l", "ǎ", "lǎ"));  list.add(new Syllable("l", "à", "là"));
        // lè is the only e-final entry for l, and it is placed between the a and i rows.
        list.add(new Syllable("l", "è", "lè"));
        list.add(new Syllable("l", "ī", "lī"));  list.add(new Syllable("l", "í", "lí"));  list.add(new Syllable("l", "ǐ", "lǐ"));  list.add(new Syllable("l", "ì", "lì"));
        list.add(new Syllable("l", "ū", "lū"));  list.add(new Syllable("l", "ú", "lú"));  list.add(new Syllable("l", "ǔ", "lǔ"));  list.add(new Syllable("l", "ù", "lù"));
        list.add(new Syllable("l", "ái", "lái")); list.add(new Syllable("l", "ǎi","lǎi"));list.add(new Syllable("l", "ài","lài"));
        // léi through lèi gives l all four tones of ei, matching m and f, while b has three.
        list.add(new Syllable("l", "ēi", "lēi")); list.add(new Syllable("l", "éi", "léi")); list.add(new Syllable("l", "ěi","lěi"));list.add(new Syllable("l", "èi","lèi"));
        list.add(new Syllable("l", "āo", "lāo")); list.add(new Syllable("l", "áo","láo"));list.add(new Syllable("l", "ǎo","lǎo"));list.add(new Syllable("l", "ào","lào"));
        list.add(new Syllable("l", "óu", "lóu")); list.add(new Syllable("l", "ǒu","lǒu"));list.add(new Syllable("l", "òu","lòu"));
        // liú, liǔ and liù: as under n, the medial i is part of yun, so sheng stays "l".
        list.add(new Syllable("l", "iú", "liú")); list.add(new Syllable("l", "iǔ","liǔ"));list.add(new Syllable("l", "iù","liù"));
        list.add(new Syllable("l", "án", "lán")); list.add(new Syllable("l", "ǎn", "lǎn"));list.add(new Syllable("l", "àn", "làn"));
        list.add(new Syllable("l", "áng","láng"));list.add(new Syllable("l", "ǎng","lǎng"));list.add(new Syllable("l", "àng","làng"));
        // līng to lìng ends the l group. No map is built, so finding an entry by result means
        // scanning the list.
        list.add(new Syllable("l", "īng","līng"));list.add(new Syllable("l", "íng","líng"));list.add(new Syllable("l", "ǐng","lǐng"));list.add(new Syllable("l", "ìng","lìng"));

        // ── g ──
        list.add(new Syllable("g", "ē", "gē")); list.add(new Syllable("g", "é", "gé")); list.add(new Syllable("g", "ě", "gě")); list.add(new Syllable("g", "è", "gè"));
        // The g group starts from e rather than a. gū has no second-tone partner here.
        list.add(new Syllable("g", "ū", "gū")); list.add(new Syllable("g", "ǔ", "gǔ")); list.add(new Syllable("g", "ù", "gù"));
        list.add(new Syllable("g", "āi", "gāi")); list.add(new Syllable("g", "ǎi","gǎi"));list.add(new Syllable("g", "ài","gài"));
        // gěi is the only ei entry for g.
        list.add(new Syllable("g", "ěi","gěi"));
        list.add(new Syllable("g", "āo","gāo"));  list.add(new Syllable("g", "ǎo","gǎo"));list.add(new Syllable("g", "ào","gào"));
        list.add(new Syllable("g", "ōu","gōu"));  list.add(new Syllable("g", "ǒu","gǒu"));list.add(new Syllable("g", "òu","gòu"));
        // For g the ui forms are added before ua and uo. The medial u belongs to yun, so guó has
        // sheng "g" and yun "uó", not sheng "gu".
        list.add(new Syllable("g", "uī","guī"));  list.add(new Syllable("g", "uǐ","guǐ"));list.add(new Syllable("g", "uì","guì"));
        list.add(new Syllable("g", "uā","guā"));  list.add(new Syllable("g", "uà","guà"));list.add(new Syllable("g", "uō","guō"));
        list.add(new Syllable("g", "uó","guó"));  list.add(new Syllable("g", "uǒ","guǒ"));list.add(new Syllable("g", "uò","guò"));
        list.add(new Syllable("g", "ān", "gān")); list.add(new Syllable("g", "ǎn", "gǎn"));list.add(new Syllable("g", "àn","gàn"));
        list.add(new Syllable("g", "āng","gāng"));list.add(new Syllable("g", "ǎng","gǎng"));list.add(new Syllable("g", "àng","gàng"));
        list.add(new Syllable("g", "ēng","gēng"));list.add(new Syllable("g", "ěng","gěng"));list.add(new Syllable("g", "èng","gèng"));
        // gōng, gǒng and gòng close the g group. The next entries begin the k group with the same
        // e-first layout.
        list.add(new Syllable("g", "ōng","gōng"));list.add(new Syllable("g", "ǒng","gǒng"));list.add(new Syllable("g", "òng","gòng"));

        // ── k ──
        list.add(new Syllable("k", "ē", "kē")); list.add(new Syllable("k", "é", "ké")); list.add(new Syllable("k", "ě", "kě")); list.add(new Syllable("k", "è", "kè"));
        // kū, kǔ and kù mirror g: no second tone for the u final under this initial.
        list.add(new Syllable("k", "ū", "kū")); list.add(new Syllable("k", "ǔ", "kǔ")); list.add(new Syllable("k", "ù", "kù"));
        list.add(new Syllable("k", "āi", "kāi")); list.add(new Syllable("k", "ǎi","kǎi"));list.add(new Syllable("k", "ài","kài"));
        // Only kǎo and kào are listed for ao under k, so kāo and káo have no entry.
        list.add(new Syllable("k", "ǎo","kǎo"));list.add(new Syllable("k", "ào","kào"));
        list.add(new Syllable("k", "ōu","kōu"));  list.add(new Syllable("k", "ǒu","kǒu"));list.add(new Syllable("k", "òu","kòu"));
        list.add(new Syllable("k", "uī","kuī"));  list.add(new Syllable("k", "uǐ","kuǐ"));list.add(new Syllable("k", "uì","kuì"));
        // kuā, kuǎ and kuà use the same medial-u layout as the g group.
        list.add(new Syllable("k", "uā","kuā"));  list.add(new Syllable("k", "uǎ","kuǎ"));list.add(new Syllable("k", "uà","kuà"));
        list.add(new Syllable("k", "ān", "kān")); list.add(new Syllable("k", "ǎn", "kǎn"));list.add(new Syllable("k", "àn","kàn"));
        list.add(new Syllable("k", "āng","kāng"));list.add(new Syllable("k", "áng","káng"));list.add(new Syllable("k", "àng","kàng"));
        // One row can mix finals: kēng and kěng sit beside kōng, and the ong set continues on the
        // next row. Only call order carries meaning.
        list.add(new Syllable("k", "ēng","kēng"));list.add(new Syllable("k", "ěng","kěng"));list.add(new Syllable("k", "ōng","kōng"));
        list.add(new Syllable("k", "ǒng","kǒng"));list.add(new Syllable("k", "òng","kòng"));

        // ── h ──
        list.add(new Syllable("h", "ē", "hē")); list.add(new Syllable("h", "é", "hé")); list.add(new Syllable("h", "è", "hè"));
        // hū to hù lists all four tones of u for h, where g and k had three.
        list.add(new Syllable("h", "ū", "hū")); list.add(new Syllable("h", "ú", "hú")); list.add(new Syllable("h", "ǔ", "hǔ")); list.add(new Syllable("h", "ù", "hù"));
        list.add(new Syllable("h", "āi", "hāi")); list.add(new Syllable("h", "ái","hái"));list.add(new Syllable("h", "ǎi","hǎi"));list.add(new Syllable("h", "ài","hài"));
        // hēi is the only ei entry for h.
        list.add(new Syllable("h", "ēi", "hēi"));
        list.add(new Syllable("h", "āo","hāo"));  list.add(new Syllable("h", "áo","háo"));list.add(new Syllable("h", "ǎo","hǎo"));list.add(new Syllable("h", "ào","hào"));
        list.add(new Syllable("h", "óu","hóu"));  list.add(new Syllable("h", "ǒu","hǒu"));list.add(new Syllable("h", "òu","hòu"));
        list.add(new Syllable("h", "uī","huī"));  list.add(new Syllable("h", "uí","huí"));list.add(new Syllable("h", "uǐ","huǐ"));list.add(new Syllable("h", "uì","huì"));
        // huō shares a row with the ua forms, and its other tones continue on the next row.
        list.add(new Syllable("h", "uā","huā"));  list.add(new Syllable("h", "uá","huá"));list.add(new Syllable("h", "uà","huà"));list.add(new Syllable("h", "uō","huō"));
        list.add(new Syllable("h", "uó","huó"));  list.add(new Syllable("h", "uǒ","huǒ"));list.add(new Syllable("h", "uò","huò"));
        list.add(new Syllable("h", "án", "hán")); list.add(new Syllable("h", "ǎn", "hǎn"));list.add(new Syllable("h", "àn","hàn"));
        // háng and hàng only, and then héng and hèng. Several finals under h have two tones in
        // this table.
        list.add(new Syllable("h", "áng","háng"));list.add(new Syllable("h", "àng","hàng"));
        list.add(new Syllable("h", "éng","héng"));list.add(new Syllable("h", "èng","hèng"));
        list.add(new Syllable("h", "óng","hóng"));list.add(new Syllable("h", "ǒng","hǒng"));list.add(new Syllable("h", "òng","hòng"));

        // ── j ──
        list.add(new Syllable("j", "ī","jī"));   list.add(new Syllable("j", "í","jí"));   list.add(new Syllable("j", "ǐ","jǐ"));    list.add(new Syllable("j", "ì","jì"));
        // After j every final starts with i or ü, and no bare a or u appears, in line with the
        // pinyin rule that j, q and x combine only with i and ü finals.
        list.add(new Syllable("j", "iā","jiā")); list.add(new Syllable("j", "iá","jiá")); list.add(new Syllable("j", "iǎ","jiǎ"));  list.add(new Syllable("j", "ià","jià"));
        list.add(new Syllable("j", "iāo","jiāo"));list.add(new Syllable("j", "iáo","jiáo"));list.add(new Syllable("j", "iǎo","jiǎo"));list.add(new Syllable("j", "iào","jiào"));
        list.add(new Syllable("j", "iū","jiū")); list.add(new Syllable("j", "iǔ","jiǔ")); list.add(new Syllable("j", "iù","jiù"));
        list.add(new Syllable("j", "iē","jiē")); list.add(new Syllable("j", "ié","jié")); list.add(new Syllable("j", "iě","jiě"));  list.add(new Syllable("j", "iè","jiè"));
        // jīn, jǐn and jìn, then jīng, jǐng and jìng: second tones are missing for both nasal
        // finals under j.
        list.add(new Syllable("j", "īn","jīn")); list.add(new Syllable("j", "ǐn","jǐn")); list.add(new Syllable("j", "ìn","jìn"));
        list.add(new Syllable("j", "īng","jīng"));list.add(new Syllable("j", "ǐng","jǐng"));list.add(new Syllable("j", "ìng","jìng"));
        // ü after j → u (pinyin rule)
        list.add(new Syllable("j", "ǖ","jū")); list.add(new Syllable("j", "ǘ","jú")); list.add(new Syllable("j", "ǚ","jǔ")); list.add(new Syllable("j", "ǜ","jù"));
        // The ü finals keep ü in yun but lose the dots in result: "j" + "üé" gives "jué". For
        // these entries result must be written by hand, not built as sheng + yun.
        list.add(new Syllable("j", "üé","jué"));list.add(new Syllable("j", "üě","juě"));list.add(new Syllable("j", "üè","juè"));
        // When the mark falls on a letter after ü, as in üān, the ü carries no tone in yun, and
        // result only drops its dots: juān.
        list.add(new Syllable("j", "üān","juān"));list.add(new Syllable("j", "üǎn","juǎn"));list.add(new Syllable("j", "üàn","juàn"));
        // ǖn and ǜn carry the mark on ü itself, and result shows the same mark on a plain u: jūn,
        // jùn. Turning result back into yun means changing u to ü only after j, q and x; the u in
        // bū under b is a real u.
        list.add(new Syllable("j", "ǖn","jūn"));  list.add(new Syllable("j", "ǜn","jùn"));

        // ── q ──
        list.add(new Syllable("q", "ī","qī"));   list.add(new Syllable("q", "í","qí"));   list.add(new Syllable("q", "ǐ","qǐ"));    list.add(new Syllable("q", "ì","qì"));
        // q follows the same i and ü families as j, with more second-tone entries, such as qiá
        // here and qiú below.
        list.add(new Syllable("q", "iā","qiā")); list.add(new Syllable("q", "iá","qiá")); list.add(new Syllable("q", "iǎ","qiǎ"));  list.add(new Syllable("q", "ià","qià"));
        list.add(new Syllable("q", "iāo","qiāo"));list.add(new Syllable("q", "iáo","qiáo"));list.add(new Syllable("q", "iǎo","qiǎo"));list.add(new Syllable("q", "iào","qiào"));
        list.add(new Syllable("q", "iū","qiū")); list.add(new Syllable("q", "iú","qiú")); list.add(new Syllable("q", "iǔ","qiǔ"));  list.add(new Syllable("q", "iù","qiù"));
        list.add(new Syllable("q", "iē","qiē")); list.add(new Syllable("q", "ié","qié")); list.add(new Syllable("q", "iě","qiě"));  list.add(new Syllable("q", "iè","qiè"));
        list.add(new Syllable("q", "īn","qīn")); list.add(new Syllable("q", "ín","qín")); list.add(new Syllable("q", "ǐn","qǐn"));  list.add(new Syllable("q", "ìn","qìn"));
        list.add(new Syllable("q", "īng","qīng"));list.add(new Syllable("q", "íng","qíng"));list.add(new Syllable("q", "ǐng","qǐng"));list.add(new Syllable("q", "ìng","qìng"));
        // qū to qù: the whole ü final is one marked letter, so yun is a single character-like
        // vowel while result is two letters, q and u.
        list.add(new Syllable("q", "ǖ","qū")); list.add(new Syllable("q", "ǘ","qú")); list.add(new Syllable("q", "ǚ","qǔ")); list.add(new Syllable("q", "ǜ","qù"));
        // quē, qué and què have no third tone. Each yun begins with ü and each result with qu.
        list.add(new Syllable("q", "üē","quē"));list.add(new Syllable("q", "üé","qué"));list.add(new Syllable("q", "üè","què"));
        // quán, quǎn and quàn follow the same rewrite. Comparing yun directly with a substring of
        // result after the initial would fail for every entry in this set.
        list.add(new Syllable("q", "üán","quán"));list.add(new Syllable("q", "üǎn","quǎn"));list.add(new Syllable("q", "üàn","quàn"));

        // ── x ──
        list.add(new Syllable("x", "ī","xī"));   list.add(new Syllable("x", "í","xí"));   list.add(new Syllable("x", "ǐ","xǐ"));    list.add(new Syllable("x", "ì","xì"));
        // xiā to xià and the iao set below give x the same full four-tone layout as q.
        list.add(new Syllable("x", "iā","xiā")); list.add(new Syllable("x", "iá","xiá")); list.add(new Syllable("x", "iǎ","xiǎ"));  list.add(new Syllable("x", "ià","xià"));
        list.add(new Syllable("x", "iāo","xiāo"));list.add(new Syllable("x", "iáo","xiáo"));list.add(new Syllable("x", "iǎo","xiǎo"));list.add(new Syllable("x", "iào","xiào"));
        list.add(new Syllable("x", "iū","xiū")); list.add(new Syllable("x", "iǔ","xiǔ")); list.add(new Syllable("x", "iù","xiù"));
        list.add(new Syllable("x", "iē","xiē")); list.add(new Syllable("x", "ié","xié")); list.add(new Syllable("x", "iě","xiě"));  list.add(new Syllable("x", "iè","xiè"));
        // Only xīn and xìn are listed for in under x.
        list.add(new Syllable("x", "īn","xīn")); list.add(new Syllable("x", "ìn","xìn"));
        list.add(new Syllable("x", "īng","xīng"));list.add(new Syllable("x", "íng","xíng"));list.add(new Syllable("x", "ǐng","xǐng"));list.add(new Syllable("x", "ìng","xìng"));
        list.add(new Syllable("x", "ǖ","xū")); list.add(new Syllable("x", "ǘ","xú")); list.add(new Syllable("x", "ǚ","xǔ")); list.add(new Syllable("x", "ǜ","xù"));
        // xuē to xuè has all four tones. Each is spelled with u in result while yun keeps ü.
        list.add(new Syllable("x", "üē","xuē"));list.add(new Syllable("x", "üé","xué"));list.add(new Syllable("x", "üě","xuě"));list.add(new Syllable("x", "üè","xuè"));
        // The set starts at xuán, so a first-tone xuān query finds no entry.
        list.add(new Syllable("x", "üán","xuán"));list.add(new Syllable("x", "üǎn","xuǎn"));list.add(new Syllable("x", "üàn","xuàn"));

        // ── zh ──
        list.add(new Syllable("zh","ā","zhā")); list.add(new Syllable("zh","á","zhá")); list.add(new Syllable("zh","ǎ","zhǎ")); list.add(new Syllable("zh","à","zhà"));
        // Two-letter initial: sheng is "zh". To group entries, compare sheng rather than a prefix
        // of result, because "zhā".startsWith("z") is also true and would mix this group with z.
        list.add(new Syllable("zh","ē","zhē")); list.add(new Syllable("zh","é","zhé")); list.add(new Syllable("zh","ě","zhě")); list.add(new Syllable("zh","è","zhè"));
        // zhī to zhì stores i as an ordinary final with yun ī, the same way the i final is stored
        // under b and d.
        list.add(new Syllable("zh","ī","zhī")); list.add(new Syllable("zh","í","zhí")); list.add(new Syllable("zh","ǐ","zhǐ")); list.add(new Syllable("zh","ì","zhì"));
        list.add(new Syllable("zh","ū","zhū")); list.add(new Syllable("zh","ú","zhú")); list.add(new Syllable("zh","ǔ","zhǔ")); list.add(new Syllable("zh","ù","zhù"));
        list.add(new Syllable("zh","āi","zhāi")); list.add(new Syllable("zh","ái","zhái")); list.add(new Syllable("zh","ǎi","zhǎi")); list.add(new Syllable("zh","ài","zhài"));
        list.add(new Syllable("zh","āo","zhāo")); list.add(new Syllable("zh","áo","zháo")); list.add(new Syllable("zh","ǎo","zhǎo")); list.add(new Syllable("zh","ào","zhào"));
        list.add(new Syllable("zh","ōu","zhōu")); list.add(new Syllable("zh","óu","zhóu")); list.add(new Syllable("zh","ǒu","zhǒu")); list.add(new Syllable("zh","òu","zhòu"));
        // zhuī, zhuǐ and zhuì, then only zhuā and zhuǎ for ua: the number of entries per final is
        // not uniform.
        list.add(new Syllable("zh","uī","zhuī")); list.add(new Syllable("zh","uǐ","zhuǐ")); list.add(new Syllable("zh","uì","zhuì"));
        list.add(new Syllable("zh","uā","zhuā")); list.add(new Syllable("zh","uǎ","zhuǎ"));
        list.add(new Syllable("zh","ān","zhān")); list.add(new Syllable("zh","ǎn","zhǎn")); list.add(new Syllable("zh","àn","zhàn"));
        list.add(new Syllable("zh","ēn","zhēn")); list.add(new Syllable("zh","ěn","zhěn")); list.add(new Syllable("zh","èn","zhèn"));
        list.add(new Syllable("zh","āng","zhāng")); list.add(new Syllable("zh","ǎng","zhǎng")); list.add(new Syllable("zh","àng","zhàng"));
        list.add(new Syllable("zh","ēng","zhēng")); list.add(new Syllable("zh","ěng","zhěng")); list.add(new Syllable("zh","èng","zhèng"));
        // zhōng, zhǒng and zhòng are the last zh entries. The ch group follows.
        list.add(new Syllable("zh","ōng","zhōng")); list.add(new Syllable("zh","ǒng","zhǒng")); list.add(new Syllable("zh","òng","zhòng"));

        // ── ch ──
        list.add(new Syllable("ch", "ā","chā")); list.add(new Syllable("ch", "á","chá")); list.add(new Syllable("ch", "ǎ","chǎ")); list.add(new Syllable("ch", "à","chà"));
        // chē, chě and chè have no second tone under ch, while the zh and sh e sets have four.
        list.add(new Syllable("ch", "ē","chē")); list.add(new Syllable("ch", "ě","chě")); list.add(new Syllable("ch", "è","chè"));
        list.add(new Syllable("ch", "ī","chī")); list.add(new Syllable("ch", "í","chí")); list.add(new Syllable("ch", "ǐ","chǐ")); list.add(new Syllable("ch", "ì","chì"));
        list.add(new Syllable("ch", "ū","chū")); list.add(new Syllable("ch", "ú","chú")); list.add(new Syllable("ch", "ǔ","chǔ")); list.add(new Syllable("ch", "ù","chù"));
        list.add(new Syllable("ch", "āi","chāi")); list.add(new Syllable("ch", "ái","chái")); list.add(new Syllable("ch", "ǎi","chǎi")); list.add(new Syllable("ch", "ài","chài"));
        list.add(new Syllable("ch", "āo","chāo")); list.add(new Syllable("ch", "áo","cháo")); list.add(new Syllable("ch", "ǎo","chǎo")); list.add(new Syllable("ch", "ào","chào"));
        list.add(new Syllable("ch", "ōu","chōu")); list.add(new Syllable("ch", "óu","chóu")); list.add(new Syllable("ch", "ǒu","chǒu")); list.add(new Syllable("ch", "òu","chòu"));
        list.add(new Syllable("ch", "uī","chuī")); list.add(new Syllable("ch", "uí","chuí")); list.add(new Syllable("ch", "uì","chuì"));
        // yun can hold a four-letter final: chuàng is "ch" + "uàng", with the mark on a.
        list.add(new Syllable("ch", "uáng","chuáng")); list.add(new Syllable("ch", "uǎng","chuǎng")); list.add(new Syllable("ch", "uàng","chuàng"));
        list.add(new Syllable("ch", "ān","chān")); list.add(new Syllable("ch", "án","chán")); list.add(new Syllable("ch", "ǎn","chǎn")); list.add(new Syllable("ch", "àn","chàn"));
        list.add(new Syllable("ch", "én","chén")); list.add(new Syllable("ch", "ěn","chěn")); list.add(new Syllable("ch", "èn","chèn"));
        // chāng to chàng is a full four-tone set for ang, where zh and sh have three.
        list.add(new Syllable("ch", "āng","chāng"));list.add(new Syllable("ch", "áng","cháng"));list.add(new Syllable("ch", "ǎng","chǎng"));list.add(new Syllable("ch", "àng","chàng"));
        list.add(new Syllable("ch", "éng","chéng"));list.add(new Syllable("ch", "ěng","chěng"));list.add(new Syllable("ch", "èng","chèng"));
        // chōng to chòng closes the ch group.
        list.add(new Syllable("ch", "ōng","chōng"));list.add(new Syllable("ch", "óng","chóng"));list.add(new Syllable("ch", "ǒng","chǒng"));list.add(new Syllable("ch", "òng","chòng"));

        // ── sh ──
        list.add(new Syllable("sh", "ā","shā")); list.add(new Syllable("sh", "á","shá")); list.add(new Syllable("sh", "ǎ","shǎ")); list.add(new Syllable("sh", "à","shà"));
        // sh repeats the zh layout: a, e, i and u finals each with four tones.
        list.add(new Syllable("sh", "ē","shē")); list.add(new Syllable("sh", "é","shé")); list.add(new Syllable("sh", "ě","shě")); list.add(new Syllable("sh", "è","shè"));
        list.add(new Syllable("sh", "ī","shī")); list.add(new Syllable("sh", "í","shí")); list.add(new Syllable("sh", "ǐ","shǐ")); list.add(new Syllable("sh", "ì","shì"));
        list.add(new Syllable("sh", "ū","shū")); list.add(new Syllable("sh", "ú","shú")); list.add(new Syllable("sh", "ǔ","shǔ")); list.add(new Syllable("sh", "ù","shù"));
        list.add(new Syllable("sh", "āi","shāi")); list.add(new Syllable("sh", "ǎi","shǎi")); list.add(new Syllable("sh", "ài","shài"));
        list.add(new Syllable("sh", "āo","shāo")); list.add(new Syllable("sh", "áo","sháo")); list.add(new Syllable("sh", "ǎo","shǎo")); list.add(new Syllable("sh", "ào","shào"));
        list.add(new Syllable("sh", "ōu","shōu")); list.add(new Syllable("sh", "óu","shóu")); list.add(new Syllable("sh", "ǒu","shǒu")); list.add(new Syllable("sh", "òu","shòu"));
        // shuī to shuì has all four tones, including shuí.
        list.add(new Syllable("sh", "uī","shuī")); list.add(new Syllable("sh", "uí","shuí")); list.add(new Syllable("sh", "uǐ","shuǐ")); list.add(new Syllable("sh", "uì","shuì"));
        list.add(new Syllable("sh", "uā","shuā")); list.add(new Syllable("sh", "uǎ","shuǎ")); list.add(new Syllable("sh", "uà","shuà"));
        list.add(new Syllable("sh", "ān","shān")); list.add(new Syllable("sh", "ǎn","shǎn")); list.add(new Syllable("sh", "àn","shàn"));
        // shēn to shèn has all four tones, while zh has three for en.
        list.add(new Syllable("sh", "ēn","shēn")); list.add(new Syllable("sh", "én","shén")); list.add(new Syllable("sh", "ěn","shěn")); list.add(new Syllable("sh", "èn","shèn"));
        list.add(new Syllable("sh", "āng","shāng"));list.add(new Syllable("sh", "ǎng","shǎng"));list.add(new Syllable("sh", "àng","shàng"));
        // shēng to shèng ends the sh group. r follows, with fewer finals.
        list.add(new Syllable("sh", "ēng","shēng"));list.add(new Syllable("sh", "éng","shéng"));list.add(new Syllable("sh", "ěng","shěng"));list.add(new Syllable("sh", "èng","shèng"));

        // ── r ──
        list.add(new Syllable("r", "é","ré")); list.add(new Syllable("r", "ě","rě")); list.add(new Syllable("r", "è","rè"));
        // One row holds rì and the u set. rì is the only i-final entry for r.
        list.add(new Syllable("r", "ì","rì")); list.add(new Syllable("r", "ū","rū")); list.add(new Syllable("r", "ú","rú")); list.add(new Syllable("r", "ǔ","rǔ")); list.add(new Syllable("r", "ù","rù"));
        list.add(new Syllable("r", "áo","ráo")); list.add(new Syllable("r", "ǎo","rǎo")); list.add(new Syllable("r", "ào","rào"));
        list.add(new Syllable("r", "óu","róu")); list.add(new Syllable("r", "òu","ròu"));
        list.add(new Syllable("r", "án","rán")); list.add(new Syllable("r", "ǎn","rǎn")); list.add(new Syllable("r", "àn","ràn"));
        list.add(new Syllable("r", "én","rén")); list.add(new Syllable("r", "ěn","rěn")); list.add(new Syllable("r", "èn","rèn"));
        list.add(new Syllable("r", "áng","ráng")); list.add(new Syllable("r", "ǎng","rǎng")); list.add(new Syllable("r", "àng","ràng"));
        // rēng and réng are the only eng entries for r.
        list.add(new Syllable("r", "ēng","rēng")); list.add(new Syllable("r", "éng","réng"));
        // róng, rǒng and ròng close the r group.
        list.add(new Syllable("r", "óng","róng")); list.add(new Syllable("r", "ǒng","rǒng")); list.add(new Syllable("r", "òng","ròng"));

        // ── z ──
        list.add(new Syllable("z", "ā","zā")); list.add(new Syllable("z", "á","zá")); list.add(new Syllable("z", "ǎ","zǎ"));
        // zé and zè follow zā, zá and zǎ. The z group has no fourth-tone a and no first- or
        // third-tone e.
        list.add(new Syllable("z", "é","zé")); list.add(new Syllable("z", "è","zè"));
        list.add(new Syllable("z", "ī","zī")); list.add(new Syllable("z", "ǐ","zǐ")); list.add(new Syllable("z", "ì","zì"));
        list.add(new Syllable("z", "ū","zū")); list.add(new Syllable("z", "ú","zú")); list.add(new Syllable("z", "ǔ","zǔ"));
        list.add(new Syllable("z", "āi","zāi")); list.add(new Syllable("z", "ǎi","zǎi")); list.add(new Syllable("z", "ài","zài"));
        list.add(new Syllable("z", "āo","zāo")); list.add(new Syllable("z", "áo","záo")); list.add(new Syllable("z", "ǎo","zǎo")); list.add(new Syllable("z", "ào","zào"));
        // zǒu and zòu are the only ou entries for z.
        list.add(new Syllable("z", "ǒu","zǒu")); list.add(new Syllable("z", "òu","zòu"));
        list.add(new Syllable("z", "uī","zuī")); list.add(new Syllable("z", "uǐ","zuǐ")); list.add(new Syllable("z", "uì","zuì"));
        list.add(new Syllable("z", "uō","zuō")); list.add(new Syllable("z", "uó","zuó")); list.add(new Syllable("z", "uǒ","zuǒ")); list.add(new Syllable("z", "uò","zuò"));
        list.add(new Syllable("z", "ān","zān")); list.add(new Syllable("z", "án","zán")); list.add(new Syllable("z", "ǎn","zǎn")); list.add(new Syllable("z", "àn","zàn"));
        // zěn and zèn only; the en final under z has no first or second tone here.
        list.add(new Syllable("z", "ěn","zěn")); list.add(new Syllable("z", "èn","zèn"));
        list.add(new Syllable("z", "āng","zāng"));list.add(new Syllable("z", "ǎng","zǎng"));list.add(new Syllable("z", "àng","zàng"));
        list.add(new Syllable("z", "ēng","zēng"));list.add(new Syllable("z", "èng","zèng"));
        // zōng to zòng end z. From here on, sheng "c" and "ch" differ, just as "z" and "zh" do.
        list.add(new Syllable("z", "ōng","zōng"));list.add(new Syllable("z", "ǒng","zǒng"));list.add(new Syllable("z", "òng","zòng"));

        // ── c ──
        list.add(new Syllable("c", "ā","cā")); list.add(new Syllable("c", "è","cè"));
        // cī to cì has all four tones of i, after a group start of only cā and cè.
        list.add(new Syllable("c", "ī","cī")); list.add(new Syllable("c", "í","cí")); list.add(new Syllable("c", "ǐ","cǐ")); list.add(new Syllable("c", "ì","cì"));
        list.add(new Syllable("c", "ū","cū")); list.add(new Syllable("c", "ú","cú")); list.add(new Syllable("c", "ù","cù"));
        list.add(new Syllable("c", "āi","cāi")); list.add(new Syllable("c", "ái","cái")); list.add(new Syllable("c", "ǎi","cǎi")); list.add(new Syllable("c", "ài","cài"));
        list.add(new Syllable("c", "āo","cāo")); list.add(new Syllable("c", "áo","cáo")); list.add(new Syllable("c", "ǎo","cǎo")); list.add(new Syllable("c", "ào","cào"));
        list.add(new Syllable("c", "uī","cuī")); list.add(new Syllable("c", "uǐ","cuǐ")); list.add(new Syllable("c", "uì","cuì"));
        // cuō to cuò, with the medial u inside yun as in the g and k groups.
        list.add(new Syllable("c", "uō","cuō")); list.add(new Syllable("c", "uó","cuó")); list.add(new Syllable("c", "uǒ","cuǒ")); list.add(new Syllable("c", "uò","cuò"));
        list.add(new Syllable("c", "ān","cān")); list.add(new Syllable("c", "án","cán")); list.add(new Syllable("c", "ǎn","cǎn")); list.add(new Syllable("c", "àn","càn"));
        list.add(new Syllable("c", "āng","cāng"));list.add(new Syllable("c", "áng","cáng"));list.add(new Syllable("c", "àng","càng"));
        list.add(new Syllable("c", "ēng","cēng"));list.add(new Syllable("c", "éng","céng"));list.add(new Syllable("c", "èng","cèng"));
        // cōng, cóng and còng close the c group.
        list.add(new Syllable("c", "ōng","cōng"));list.add(new Syllable("c", "óng","cóng"));list.add(new Syllable("c", "òng","còng"));

        // ── s ──
        list.add(new Syllable("s", "ā","sā")); list.add(new Syllable("s", "ǎ","sǎ")); list.add(new Syllable("s", "à","sà"));
        // sè, sī and sǐ sit on one row and sì starts the next, so the i-final tones are split
        // across rows without effect on order.
        list.add(new Syllable("s", "è","sè")); list.add(new Syllable("s", "ī","sī")); list.add(new Syllable("s", "ǐ","sǐ"));
        list.add(new Syllable("s", "ì","sì")); list.add(new Syllable("s", "ū","sū")); list.add(new Syllable("s", "ú","sú")); list.add(new Syllable("s", "ù","sù"));
        list.add(new Syllable("s", "āi","sāi")); list.add(new Syllable("s", "ài","sài"));
        list.add(new Syllable("s", "āo","sāo")); list.add(new Syllable("s", "ǎo","sǎo")); list.add(new Syllable("s", "ào","sào"));
        list.add(new Syllable("s", "ōu","sōu")); list.add(new Syllable("s", "ǒu","sǒu")); list.add(new Syllable("s", "òu","sòu"));
        // The ui tones and the uo forms run across two rows: suì shares its row with suō and suǒ.
        list.add(new Syllable("s", "uī","suī")); list.add(new Syllable("s", "uí","suí")); list.add(new Syllable("s", "uǐ","suǐ"));
        list.add(new Syllable("s", "uì","suì")); list.add(new Syllable("s", "uō","suō")); list.add(new Syllable("s", "uǒ","suǒ"));
        list.add(new Syllable("s", "ān","sān")); list.add(new Syllable("s", "ǎn","sǎn")); list.add(new Syllable("s", "àn","sàn"));
        // sēn is the only en entry for s.
        list.add(new Syllable("s", "ēn","sēn"));
        list.add(new Syllable("s", "āng","sāng"));list.add(new Syllable("s", "ǎng","sǎng"));list.add(new Syllable("s", "àng","sàng"));
        // sēng is the only eng entry for s.
        list.add(new Syllable("s", "ēng","sēng"));
        // sōng, sǒng and sòng are the last entries added, so sòng is the final element of the
        // returned list.
        list.add(new Syllable("s", "ōng","sōng"));list.add(new Syllable("s", "ǒng","sǒng"));list.add(new Syllable("s", "òng","sòng"));

        // Returns the newly built list itself, not an unmodifiable wrapper. The caller may change
        // it freely; no reference is kept here, so those changes stay with that caller.
        return list;
    }
}
