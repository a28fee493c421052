/*
 * Handles the button taps of the handwriting practice screen, with the action code fixed at
 * construction picking the behaviour: 0 toggles template mode, 1 clears the writing view, 2 scores
 * the writing, and any other code toggles the answer hint. Each branch reads and writes the
 * activity's public fields and views directly, so those fields must be set up before the first
 * tap.
 */
package app.callback;

import android.view.View;
import android.widget.Toast;

import app.quiz2.StudyStats;
import app.stats.StudyUtils;
import app.ui.PaperResultDialog;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.yuwen.HanziWriteActivity;

public final class HanziWriteClickListener implements View.OnClickListener {
	public final int action;
	public final HanziWriteActivity activity;
	
	public HanziWriteClickListener(HanziWriteActivity activity, int type) {
		this.action = type;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		switch (this.action) {
			case 0:
				// Flips the flag first; both the view mode and the button text then follow the new
				// value.
				HanziWriteActivity activity = this.activity;

// 切换状态
activity.isShowingTemplate = !activity.isShowingTemplate;

activity.writeView.setMode(activity.isShowingTemplate);

// 按钮文字
if (activity.isShowingTemplate) {
	activity.eraserButton.setText("✍️写字");
} else {
	activity.eraserButton.setText("🧽橡皮");
}
				break;
			case 1:
				this.activity.writeView.clear();
				break;
			case 2:
				HanziWriteActivity act = this.activity;
				
				// 按笔迹外框占书写区的比例打分
				if (!act.writeView.xPoints.isEmpty()) {
					// This counts recorded points, not strokes: a drawing of fewer than 20 points
					// scores 0 stars, but it is still recorded and still gets the fail sound and
					// the dialog.
					int strokeSize = act.writeView.xPoints.size();
					int score = 0;

					if (strokeSize < 20) {
						score = 0;
					} else {
						float maxX = Float.MIN_VALUE;
						float minX = Float.MAX_VALUE;
						float maxY = Float.MIN_VALUE;
						float minY = Float.MAX_VALUE;
						
						for (float x : act.writeView.xPoints) {
							minX = Math.min(minX, x);
							maxX = Math.max(maxX, x);
						}
						for (float y : act.writeView.yPoints) {
							minY = Math.min(minY, y);
							maxY = Math.max(maxY, y);
						}

						// Scores by bounding box over view area. For example, a 300×200 box on a
						// 400×400 view gives 60000/160000 = 0.375, so the score is 4. A 0×0 view
						// gives NaN (score 2) or Infinity (score 5).
						float writeArea = (maxY - minY) * (maxX - minX);
						float useArea = (float) act.writeView.getWidth() * act.writeView.getHeight();
						double coverage = writeArea / useArea;

						if (coverage > 0.4) {
							score = 5;
						} else if (coverage > 0.2) {
							score = 4;
						} else if (coverage > 0.1) {
							score = 3;
						} else {
							score = 2;
						}
					}
					
					// Both records are written for every non-empty attempt, before the dialog
					// opens.
					StudyStats.recordToday(act);
					
					StudyUtils.recordStudySession(act, "YUWEN", "汉字书写", null, 1, 1);

					StringBuilder starString = new StringBuilder();
					for (int i = 0; i < score; i++) {
						starString.append("⭐");
					}

					String msg = score >= 4 ? "太棒了！小小书法家！" : "继续加油！";
					if (score >= 4) {
						act.soundEffects.playMatchSuccess();
					} else {
						act.soundEffects.playMatchFail();
					}

					// 显示得分弹窗
					PaperResultDialog dialog =
	                new PaperResultDialog(act);
	                dialog.setBadgeResource(R.drawable.ic_star);
	                dialog.setTitle("本次得分");
	                dialog.setMessage(starString.toString() + "\n\n" + msg);
	                // The two buttons hand codes 1 and 2 to HanziWriteRunnable for the same
	                // activity.
	                dialog.setPrimaryButton("继续练习", new HanziWriteRunnable(act, 1));
	                dialog.setSecondaryButton("退出", new HanziWriteRunnable(act, 2));
	                dialog.show();
					
				} else {
					Toast.makeText(act, "先写个字吧~", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				// True shows the character in the template and the hint, speaks it and shows the
				// button at full opacity. False blanks the template, puts "?" back in the hint and
				// dims the button to 0.6.
				this.activity.isPenRed = this.activity.isPenRed ? false : true;
				if (this.activity.isPenRed) {
					this.activity.templateView.setHanzi(this.activity.hanzi);
					// 同步更新下方提示字显示
					this.activity.wordHint.setText(this.activity.hanzi);
					this.activity.speech.speakChinese(this.activity.hanzi);
					this.activity.showAnswerButton.setAlpha(1.0f);
				} else {
					this.activity.templateView.setHanzi("");
					//  恢复提示为 ？
					this.activity.wordHint.setText("?");
					this.activity.showAnswerButton.setAlpha(0.6f);
				}
				break;
		}
	}
}
