/*
 * Walks four media categories in turn, videos, audio, images and then documents, paging through
 * each query until a page comes back empty. Before each category's loop stops, loader.saveVolume
 * is called with the shared results list. The list is cleared between categories. After the
 * document pass, the task posts message what 0 to the activity's handler; that is the value
 * MessageHandler's statistics branch acts on.
 */
package app.listeners;

import android.os.Message;

import com.valtetor.server.activity.StatisticActivity;

import java.util.ArrayList;
import java.util.List;

import media.MediaQuery;

//容量分析子线程处理任务
public final class LoadFilesTask implements Runnable {
    public final StatisticActivity activity;
    public final MediaQuery loader;
    /**
     * Shared list passed to every saveVolume call and cleared between categories; the caller owns
     * it and passes it in.
     */
    public final List results;

    @Override
    public void run() {
        //视频文件总容量
        int page = 0;
        // The page number is incremented before the first query, so paging starts at 1, not 0.
        while (true) {
            page++;
            List items = loader.queryVideos(page);
            int len = items.size();
            // The save happens on the same empty page that ends the loop, just before the break
            // below, so it runs exactly once per category.
            if (len == 0) {
                loader.saveVolume(results);
            }
            if (len <= 0) {
                break;
            }
        }
        // Cleared after each category so the next category's saveVolume call does not see this
        // category's entries.
        results.clear();
        //加载音频文件
        page = 0;
        while (true) {
            page++;
            List items = loader.queryAudio(page, 200);
            int len = items.size();
            if (len == 0) {
                //保存统计数据
                loader.saveVolume(results);
            }
            if (len <= 0) {
                break;
            }
        }
        results.clear();
        //加载图片
        page = 0;
        while (true) {
            page++;
            List items = loader.queryImages(page);
            int len = items.size();
            if (len == 0) {
                //保存统计数据
                loader.saveVolume(results);
            }
            if (len <= 0) {
                break;
            }
        }
        //加载文件,无次数限制
        results.clear();
        // Documents use the same loop shape as the other categories. The counter starts at 0 and
        // is incremented before use, so the first request is for 1.
        int fileOffset = 0;
        while (true) {
            fileOffset++;
            List items = loader.queryDocuments(fileOffset, 200);
            int len = items.size();
            if (len == 0) {
                //保存统计数据
                loader.saveVolume(results);
            }
            if (len <= 0) {
                break;
            }
        }
        StatisticActivity activity = this.activity;
        // Sent through the activity's handler, so the completion is processed on that handler's
        // thread rather than inside this task.
        Message message = activity.handler.obtainMessage();
        message.what = 0;
        activity.handler.sendMessage(message);
    }

    public LoadFilesTask(StatisticActivity statisticActivity, MediaQuery loader, ArrayList results) {
        this.activity = statisticActivity;
        this.loader = loader;
        this.results = results;
    }
}
