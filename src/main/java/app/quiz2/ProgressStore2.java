/*
 * Reads star ratings from a private preferences file, one int per type-and-level key; this class
 * only reads them.
 */
package app.quiz2;

import android.content.Context;
import android.content.SharedPreferences;

public final class ProgressStore2 {
    public SharedPreferences prefs;

    public ProgressStore2(Context context) {
        this.prefs = context.getSharedPreferences("FruitNinjaProgress", Context.MODE_PRIVATE);
    }

    /** 获取指定 类型＋模式 关卡的星级 */
    public int getStars(int type, int level) {
        // Type 2, level 5 reads key star_2_5; a level that was never stored gives 0 stars.
        String key = "star_" + type + "_"  + level;
        return prefs.getInt(key, 0);
    }
}
