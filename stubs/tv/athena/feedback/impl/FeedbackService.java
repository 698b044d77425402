// Stand-in for the athena feedback SDK's service (tv.athena.feedback, not served; its server can't
// be had): keeps each report it is sent, as the server would, one JSON object a line in
// <filesDir>/feedback/received.jsonl, with copies of the attached images beside it.
package tv.athena.feedback.impl;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import tv.athena.feedback.api.FeedbackData;
import tv.athena.feedback.api.IFeedbackService;
import tv.athena.util.AppContextHolder;

public class FeedbackService implements IFeedbackService {

    @Override
    public synchronized void a(FeedbackData data) {
        Context context = AppContextHolder.getContext();
        File dir = new File(context.getFilesDir(), "feedback");
        dir.mkdirs();
        try {
            JSONArray images = new JSONArray();
            for (String path : data.imagePaths) {
                File copy = new File(dir, System.nanoTime() + "_" + new File(path).getName());
                copyFile(new File(path), copy);
                images.put(copy.getName());
            }
            JSONObject record = new JSONObject()
                    .put("appId", data.appId)
                    .put("uid", data.uid)
                    .put("content", data.content)
                    .put("guid", data.guid)
                    .put("contactInfo", data.contactInfo)
                    .put("marketChannel", data.marketChannel)
                    .put("reportType", data.reportType)
                    .put("images", images);
            try (OutputStream out = new FileOutputStream(new File(dir, "received.jsonl"), true)) {
                out.write((record + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("feedback not kept", e);
        }
    }

    private static void copyFile(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
