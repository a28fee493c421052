/*
 * Stateless helpers for a study app, grouped on one object, fall into three kinds. Subject and key
 * helpers turn subject names into 1-based ids and build prefixed lookup keys. View helpers pick
 * text sizes, star lines and colours from text length, screen width or star counts, with
 * bindQuestionText choosing a layout and then calling applyCenteredStyle or applyParagraphStyle on
 * text that is already set. The rest are small runtime helpers for arrays, hex, ranges, radix
 * checks, Okio wrappers and closing resources. Shared state is limited to the constant arrays;
 * reads of MistakeStore and FavoriteStore are done under each store's class lock.
 */
package app.stats

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melvovex.studybox.R
import app.belvitor.CollectionListActivity
import app.quiz2.StudyStats
import app.study.FavoriteItem
import app.study.FavoriteStore
import app.study.MasteryTracker
import app.study.MistakeStore
import java.io.Closeable
import java.io.IOException
import java.net.Socket
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import okio.BufferedSink
import okio.BufferedSource
import okio.Okio
import okio.Sink
import okio.Source
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted
import kotlin.math.max
import kotlin.math.min
import kotlin.reflect.KClass

object StudyUtils {
    /**
     * Shared zero-length result that collectionToArray returns for empty collections, so no new
     * array is allocated each time.
     */
    @JvmField
    val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)

    /**
     * Lowercase digits indexed by nibble value 0 to 15; byteToHex reads them.
     */
    @JvmField
    val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

    /**
     * Position matters: subjectId, subjectKey and StudyStats.roundsKey all use index + 1.
     * Reordering this array changes which counters ids that are already stored point to.
     */
    @JvmField
    val SUBJECTS = arrayOf("YUWEN", "MATH", "ENGLISH", "POETRY")

    /**
     * Indexed by tone number 0 to 4 through toneName. Index 0 matches the value pinyinTone returns
     * for a syllable with no tone mark.
     */
    @JvmField
    val TONE_NAMES = arrayOf("\u8f7b\u58f0", "\u4e00\u58f0", "\u4e8c\u58f0", "\u4e09\u58f0", "\u56db\u58f0")

    // Styleable attributes of the flexbox container.
    @JvmField
    val FLEXBOX_LAYOUT_ATTRS = intArrayOf(
        R.attr.alignContent, R.attr.alignItems, R.attr.dividerDrawable,
        R.attr.dividerDrawableHorizontal, R.attr.dividerDrawableVertical, R.attr.flexDirection, R.attr.flexWrap,
        R.attr.justifyContent, R.attr.maxLine, R.attr.showDivider, R.attr.showDividerHorizontal,
        R.attr.showDividerVertical
    )

    // Styleable attributes of the flexbox children.
    @JvmField
    val FLEXBOX_LAYOUT_PARAMS_ATTRS = intArrayOf(
        R.attr.layout_alignSelf, R.attr.layout_flexBasisPercent, R.attr.layout_flexGrow,
        R.attr.layout_flexShrink, R.attr.layout_maxHeight, R.attr.layout_maxWidth, R.attr.layout_minHeight,
        R.attr.layout_minWidth, R.attr.layout_order, R.attr.layout_wrapBefore
    )

    // Subject ids are 1-based positions in SUBJECTS: 1 YUWEN, 2 MATH, 3 ENGLISH, 4 POETRY. Any other
    // key (null, "", ALL, WORDS) throws IllegalArgumentException.
    @JvmStatic
    fun subjectId(key: String?): Int {
        // indexOf returns -1 for a missing key, so an unknown key gives 0 and fails the check
        // below.
        val id = SUBJECTS.indexOf(key) + 1
        require(id > 0) { "unknown subject: $key" }
        return id
    }

    /**
     * The inverse of subjectId. Any id outside 1..4 throws ArrayIndexOutOfBoundsException.
     */
    @JvmStatic
    fun subjectKey(id: Int): String = SUBJECTS[id - 1]

    /**
     * Passes the subject key through subjectKey, so the same 1..4 range applies.
     */
    @JvmStatic
    fun subjectName(id: Int): String = CollectionListActivity.subjectLabel(subjectKey(id))

    @JvmStatic
    fun buildOKey(first: String?, second: String?): String {
        // The key depends on the second part. If second is missing the result is "" even when
        // first is set, and a null first gives "o::second".
        if (second != null && second.isNotEmpty()) {
            return "o:" + (first ?: "") + ":" + second
        }
        return ""
    }

    @JvmStatic
    fun buildPKey(first: String?, second: String?): String {
        // Unlike buildOKey, first is required here and second is optional: ("a", null) gives
        // "p:a", and (null, "b") gives "".
        if (first != null && first.isNotEmpty()) {
            return if (second != null && second.isNotEmpty()) "p:$first:$second" else "p:$first"
        }
        return ""
    }

    @JvmStatic
    fun buildPgKey(value: String?): String {
        // An empty or null value gives "" rather than "pg:".
        if (value != null && value.isNotEmpty()) {
            return "pg:$value"
        }
        return ""
    }

    @JvmStatic
    fun levelLabel(index: Int): String? {
        // Takes a 0-based index and shows index + 1 between two fixed strings, so 0 becomes 1 and
        // a negative index gives null.
        return if (index < 0) null else "\u7b2c" + (index + 1) + "\u5173"
    }

    @JvmStatic
    fun <T> singletonListOf(element: T): List<T> {
        return Collections.singletonList(element)
    }

    // A null context (a menu page not bound yet) counts 0: the store reads it as empty.
    @JvmStatic
    fun countMistakes(context: Context?, subject: String?): Int {
        // For "ALL", the four SUBJECTS entries are summed. Any other value, including null, is
        // passed to the store unchanged.
        if ("ALL" == subject) {
            var total = 0
            for (name in SUBJECTS) {
                // The lock is taken once per subject, so other threads can change the store
                // between subjects and the total is not a single snapshot.
                synchronized(MistakeStore::class.java) {
                    total += MistakeStore.getMistakesBySubject(context, name).size
                }
            }
            return total
        }
        return synchronized(MistakeStore::class.java) {
            MistakeStore.getMistakesBySubject(context, subject).size
        }
    }

    @JvmStatic
    fun logNote(msg: String?) {
        println("(1): $msg (NOTE)")
    }

    @JvmStatic
    fun <T> optimizeReadOnlyList(list: ArrayList<T>): List<T> {
        // Only sizes 0 and 1 are replaced. For larger sizes the same ArrayList comes back, so
        // later changes to it show through the returned list.
        return when (list.size) {
            0 -> emptyList()
            1 -> singletonListOf(list[0])
            else -> list
        }
    }

    @JvmStatic
    fun recordStudySession(
        context: Context?,
        subject: String?,
        title: String?,
        mode: String?,
        questionCount: Int,
        correctCount: Int
    ) {
        if (context == null) {
            return
        }
        var subjectId: Int
        // "WORDS" is counted under id 1, which shares round counters with YUWEN. A subject that
        // subjectId rejects falls back to id 0.
        if ("WORDS" == subject) {
            subjectId = 1
        } else {
            subjectId = 0
            try {
                subjectId = subjectId(subject)
            } catch (e: Exception) {
            }
        }
        // Called before prefs are read, so recordToday's own writes are in place first.
        StudyStats.recordToday(context)
        val preferences = StudyStats.prefs(context)
        // All counters and the log go through this one editor and are written by the single
        // apply() at the end.
        val editor = preferences.edit()
            .putInt("rounds_total", preferences.getInt("rounds_total", 0) + 1)
            .putInt(
                StudyStats.roundsKey(subjectId),
                preferences.getInt(StudyStats.roundsKey(subjectId), 0) + 1
            )
        // A round with no questions still counts toward rounds_total and the per-subject rounds,
        // but adds nothing to the question or correct totals.
        if (questionCount > 0) {
            editor.putInt("questions_total", preferences.getInt("questions_total", 0) + questionCount)
            // Clamps correct answers to 0..questionCount: 12 of 10 counts as 10, and -2 counts as
            // 0.
            val correct = max(0, min(correctCount, questionCount))
            editor.putInt("correct_total", preferences.getInt("correct_total", 0) + correct)
        }
        // The existing log is read from the same preferences, added to, trimmed, and written back
        // as JSON.
        val log = StudyStats.readLog(preferences)
        // StudyLogEntry keeps the day in subject ("a"), the title in result ("b"), the subject key
        // in detail ("c") and the time in timestamp ("d").
        val entry = StudyStats.StudyLogEntry()
        entry.subject = StudyStats.dateKey(0)
        entry.detail = if (subjectId == 0) "" else subjectKey(subjectId)
        entry.result = title ?: ""
        entry.timestamp = System.currentTimeMillis()
        log.add(entry)
        // Only the latest 300 entries are kept.
        while (log.size > 300) {
            // Entries are removed from the front, so the oldest are dropped first.
            log.removeAt(0)
        }
        editor.putString("study_log", StudyStats.gson.toJson(log)).apply()
        // MasteryTracker gets the raw counts and the original subject string, not the clamped
        // values or the mapped id.
        MasteryTracker.recordAttempt(context, subject, title, mode, questionCount, correctCount)
    }

    /**
     * Parses the default-locale "yyyy-MM-dd HH:mm:ss" pattern and returns milliseconds from now. A
     * past time gives a negative value, and null, empty or unparseable input gives 0.
     */
    @JvmStatic
    fun millisUntil(dateTime: String?): Long {
        if (dateTime.isNullOrEmpty()) {
            return 0L
        }
        return try {
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateTime) ?: return 0L
            date.time - System.currentTimeMillis()
        } catch (e: ParseException) {
            0L
        }
    }

    @JvmStatic
    fun bindQuestionText(
        charView: TextView?,
        textView: TextView?,
        extraView: TextView?,
        kind: Int,
        text: String?,
        character: String?,
        extra: String?
    ) {
        // Kind 0 is shown the same way as kind 2.
        var type = kind
        if (type == 0) {
            type = 2
        }
        // All three views are hidden first, so a branch that finds no text leaves them hidden
        // instead of showing stale content from an earlier bind.
        charView?.visibility = View.GONE
        textView?.visibility = View.GONE
        extraView?.visibility = View.GONE
        // The kind is a 1-based type number, so kind 1 takes branch 0.
        when (type - 1) {
            // Kind 1 shows only when character is present. With no character, text is not shown
            // either, and only extra can appear.
            0 -> if (charView != null && !character.isNullOrEmpty()) {
                charView.text = character
                charView.visibility = View.VISIBLE
                // The character size depends on whether text will be shown under it: 56 sp when it
                // will, otherwise 96, 72 or 54 sp for up to 2, up to 4 or more trimmed characters.
                val hasText = textView != null && !text.isNullOrEmpty()
                val length = character.trim().length
                if (hasText) {
                    charView.setTextSize(56.0f)
                } else {
                    charView.setTextSize(if (length <= 2) 96.0f else if (length <= 4) 72.0f else 54.0f)
                }
                if (hasText) {
                    // The non-null assertions hold because hasText checked both textView and text.
                    textView!!.text = text
                    textView.visibility = View.VISIBLE
                    val textLength = text!!.trim().length
                    if (textLength <= 4) {
                        applyCenteredStyle(textView, 44.0f, true)
                    } else if (textLength <= 10) {
                        applyCenteredStyle(textView, 26.0f, false)
                    } else {
                        // applyParagraphStyle measures textView.text, so the text must be set
                        // before this call, as it is above.
                        applyParagraphStyle(textView)
                    }
                }
            }
            // Kind 2 (and kind 0) uses a centered style at 56, 44 or 34 sp for trimmed lengths up
            // to 2, up to 4, or longer.
            1 -> if (textView != null && !text.isNullOrEmpty()) {
                textView.text = text
                textView.visibility = View.VISIBLE
                val length = text.trim().length
                if (length <= 2) {
                    applyCenteredStyle(textView, 56.0f, true)
                } else if (length <= 4) {
                    applyCenteredStyle(textView, 44.0f, true)
                } else {
                    applyCenteredStyle(textView, 34.0f, true)
                }
            }
            // Kind 4 always uses one centered size, 26 sp, with narrow spacing. Kind 3, kinds
            // above 4 and negative kinds fall to the paragraph style below.
            3 -> if (textView != null && !text.isNullOrEmpty()) {
                textView.text = text
                textView.visibility = View.VISIBLE
                applyCenteredStyle(textView, 26.0f, false)
            }
            else -> if (textView != null && !text.isNullOrEmpty()) {
                textView.text = text
                textView.visibility = View.VISIBLE
                applyParagraphStyle(textView)
            }
        }
        // The extra line is shown on its own, whatever branch ran above.
        if (extraView != null && !extra.isNullOrEmpty()) {
            extraView.text = extra
            extraView.visibility = View.VISIBLE
        }
    }

    /**
     * The prefix is only joined on when it is non-empty. An empty or null value gives null even if
     * the prefix is set.
     */
    @JvmStatic
    fun joinWithDot(prefix: String?, value: String?): String? {
        if (value != null && value.isNotEmpty()) {
            if (prefix != null && prefix.isNotEmpty()) {
                return prefix + "\u00b7" + value
            }
            return value
        }
        return null
    }

    @JvmStatic
    @Throws(IOException::class)
    fun sink(socket: Socket): Sink {
        return Okio.sink(socket)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun source(socket: Socket): Source {
        return Okio.source(socket)
    }

    /**
     * Always three characters long. Zero or negative stars return a plain string with no spans.
     */
    @JvmStatic
    fun starText(stars: Int): CharSequence {
        if (stars <= 0) {
            return "\u2606\u2606\u2606"
        }
        val text = SpannableString("\u2605\u2605\u2605")
        // Star counts above 3 are capped, so the span covers at most the three characters.
        val filled = min(stars, 3)
        // The filled characters get one colour when the count reaches 3 and another for 1 or 2.
        text.setSpan(
            ForegroundColorSpan(if (stars >= 3) -11629981 else -3628470),
            0,
            filled,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The remaining unfilled characters get a third colour. For example, 2 stars colour
        // characters 0..1 one way and character 2 another.
        if (filled < 3) {
            text.setSpan(ForegroundColorSpan(-2304570), filled, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    /**
     * Keeps the progression's direction and replaces only the step size. For example, 10 downTo 1
     * with step 3 gives step -3 and yields 10, 7, 4, 1.
     */
    @JvmStatic
    fun step(progression: IntProgression, step: Int): IntProgression {
        val isPositive = step > 0
        if (!isPositive) {
            throw IllegalArgumentException("Step must be positive, was: $step.")
        }
        // fromClosedRange may move last so that it falls on the new step.
        return IntProgression.fromClosedRange(
            progression.first,
            progression.last,
            if (progression.step <= 0) -step else step
        )
    }

    /**
     * Sizes are in sp, because setTextSize(float) uses scaled pixels. The text is limited to two
     * centered lines.
     */
    @JvmStatic
    fun applyCenteredStyle(view: TextView, size: Float, wideSpacing: Boolean) {
        view.setTextSize(size)
        view.gravity = Gravity.CENTER
        view.letterSpacing = if (wideSpacing) 0.12f else 0.05f
        view.maxLines = 2
        view.textAlignment = View.TEXT_ALIGNMENT_CENTER
    }

    /**
     * Left-aligned and vertically centered, up to six lines, with a 1.35 line-height multiplier.
     */
    @JvmStatic
    fun applyParagraphStyle(view: TextView) {
        // Size depends on trimmed length: up to 24 characters gives 22 sp, up to 48 gives 20 sp,
        // and longer gives 18 sp.
        val length = if (view.text == null) 0 else view.text.toString().trim().length
        view.setTextSize(if (length <= 24) 22.0f else if (length <= 48) 20.0f else 18.0f)
        view.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        view.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        view.letterSpacing = 0.02f
        view.setLineSpacing(0.0f, 1.35f)
        view.maxLines = 6
    }

    /**
     * Copies whatever the iterator yields, even if that differs from the reported size.
     */
    @JvmStatic
    fun collectionToArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        // Size 0, or a non-zero size whose iterator yields nothing, ends at the shared
        // EMPTY_ARRAY.
        if (size != 0) {
            val iterator = collection.iterator()
            if (iterator.hasNext()) {
                // Starts with the reported size as capacity.
                var result = arrayOfNulls<Any?>(size)
                var i = 0
                while (true) {
                    val next = i + 1
                    result[i] = iterator.next()
                    // The buffer is full. If more elements follow, it grows instead of failing.
                    if (next >= result.size) {
                        if (!iterator.hasNext()) {
                            return result
                        }
                        // Grows by about 1.5 times, for example 4 to (13 >>> 1) = 6. If the
                        // multiply overflows, newSize is not above next and the cap below applies.
                        var newSize = (next * 3 + 1) ushr 1
                        // Past the int range, the capacity is fixed at 2147483645. A buffer
                        // already at that length throws OutOfMemoryError.
                        if (newSize <= next) {
                            if (next >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                            newSize = 2147483645
                        }
                        result = Arrays.copyOf(result, newSize)
                    } else if (!iterator.hasNext()) {
                        // The iterator ran out before the array filled, so the array is trimmed to
                        // the number of elements actually read.
                        return Arrays.copyOf(result, next)
                    }
                    i = next
                }
            }
        }
        // Returned for any collection that produced no elements.
        return EMPTY_ARRAY
    }

    /**
     * Fills the given array when it is large enough, otherwise a new array of its component type.
     */
    @JvmStatic
    fun collectionToArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        val size = collection.size
        var i = 0
        // An empty collection writes null into slot 0 of a non-empty array and returns that same
        // array.
        if (size == 0) {
            if (array.isNotEmpty()) {
                array[0] = null
            }
        } else {
            val iterator = collection.iterator()
            if (iterator.hasNext()) {
                // Reflection keeps the runtime component type of the caller's array, so a new
                // array matches the caller's element type.
                @Suppress("UNCHECKED_CAST")
                var result: Array<Any?> = if (size <= array.size) {
                    array
                } else {
                    java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
                }
                while (true) {
                    val next = i + 1
                    result[i] = iterator.next()
                    if (next >= result.size) {
                        if (!iterator.hasNext()) {
                            return result
                        }
                        var newSize = (next * 3 + 1) ushr 1
                        if (newSize <= next) {
                            if (next >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                            newSize = 2147483645
                        }
                        result = Arrays.copyOf(result, newSize)
                    } else if (!iterator.hasNext()) {
                        // When the caller's array was used and has room, the slot after the last
                        // element is set to null to mark the end, and the array is returned
                        // untrimmed.
                        if (result === array) {
                            array[next] = null
                            return array
                        }
                        return Arrays.copyOf(result, next)
                    }
                    i = next
                }
            }
            // Reached when size was non-zero but the iterator yielded nothing; it is treated like
            // an empty collection.
            if (array.isNotEmpty()) {
                array[0] = null
            }
        }
        return array
    }

    /**
     * Always two lowercase characters, for example -1 gives "ff" and 10 gives "0a".
     */
    @JvmStatic
    fun byteToHex(value: Byte): String {
        val chars = CharArray(2)
        // Masking with 0xf drops the sign bits that the shift copies in from negative bytes.
        chars[0] = HEX_DIGITS[(value.toInt() shr 4) and 0xf]
        chars[1] = HEX_DIGITS[value.toInt() and 0xf]
        return String(chars)
    }

    /**
     * Does nothing without a context or with an empty key. Otherwise it flips the item's favourite
     * state under the given subject.
     */
    @JvmStatic
    fun toggleFavorite(
        context: Context?,
        subject: String?,
        title: String?,
        key: String?,
        content: String?,
        extra: String?,
        meta: String?
    ) {
        if (context != null && !TextUtils.isEmpty(key)) {
            // Removal needs only the subject and key. Adding stores the full set of display
            // fields.
            if (FavoriteStore.isFavorite(context, subject, key)) {
                FavoriteStore.removeFavorite(context, subject, key)
            } else {
                FavoriteStore.addFavorite(context, FavoriteItem(subject, title, key, content, extra, meta))
            }
        }
    }

    /**
     * Accepts 0-9, a-f and A-F. Any other character throws IllegalArgumentException.
     */
    @JvmStatic
    fun hexDigitValue(c: Char): Int {
        val value: Int
        if ('0' > c || '9' < c) {
            var base = 97
            if ('a' > c || 'f' < c) {
                base = 65
                if ('A' > c || 'F' < c) {
                    throw IllegalArgumentException("Unexpected hex digit: $c")
                }
            }
            // Letters count from 10: 'c' gives 99 - 97 + 10 = 12, and 'C' gives 67 - 65 + 10 = 12.
            value = c.code - base + 10
        } else {
            value = c.code - 48
        }
        return value
    }

    /**
     * Any tone outside 0..4, including pinyinTone's -1, gives "".
     */
    @JvmStatic
    fun toneName(tone: Int): String {
        if (tone >= 0) {
            if (tone < 5) {
                return TONE_NAMES[tone]
            }
        }
        return ""
    }

    /**
     * The identity check is needed because Throwable.addSuppressed throws IllegalArgumentException
     * when given itself.
     */
    @JvmStatic
    fun addSuppressed(target: Throwable, exception: Throwable) {
        if (target !== exception) {
            target.addSuppressed(exception)
        }
    }

    // Returns the tone (1-4) of a pinyin syllable, 0 for a neutral tone, -1 if it is not pinyin.
    @JvmStatic
    fun pinyinTone(syllable: String?): Int {
        if (syllable != null && syllable.isNotEmpty()) {
            var text: String = syllable
            // Only the part before the first space is read. A leading space (index 0) is not cut,
            // so that text is scanned whole.
            val space = text.indexOf(' ')
            if (space > 0) {
                text = text.substring(0, space)
            }
            // Each character is tested against the tone 1, 2, 3 and 4 sets in that order, and the
            // first marked character decides the result.
            for (ch in text) {
                if ("\u0101\u0113\u012b\u014d\u016b\u01d6".indexOf(ch) >= 0) {
                    return 1
                }
                if ("\u00e1\u00e9\u00ed\u00f3\u00fa\u01d8".indexOf(ch) >= 0) {
                    return 2
                }
                if ("\u01ce\u011b\u01d0\u01d2\u01d4\u01da".indexOf(ch) >= 0) {
                    return 3
                }
                if ("\u00e0\u00e8\u00ec\u00f2\u00f9\u01dc".indexOf(ch) >= 0) {
                    return 4
                }
            }
            // With no tone mark, any plain vowel gives the neutral tone 0. A trailing tone digit
            // is not read, so "ma3" also gives 0.
            var hasVowel = false
            for (ch in text) {
                if ("aeiou\u00fcAEIOU\u00dc".indexOf(ch) >= 0) {
                    hasVowel = true
                    break
                }
            }
            if (hasVowel) {
                return 0
            }
            return -1
        }
        return -1
    }

    /**
     * A transform takes priority over the element's own type. A null element with no transform
     * appends "null", because that is how StringBuilder appends a null CharSequence.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun appendElement(builder: StringBuilder, element: Any?, transform: ((Any?) -> CharSequence)?) {
        if (transform != null) {
            builder.append(transform(element))
        } else if (element == null || element is CharSequence) {
            builder.append(element as CharSequence?)
        } else if (element is Char) {
            builder.append(element)
        } else {
            builder.append(element.toString())
        }
    }

    /**
     * A half-open range: until(0, 3) gives 0..2.
     */
    @JvmStatic
    fun until(start: Int, endExclusive: Int): IntRange {
        // Int.MIN_VALUE is special-cased, because endExclusive - 1 would wrap to Int.MAX_VALUE and
        // produce a huge range.
        if (endExclusive <= Int.MIN_VALUE) {
            return IntRange.EMPTY
        }
        return IntRange(start, endExclusive - 1)
    }

    /**
     * A null view is skipped. The colour comes from FavoriteStore's current state for that subject
     * and key.
     */
    @JvmStatic
    fun tintFavorite(view: ImageView?, context: Context?, subject: String?, key: String?) {
        if (view == null) {
            return
        }
        view.setColorFilter(if (FavoriteStore.isFavorite(context, subject, key)) -19712 else -3160138)
    }

    /**
     * Prints to standard output as "tag(code): msg (WARNING)". logError uses the same format on
     * standard error.
     */
    @JvmStatic
    fun logWarning(code: Int, msg: String?, tag: String?) {
        println("$tag($code): $msg (WARNING)")
    }

    /**
     * Compares byteCount bytes starting at each offset. A byteCount of 0 or less returns true, and
     * a range past either array throws from the index.
     */
    @JvmStatic
    fun arrayRangeEquals(aOffset: Int, bOffset: Int, byteCount: Int, a: ByteArray, b: ByteArray): Boolean {
        for (i in 0 until byteCount) {
            if (a[i + aOffset] != b[i + bOffset]) {
                return false
            }
        }
        return true
    }

    // Rough display width of a text: full-width characters count 1, spaces 0.28, others 0.55.
    @JvmStatic
    fun textWidthUnits(text: String?): Float {
        // Null or empty text counts as width 1.0, so callers that divide by the result never
        // divide by zero.
        var width = 1.0f
        if (text != null && text.isNotEmpty()) {
            var total = 0.0f
            for (ch in text) {
                if (ch == ' ') {
                    total += 0.28f
                } else if (ch > '\u2e80') {
                    total += 1.0f
                } else {
                    total += 0.55f
                }
            }
            if (!(total <= 0.1f)) {
                width = total
            }
        }
        return width
    }

    /**
     * Three tiers, used for the background, the title colour and starText: 3 or more stars, 1 to 2
     * stars, and 0 or fewer.
     */
    @JvmStatic
    fun bindMasteryCard(card: View?, starsView: TextView?, titleView: TextView?, stars: Int) {
        starsView?.text = starText(stars)
        if (card != null) {
            if (stars >= 3) {
                card.setBackgroundResource(R.drawable.bg_unit_mastered)
            } else if (stars > 0) {
                card.setBackgroundResource(R.drawable.bg_unit_practiced)
            } else {
                card.setBackgroundResource(R.drawable.bg_poetry_menu_card)
            }
        }
        if (titleView != null) {
            if (stars >= 3) {
                titleView.setTextColor(-13751772)
            } else if (stars > 0) {
                titleView.setTextColor(-6261980)
            } else {
                titleView.setTextColor(-12962774)
            }
        }
    }

    /**
     * With total 0 or less, the text is returned unchanged and no star line is added.
     */
    @JvmStatic
    fun withStarLine(text: String?, correct: Int, total: Int): SpannableStringBuilder {
        val builder = SpannableStringBuilder(text ?: "")
        if (total > 0) {
            val line = builder.append('\n')
            val starLine = SpannableStringBuilder("\u661f\u7ea7\uff1a")
            var stars = 0
            if (total > 0) {
                val clamped = max(0, min(correct, total))
                // Full marks give 3 stars, at least 80% gives 2, and anything else gives 1. With
                // total 10, 8 correct gives 2, 7 gives 1, and 12 clamps to 10 and gives 3.
                stars = if (clamped >= total) 3 else if (clamped * 10 >= total * 8) 2 else 1
            }
            starLine.append(starText(stars))
            line.append(starLine)
        }
        return builder
    }

    @JvmStatic
    fun buffer(sink: Sink): BufferedSink {
        return Okio.buffer(sink)
    }

    @JvmStatic
    fun buffer(source: Source): BufferedSource {
        return Okio.buffer(source)
    }

    /**
     * Throws ArrayIndexOutOfBoundsException unless 0 <= offset <= size and byteCount fits in size
     * - offset.
     */
    @JvmStatic
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        // ORing offset with byteCount sets the sign bit if either is negative, so one comparison
        // covers both.
        if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }

    /**
     * The accepted range, 2..36, matches Character.MIN_RADIX to Character.MAX_RADIX.
     */
    @JvmStatic
    fun checkRadix(radix: Int) {
        if (2 > radix || 36 < radix) {
            throw IllegalArgumentException("radix $radix was not in valid range " + IntRange(2, 36))
        }
    }

    /**
     * With no cause, a failure from close() propagates. With a cause, the close failure is
     * attached to the cause as suppressed, so the original error stays the one reported.
     */
    @JvmStatic
    fun closeFinally(closeable: Closeable?, cause: Throwable?) {
        if (closeable != null) {
            if (cause == null) {
                closeable.close()
            } else {
                try {
                    closeable.close()
                } catch (closeException: Throwable) {
                    addSuppressed(cause, closeException)
                }
            }
        }
    }

    /**
     * Case-insensitive matching compares both uppercase and lowercase forms, because some
     * characters only match after lowercasing.
     */
    @JvmStatic
    fun charEquals(first: Char, second: Char, ignoreCase: Boolean): Boolean {
        if (first == second) {
            return true
        }
        if (!ignoreCase) {
            return false
        }
        if (Character.toUpperCase(first) == Character.toUpperCase(second)) {
            return true
        }
        return Character.toLowerCase(first) == Character.toLowerCase(second)
    }

    @JvmStatic
    fun logError(code: Int, msg: String?, tag: String?) {
        System.err.println("$tag($code): $msg (ERROR)")
    }

    // A null context (a menu page not bound yet) counts 0: the store reads it as empty.
    @JvmStatic
    fun countFavorites(context: Context?, subject: String?): Int {
        // Mirrors countMistakes, but the subject is used as the favourites group, and the lock is
        // taken once per group.
        if ("ALL" == subject) {
            var total = 0
            for (name in SUBJECTS) {
                synchronized(FavoriteStore::class.java) {
                    total += FavoriteStore.getFavoritesByGroup(context, name).size
                }
            }
            return total
        }
        return synchronized(FavoriteStore::class.java) {
            FavoriteStore.getFavoritesByGroup(context, subject).size
        }
    }

    // Text size that fits the text on one line of the screen width, or on two lines if needed.
    @JvmStatic
    fun fitTextSize(context: Context, text: String?): Float {
        // The available width is the screen width in dp minus 96. On a 1080 px screen at density
        // 3, that is 360 - 96 = 264.
        val units = textWidthUnits(text)
        val available = context.resources.displayMetrics.widthPixels /
            context.resources.displayMetrics.density - 96.0f
        val chinese = containsCjk(text)
        val singleLine = available * 0.92f / units
        val chineseMax = 24.0f
        // If one line fits at 24 sp or more, that size is used, capped at 24 for CJK text and 30
        // otherwise. Ten CJK characters on the 264 dp width give 242.88 / 10 = 24.288, so the
        // result is 24.
        if (singleLine >= 24.0f) {
            return min(singleLine, if (!chinese) 30.0f else chineseMax)
        }
        // Otherwise two lines are allowed, with a cap of 20 or 26 and a floor of 16. Twenty CJK
        // characters give 24.288, which is capped to 20.
        return max(16.0f, min(available * 2.0f * 0.92f / units, if (chinese) 20.0f else 26.0f))
    }

    /**
     * Width units choose the size: up to 3 gives the base, up to 5 gives base - 4, up to 8 gives
     * base - 8, and more gives base - 12. Four CJK characters give 30 - 4 = 26.
     */
    @JvmStatic
    fun titleTextSize(text: String?): Float {
        val units = textWidthUnits(text)
        val base = if (containsCjk(text)) 30.0f else 36.0f
        if (units <= 3.0f) {
            return base
        }
        if (units <= 5.0f) {
            return base - 4.0f
        }
        if (units <= 8.0f) {
            return base - 8.0f
        }
        return base - 12.0f
    }

    /**
     * Past, missing or unparseable times give "".
     */
    @JvmStatic
    fun remainingTimeText(dateTime: String?): String {
        val millis = millisUntil(dateTime)
        if (millis <= 0L) {
            return ""
        }
        // Uses the largest whole unit and drops the rest: 90061000 ms is 1 day 1 hour, and shows
        // as 1 followed by the day unit.
        if (millis >= 86400000L) {
            return (millis / 86400000L).toString() + " \u5929"
        }
        if (millis >= 3600000L) {
            return (millis / 3600000L).toString() + " \u5c0f\u65f6"
        }
        val minutes = millis / 60000L
        // Anything under a minute is rounded up to 1, so a time still in the future never shows 0.
        return (if (minutes < 1L) 1L else minutes).toString() + " \u5206\u949f"
    }

    /**
     * Reads ENGLISH mistakes in one category and keeps only records whose item is not null.
     */
    @JvmStatic
    fun mistakeWords(context: Context, mode: String?): ArrayList<String> {
        // An empty or null mode uses a fixed default category.
        val category = if (TextUtils.isEmpty(mode)) "\u5355\u8bcd\u62fc\u5199" else mode
        val words = ArrayList<String>()
        for (record in MistakeStore.getMistakes(context, "ENGLISH", category)) {
            val word = record.item
            if (word != null) {
                words.add(word)
            }
        }
        return words
    }

    /**
     * Maps a primitive class to its boxed class. Non-primitive classes are returned unchanged.
     */
    @JvmStatic
    fun javaObjectType(kClass: KClass<*>): Class<*> {
        var type: Class<*> = kClass.java
        if (!type.isPrimitive) {
            return type
        }
        when (type.name) {
            "double" -> type = java.lang.Double::class.java
            "int" -> type = java.lang.Integer::class.java
            "byte" -> type = java.lang.Byte::class.java
            "char" -> type = java.lang.Character::class.java
            "long" -> type = java.lang.Long::class.java
            "void" -> type = java.lang.Void::class.java
            "boolean" -> type = java.lang.Boolean::class.java
            "float" -> type = java.lang.Float::class.java
            "short" -> type = java.lang.Short::class.java
            else -> {
            }
        }
        return type
    }

    /**
     * Like levelLabel but with a different suffix: a 0-based index is shown as index + 1, and a
     * negative index gives null.
     */
    @JvmStatic
    fun groupLabel(index: Int): String? {
        return if (index < 0) null else "\u7b2c" + (index + 1) + "\u7ec4"
    }

    /**
     * Delegates to the Kotlin intrinsic, which wraps the continuation with the
     * ContinuationInterceptor found in its context, if there is one.
     */
    @JvmStatic
    fun intercepted(continuation: Continuation<Any?>): Continuation<Any?> {
        return continuation.intercepted()
    }

    /**
     * True only when the error has a cause and its message contains "getsockname failed". A null
     * message gives false.
     */
    @JvmStatic
    fun isAndroidGetsocknameError(e: AssertionError): Boolean {
        var result = false
        if (e.cause != null) {
            val message = e.message
            if (if (message != null) message.contains("getsockname failed") else false) {
                result = true
            }
        }
        return result
    }

    /**
     * Checks only the CJK Unified Ideographs block U+4E00 to U+9FFF. That is narrower than
     * textWidthUnits' full-width test, so some characters count as wide without making the text
     * CJK here.
     */
    @JvmStatic
    fun containsCjk(text: String?): Boolean {
        if (text == null) {
            return false
        }
        for (ch in text) {
            if (ch >= '\u4e00' && ch <= '\u9fff') {
                return true
            }
        }
        return false
    }

    /**
     * A character counts as whitespace if either Java test accepts it.
     */
    @JvmStatic
    fun isWhitespace(c: Char): Boolean {
        return Character.isWhitespace(c) || Character.isSpaceChar(c)
    }

    /**
     * Exact, case-sensitive match against four mode names. A null mode gives false.
     */
    @JvmStatic
    fun isWordQuizMode(mode: String?): Boolean {
        return "\u5355\u5143\u8bcd\u8bed\u8fc7\u5173\u6d4b" == mode ||
            "\u770b\u8bcd\u8bed\u9009\u62fc\u97f3" == mode || "\u770b\u62fc\u97f3\u9009\u8bcd\u8bed" == mode ||
            "Emoji\u731c\u8bcd\u8bed" == mode
    }

    /**
     * Picks a HashMap capacity that holds expectedSize entries under the 0.75 load factor without
     * a resize.
     */
    @JvmStatic
    fun mapCapacity(expectedSize: Int): Int {
        var capacity = expectedSize
        if (capacity >= 0) {
            if (capacity < 3) {
                capacity++
            } else if (capacity < 1073741824) {
                // Divides by 0.75 and adds 1, for example 12 gives 17.
                capacity = (capacity / 0.75f + 1.0f).toInt()
            } else {
                // At 2^30 and above, the capacity is fixed at Int.MAX_VALUE. Negative sizes are
                // returned unchanged.
                capacity = Int.MAX_VALUE
            }
        }
        return capacity
    }

    @JvmStatic
    fun probeCoroutineCreated(frame: Continuation<*>) {
    }
}
