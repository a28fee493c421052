/*
 * Converts between generated arithmetic Problems and MistakeRecords under the MATH subject:
 * saveRecord maps a wrong-answered problem into a record for MistakeStore, loadRecords rebuilds
 * Problems from the stored records, and recordKey gives each problem a question|answer identity
 * string.
 */
package app.quiz2;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.study.MistakeRecord;
import app.study.MistakeStore;

import java.util.ArrayList;

/**
 * 口算错题记录存储，读写通过 MistakeStore 完成。
 */
public final class ProblemStore {

    /**
     * 记录一条口算错题
     */
    public static void saveRecord(AppCompatActivity act, ProblemGenerator.Problem p, String result, String tagSubj) {
        if (p == null) return;

        // A blank tag falls back to the default arithmetic subject label.
        String finalSubj = TextUtils.isEmpty(tagSubj) ? "口算" : tagSubj;
        MistakeRecord record = new MistakeRecord("MATH", finalSubj, recordKey(p), p.question);

        // Prefers answerText so text answers such as those from MULTI_FILL are stored as shown,
        // not as their unused integer 0.
        record.answer = p.answerText != null ? p.answerText : String.valueOf(p.answer);
        record.choices = p.choices;
        // The same result string is stored as both note and hint; loadRecords reads note back into
        // tag.
        record.note = result;
        record.source = p.source;
        record.extra = "math";
        record.hint = result;

        MistakeStore.addMistake(act, record);
    }

    /**
     * 读取口算错题记录
     */
    public static ArrayList loadRecords(Context ctx) {
        ArrayList problems = new ArrayList();
        for (MistakeRecord record : MistakeStore.getMistakesBySubject(ctx, "MATH")) {
            ProblemGenerator.Problem p = new ProblemGenerator.Problem();
            p.question = record.question;
            p.answerText = record.answer;
            // Non-numeric answers, such as text answers, parse to 0 while answerText keeps the
            // original string.
            try {
                p.answer = Integer.parseInt(record.answer);
            } catch (Exception ignored) {
                p.answer = 0;
            }
            p.choices = record.choices;
            p.tag = record.note;
            p.source = record.source;
            problems.add(p);
        }
        return problems;
    }

    /**
     * Joins question and answer with a bar, e.g. "3 + 4 = ?|7"; a null question becomes empty, but
     * p itself must not be null.
     */
    public static String recordKey(ProblemGenerator.Problem p) {
        String ans = p.answerText != null ? p.answerText : String.valueOf(p.answer);
        return (p.question == null ? "" : p.question) + "|" + ans;
    }
}
