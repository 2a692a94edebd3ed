/*
 * Uploads local files through the Qiniu UploadManager, giving each file a random UUID key. The
 * manager is configured from a host:port string. One CountManager per batch counts per-file
 * completions and turns them into progress calls, one success call carrying all keys, or a single
 * failure call. After the first failure, later completions are ignored.
 */
package com.dalmelia.zmgm.http.upload;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class UpLoadCenter {

    /**
     * Convenience form that uploads one path as a batch of one.
     */
    public static void startUploadMission(String type, String path, UpLoadCallBack callBack) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(path);
        startUploadMission(type, list, callBack);
    }

    /**
     * An empty list creates no uploads, so the callback is never called.
     */
    public static void startUploadMission(String type, List<String> path, UpLoadCallBack callBack) {
        final CountManager manager = new CountManager(callBack, path.size());
        // UPLOAD_HOST must have the form host:port; for "a.b:8080", all three zone hosts become
        // "a.b" and the port becomes 8080.
        String[] host = Constants.Urls.UPLOAD_HOST.split(":");
        UploadManager uploadManager = new UploadManager(new Configuration.Builder()
                .zone(new Zone(host[0], host[0], host[0])).upPort(Integer.parseInt(host[1])).build());
        ArrayList<String> keyList = new ArrayList<>();
        for (String s : path) {
            String filePath = s.replace("file://", "");
            final String key = UUID.randomUUID() + "";
            keyList.add(key);
            // The type argument is passed in the token position of UploadManager.put.
            uploadManager.put(filePath, key, type, new UpCompletionHandler() {
                @Override
                public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                    if (responseInfo.isOK()) {
                        // The full keyList, in input order, is what onSuccess receives.
                        manager.count(keyList);
                    } else {
                        manager.failed();
                    }
                }
            }, null);
        }
    }

    public interface UpLoadCallBack {
        public void onSuccess(ArrayList<String> keys);

        public void onFailed();

        public void onProgress(int count, int current);
    }

    /**
     * Counts finished uploads of one batch against the number of paths. The failed flag makes the
     * batch report a failure at most once.
     */
    public static class CountManager {
        private int count;
        private int max_count;
        private boolean isSuccess = true;
        private boolean failed = false;
        private UpLoadCallBack callBack;

        public CountManager(UpLoadCallBack callBack, int maxCount) {
            this.callBack = callBack;
            this.count = 0;
            this.max_count = maxCount;
        }

        /**
         * For three paths, successive successes call onProgress(3,1), onProgress(3,2) and
         * onProgress(3,3), then onSuccess and a finish-loading broadcast; note that onProgress
         * takes the total first.
         */
        public void count(ArrayList<String> keyList) {
            if (!failed) {
                count++;
                callBack.onProgress(max_count, count);
                if (!isSuccess) {
                    failed = true;
                    callBack.onFailed();
                }
                if (max_count == count) {
                    callBack.onSuccess(keyList);
                    UIUtils.sendBrocast(Constants.BroCast_FINISH_LOADING_ACTIVITY);
                }
            }
        }

        /**
         * Any later success is dropped by count, because failed is already set.
         */
        public void failed() {
            isSuccess = false;
            // report the failure once, even if no later upload succeeds
            if (!failed) {
                failed = true;
                callBack.onFailed();
            }
        }
    }
}
