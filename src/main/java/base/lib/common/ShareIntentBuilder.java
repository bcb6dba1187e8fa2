/*
 * The Builder collects the activity, MIME type, text and chooser title. build wraps the Builder,
 * and share turns these into an ACTION_SEND intent inside a chooser.
 */
package base.lib.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a text through the system's share sheet.
 */
public class ShareIntentBuilder {

    private final Builder builder;

    private ShareIntentBuilder(Builder builder) {
        this.builder = builder;
    }

    /** Opens the share sheet, under the title, for the text. */
    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(builder.contentType);
        intent.putExtra(Intent.EXTRA_TEXT, builder.textContent);
        // createChooser always shows the picker, even when a default app is set; the title is the
        // picker's heading.
        builder.activity.startActivity(Intent.createChooser(intent, builder.title));
    }

    public static class Builder {
        /**
         * The activity starts the chooser, so it has to be an Activity, not just a Context.
         */
        private final Activity activity;
        private String contentType;
        private String textContent;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareIntentBuilder build() {
            return new ShareIntentBuilder(this);
        }
    }
}
