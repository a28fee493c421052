/*
 * Click handler on a word card: type 0 speaks the English word through the word player, and any
 * other type speaks the pair's Chinese tip through the activity's speech helper.
 */
package app.click;

import com.melvovex.studybox.activity.English.WordLearnActivity;
import com.melvovex.studybox.repository.WordRepository;

public final class WordLearnTipClickListener implements android.view.View.OnClickListener {

    public final WordLearnActivity.WordCardAdapter host;

    public final WordRepository.WordPair pair;

    public final int type;

    @Override
    public final void onClick(android.view.View v) {
        switch (type) {
            default: { 

                String tip = pair.tip;
                // A null or empty tip is skipped, so the click then speaks nothing.
                if (tip != null && !tip.isEmpty()) {
                    host.activity.speechHelper.speakChinese(pair.tip);
                }
            } break;
            case 0: {

                host.activity.wordPlayer.speak(pair.en);
            } break;
        }
    }
    public WordLearnTipClickListener(WordLearnActivity.WordCardAdapter host, WordRepository.WordPair pair, int type ) {
        this.type = type;
        this.host = host;
        this.pair = pair;
    }
}
