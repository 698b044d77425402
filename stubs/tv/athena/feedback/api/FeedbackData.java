// Stand-in for the athena feedback SDK (tv.athena.feedback, not served): one feedback report and
// its builder a(appId, uid, text).
package tv.athena.feedback.api;

import java.util.ArrayList;
import java.util.List;

public class FeedbackData {
    public final String appId;
    public final long uid;
    public final String content;
    public final List<String> imagePaths;
    public final String guid;
    public final String contactInfo;
    public final String marketChannel;
    public final String reportType;

    private FeedbackData(a builder) {
        appId = builder.appId;
        uid = builder.uid;
        content = builder.content;
        imagePaths = builder.imagePaths;
        guid = builder.guid;
        contactInfo = builder.contactInfo;
        marketChannel = builder.marketChannel;
        reportType = builder.reportType;
    }

    public static class a {
        private final String appId;
        private final long uid;
        private final String content;
        private List<String> imagePaths = new ArrayList<>();
        private String guid = "";
        private String contactInfo = "";
        private String marketChannel = "";
        private String reportType = "";

        public a(String appId, long uid, String content) {
            this.appId = appId;
            this.uid = uid;
            this.content = content;
        }

        /** The image files sent along. */
        public a b(List<String> paths) {
            imagePaths = new ArrayList<>(paths);
            return this;
        }

        public a k(String guid) {
            this.guid = guid;
            return this;
        }

        public a j(String contactInfo) {
            this.contactInfo = contactInfo;
            return this;
        }

        public a i(String marketChannel) {
            this.marketChannel = marketChannel;
            return this;
        }

        public a l(String reportType) {
            this.reportType = reportType;
            return this;
        }

        public FeedbackData l() {
            return new FeedbackData(this);
        }
    }
}
