package zendesk.support;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Part of the Zendesk Support SDK stand-in (the SDK is not served here): the help centre can't be
 * reached, so each support screen is a plain screen listing what it was given: the Zendesk account
 * and rider, and the UiConfigs in its intent.
 */
public abstract class SupportScreen extends Activity {

    public static final String EXTRA_UI_CONFIGS = "ZENDESK_UI_CONFIGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StringBuilder text = new StringBuilder(getTitleText());
        if (Support.INSTANCE.getZendesk() != null) {
            text.append("\n\n").append(Support.INSTANCE.getZendesk().describe());
        }
        ArrayList<?> configs = (ArrayList<?>) getIntent().getSerializableExtra(EXTRA_UI_CONFIGS);
        if (configs != null) {
            for (Object config : configs) {
                text.append("\n\n").append(config);
            }
        }

        TextView textView = new TextView(this);
        textView.setText(text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }

    protected abstract String getTitleText();
}
