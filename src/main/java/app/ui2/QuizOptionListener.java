/*
 * Reports a quiz answer when a radio option is checked. The checked button's String tag is taken
 * as the option id and passed, with the question id, to the adapter's answer handler.
 */
package app.ui2;

import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public final class QuizOptionListener implements RadioGroup.OnCheckedChangeListener {
    public final String questionId;
    public final QuizAdapter adapter;

    public QuizOptionListener(String questionId, QuizAdapter adapter) {
        this.questionId = questionId;
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup reports -1 when its check is cleared, so nothing is reported in that case.
        if (checkedId != -1) {
            RadioButton selectedButton = group.findViewById(checkedId);
            Object tag = selectedButton.getTag();
            String optionId = null;
            // Each button must carry its option id as a String tag; a missing or non-String tag is
            // logged as a warning and the answer is dropped.
            if (tag instanceof String) {
                optionId = (String) tag;
            }

            if (optionId != null) {
                Log.d("QuizAdapter", "Q:" + this.questionId + " answered with Option:" + optionId);
                this.adapter.answerHandler.invoke(this.questionId, optionId);
            } else {
                Log.w("QuizAdapter", "Selected RadioButton tag was null or not String");
            }
        }
    }
}
