/*
 * Holds final references to the QR maker screen's views, all set once in the constructor, so
 * screen code reads them as fields. The binding does no lookup or inflation of its own.
 */
package databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * The views of activity_qrcode that the QR maker uses.
 */
public final class QRCodeBinding {
    public final RelativeLayout root;
    public final Button createButton;
    public final ImageView qrImage;
    public final EditText qrInput;
    public final TextView charCountText;
    public final ImageView saveImage;
    public final TextView tipText;
    public final Toolbar toolbar;

    public QRCodeBinding(RelativeLayout root, Button createButton, ImageView qrImage, EditText qrInput,
                         TextView inputTips, ImageView saveImage, TextView tipsView, Toolbar toolbar) {
        this.root = root;
        this.createButton = createButton;
        this.qrImage = qrImage;
        this.qrInput = qrInput;
        // The constructor's inputTips argument is kept as charCountText, so callers pass the
        // character-count view in that slot.
        this.charCountText = inputTips;
        this.saveImage = saveImage;
        this.tipText = tipsView;
        this.toolbar = toolbar;
    }
}
