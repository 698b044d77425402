// Stand-in for the athena feedback SDK (tv.athena.feedback, not served): the feedback service.
package tv.athena.feedback.api;

public interface IFeedbackService {
    /** Sends one feedback report. */
    void a(FeedbackData data);
}
