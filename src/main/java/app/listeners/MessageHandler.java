/*
 * A single Handler.Callback that several callers share, with the key chosen at construction
 * deciding how target is cast and which branch runs. Key 2 stores install and credential values
 * from a String[] into default SharedPreferences. Key 1 applies a thumbnail result to a
 * ThumbnailLoader's ImageView. Key 0 builds the storage breakdown for StatisticActivity from
 * volumes saved in preferences. Any other key treats target as a ServiceStopper and only logs.
 * Each branch acts only on a particular msg.what value.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;

import com.valtetor.server.R;
import com.valtetor.server.activity.StatisticActivity;
import com.valtetor.server.view.RoundRateView;

import java.util.ArrayList;

import media.ThumbnailLoader;
import app.model.StatisticItem;
import app.server.HttpRouter.ServiceStopper;
import tasks.AuthStore;

public final class MessageHandler implements Handler.Callback {
    /**
     * Fixed per instance; a callback built with the wrong target type for its key fails with a
     * ClassCastException on the first message.
     */
    public final int key;
    public final Object target;

    @Override
    public boolean handleMessage(Message msg) {
        switch (key) {
            case 2: {
                AuthStore store = (AuthStore) target;
                if (msg.what == 0) {
                    // The message object must hold at least three strings, in the order UID,
                    // access key, access token, matching the indexes used below.
                    String[] pairs = (String[]) msg.obj;
                    Context context = store.context;
                    SharedPreferences.Editor editor;
                    //设置应用安装
                    editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    // Each value goes through its own editor and apply(), which writes
                    // asynchronously; the four keys are stored by separate commits.
                    editor.putBoolean("INSTALL", true);
                    editor.apply();
                    //设置uid
                    editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putString("UID", pairs[0]);
                    editor.apply();
                    //设置accesskey
                    editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putString("ACCESS_KEY", pairs[1]);
                    editor.apply();
                    //设置accesstoken
                    editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putString("ACCESS_TOKEN", pairs[2]);
                    editor.apply();
                }
                break;
            }
            case 1: {
                //缩略图加载结果
                ThumbnailLoader loader = (ThumbnailLoader) target;
                // what 1 means a bitmap arrived in msg.obj; any other value shows the fallback
                // icon.
                int what = msg.what;
                if (what == 1) {
                    Bitmap bmp = (Bitmap) msg.obj;
                    loader.imageView.setImageBitmap(bmp);
                    //保存图片
                    loader.bitmap = bmp;
                    loader.loaded = true;
                } else {
                    //默认图标
                    if (loader.mediaType == 0) {
                        // mediaType 0 gets the video icon and 2 the image icon. Every other type,
                        // including 1, gets the unknown-file icon.
                        loader.imageView.setImageResource(R.drawable.ic_category_video);
                    } else if (loader.mediaType == 2) {
                        loader.imageView.setImageResource(R.drawable.ic_category_image);
                    } else {
                        loader.imageView.setImageResource(R.drawable.ic_file_unknown);
                    }
                    loader.loaded = false;
                    // Clearing the bitmap together with loaded keeps the two fields consistent
                    // after a failed load.
                    loader.bitmap = null;
                }
                break;
            }
            default: {
                // Branch for every key other than 0, 1 and 2. Its position in the switch does not
                // affect matching.
                ServiceStopper stopper = (ServiceStopper) target;
                int result = msg.what;
                if (result == 0) {
                    //服务器已关闭
                    System.out.println("服务器已关闭");
                }
                break;
            }
            case 0:{
                //容量分析结果
                StatisticActivity activity = (StatisticActivity) target;
                int result = msg.what;
                if(result == 0){
                    //隐藏进度条
                    ProgressBar progressBar = (ProgressBar) activity.binding.progress;
                    progressBar.setVisibility(View.INVISIBLE);
                    RoundRateView view = activity.findViewById(R.id.statistic_view);
                    ArrayList<StatisticItem> items = new ArrayList<>();
                    //加载字符串变量
                    String[] labelStrings = new String[]{
                        activity.getString(R.string.category_video),
                        activity.getString(R.string.category_audio),
                        activity.getString(R.string.category_photo),
                        activity.getString(R.string.category_doc),
                        activity.getString(R.string.category_other)
                    };
                    //加载颜色变量
                    int[] colors = new int[]{
                      R.color.volume_video,
                      R.color.volume_audio,
                      R.color.volume_image,
                      R.color.volume_doc,
                      R.color.volume_other,
                    };
                    // These keys are read back after LoadFilesTask's saveVolume calls, defaulting
                    // to 0 when a key is absent.
                    long videoVolume = PreferenceManager.getDefaultSharedPreferences(activity).getLong("VIDEO_VOLUME",0L);
                    long audioVolume = PreferenceManager.getDefaultSharedPreferences(activity).getLong("AUDIO_VOLUME",0L);
                    long imageVolume = PreferenceManager.getDefaultSharedPreferences(activity).getLong("IMAGE_VOLUME",0L);
                    // "Other" is what is left once the four categories and the free space are
                    // removed from the total. For example, 64 GB total minus 10 video, 2 audio, 5
                    // image, 1 doc and 30 free gives 16 GB.
                    long docVolume = PreferenceManager.getDefaultSharedPreferences(activity).getLong("DOC_VOLUME",0L);
                    //计算其他容量
                    long others = activity.totalVolume
                            - videoVolume
                            - audioVolume
                            - imageVolume
                            - docVolume
                            - Environment.getExternalStorageDirectory().getFreeSpace();
                    //加载容量变量
                    long[] volumes = new long[]{
                            videoVolume,
                            audioVolume,
                            imageVolume,
                            docVolume,
                            others,
                    };
                    //容量格式化变量
                    String[] statisticSizes = new String[5];
                    //占总存储容量的比例
                    float[] fractions = new float[5];
                    ArrayList<Double> list = new ArrayList<Double>();
                    int length = volumes.length; 
                    // All three arrays run in the same order (video, audio, image, doc, other), so
                    // index i refers to the same category in the labels, colors, sizes and
                    // fractions.
                    for( int i = 0 ; i < length ; i++){
                        //计算每个格式的容量使用量
                        //计算占比
                        list.add((double) volumes[i]);
                        statisticSizes[i] = Formatter.formatFileSize(activity, volumes[i] );
                        // The cast to float happens before dividing, so this is a float division
                        // rather than an integer one; 16 GB of a 64 GB total gives 0.25.
                        fractions[i] = (float) volumes[i] / activity.totalVolume;
                    }
                    view.setList(list);
                    for( int i = 0 ; i < length ; i++){
                        StatisticItem sItem = new StatisticItem();
                        sItem.title = labelStrings[i];
                        //格式化
                        sItem.sizeText = statisticSizes[i];
                        sItem.colorRes = colors[i];
                        // The fraction becomes a percentage, so 0.25 is shown as 25.0.
                        sItem.percent = fractions[i] * 100.0F;
                        items.add(sItem);
                    }
                    //分类加载item
                    activity.volumeAdapter.volumes = items;
                    // Only the five rows that were replaced are refreshed, rather than the whole
                    // adapter.
                    activity.volumeAdapter.notifyItemRangeChanged(0,length);
                }
                break;
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback, as
        // Handler.Callback specifies.
        return false;
    }

    public MessageHandler(int code, Object target) {
        this.key = code;
        this.target = target;
    }
}
