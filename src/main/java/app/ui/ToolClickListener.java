/*
 * Handles taps on tool rows by checking the tapped item's icon resource, which works as both the
 * item's identity and, for the power button, its state. The power and stop icons toggle each
 * other: the item is rewritten in place, the row is rebound through notifyItemChanged, and the web
 * service is started or stopped. The scan icon builds a ZXing scan intent by hand and starts it
 * for a result, the other known icons open a matching activity, and unknown icons do nothing. The
 * start and scan branches cast the adapter's context to MainActivity, so that context must be one.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.valtetor.server.MainActivity;
import com.valtetor.server.R;
import com.valtetor.server.activity.DownloadAreaActivity;
import com.valtetor.server.activity.MessageActivity;
import com.valtetor.server.activity.QRCodeActivity;
import com.valtetor.server.activity.ScanQrcodeActivity;
import com.valtetor.server.activity.ServerActivity;
import com.valtetor.server.activity.StatisticActivity;
import com.valtetor.server.activity.TransferActivity;
import com.valtetor.server.service.WebService;

import app.model.ToolItem;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Map;

/**点击事件*/
public final class ToolClickListener implements View.OnClickListener {

    /**
     * The adapter supplies both the item list and the Context used for every launch.
     */
    public final ToolAdapter adapter;
    public final ToolAdapter.ToolViewHolder holder;

    public ToolClickListener(ToolAdapter adapter, ToolAdapter.ToolViewHolder holder){
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // The position is read at click time rather than stored, because a recycled holder may now
        // show a different row than when the listener was attached.
        final int i = holder.getAdapterPosition();
        final ToolItem item = adapter.tools.get(i);
        final int icon = item.icon;
        final Context context = adapter.context;
        // Swapping the icon is what turns the next tap into a stop; the label and icon change
        // together so the rebound row shows both.
        if (icon == R.drawable.ic_tool_power) {
            item.icon = R.drawable.ic_tool_stop;
            item.label = context.getString(R.string.tool_button_stop);
            adapter.notifyItemChanged(i);
            // 启动服务
            final MainActivity mainActivity = (MainActivity) context;
            final Intent intent = new Intent(mainActivity, WebService.class);
            // From API 26 a background start must go through startForegroundService, after which
            // the platform expects the service to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mainActivity.startForegroundService(intent);
            } else {
                mainActivity.startService(intent);
            }
            return;
        }
        // Reverses the power branch: the row returns to its start state before the service is
        // asked to stop.
        if (icon == R.drawable.ic_tool_stop) {
            item.icon = R.drawable.ic_tool_power;
            item.label = context.getString(R.string.tool_button_start);
            adapter.notifyItemChanged(i);
            // 停止服务
            final Intent intent = new Intent(context, WebService.class);
            intent.setAction("Running.Web.Service");
            context.stopService(intent);
            return;
        }
        // Every branch below either assigns this intent or returns, so the final startActivity
        // always has a target.
        final Intent intent;
        if (icon == R.drawable.ic_tool_server) {
            // 服务器
            intent = new Intent(context, ServerActivity.class);
        } else if (icon == R.drawable.ic_tool_statistic) {
            // 统计
            intent = new Intent(context, StatisticActivity.class);
        } else if (icon == R.drawable.ic_tool_scan) {
            // 扫码
            final IntentIntegrator builder = new IntentIntegrator((MainActivity) context);
            builder.setCaptureActivity(ScanQrcodeActivity.class);
            // Taken before the extras below are added; the loop further down copies each entry of
            // this map onto the scan intent.
            final Map<String, ?> extras = builder.getMoreExtras();
            builder.addExtra("PROMPT_MESSAGE", "");
            builder.addExtra("SCAN_CAMERA_ID", 0);
            // One false value serves both the beep and the orientation-lock extras.
            final Boolean disabled = Boolean.FALSE;
            builder.addExtra("BEEP_ENABLED", disabled);
            builder.addExtra("BARCODE_IMAGE_ENABLED", Boolean.TRUE);
            builder.addExtra("SCAN_ORIENTATION_LOCKED", disabled);
            if (builder.getCaptureActivity() == null) {
                builder.setCaptureActivity(CaptureActivity.class);
            }
            final Class<?> captureClass = builder.getCaptureActivity();
            final Activity scanActivity = (MainActivity) context;
            // The intent names the capture class explicitly and also carries the standard scan
            // action.
            final Intent scanIntent = new Intent(scanActivity, captureClass);
            scanIntent.setAction("com.google.zxing.client.android.SCAN");
            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
            scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // 按值的类型放入附加参数
            for (Map.Entry<String, ?> entry : extras.entrySet()) {
                final String key = entry.getKey();
                final Object value = entry.getValue();
                if (value instanceof Integer) {
                    scanIntent.putExtra(key, (Integer) value);
                } else if (value instanceof Long) {
                    scanIntent.putExtra(key, (Long) value);
                } else if (value instanceof Boolean) {
                    scanIntent.putExtra(key, (Boolean) value);
                } else if (value instanceof Double) {
                    scanIntent.putExtra(key, (Double) value);
                } else if (value instanceof Float) {
                    scanIntent.putExtra(key, (Float) value);
                } else if (value instanceof Bundle) {
                    scanIntent.putExtra(key, (Bundle) value);
                } else if (value instanceof int[]) {
                    scanIntent.putExtra(key, (int[]) value);
                } else if (value instanceof long[]) {
                    scanIntent.putExtra(key, (long[]) value);
                } else if (value instanceof boolean[]) {
                    scanIntent.putExtra(key, (boolean[]) value);
                } else if (value instanceof double[]) {
                    scanIntent.putExtra(key, (double[]) value);
                } else if (value instanceof float[]) {
                    scanIntent.putExtra(key, (float[]) value);
                } else if (value instanceof String[]) {
                    scanIntent.putExtra(key, (String[]) value);
                } else {
                    scanIntent.putExtra(key, value.toString());
                }
            }
            // This is started for result from the builder's activity, so the result comes back
            // there with IntentIntegrator.REQUEST_CODE. The return skips the startActivity at the end.
            scanActivity.startActivityForResult(scanIntent, IntentIntegrator.REQUEST_CODE);
            return;
        } else if (icon == R.drawable.ic_tool_qrcode) {
            // 二维码
            intent = new Intent(context, QRCodeActivity.class);
        } else if (icon == R.drawable.ic_tool_message) {
            // 留言
            intent = new Intent(context, MessageActivity.class);
        } else if (icon == R.drawable.ic_tool_transfer) {
            // 互传文件
            intent = new Intent(context, TransferActivity.class);
        } else if (icon == R.drawable.ic_tool_download) {
            // 下载
            intent = new Intent(context, DownloadAreaActivity.class);
        } else {
            return; // 忽略
        }
        context.startActivity(intent);
    }
}
