/*
 * Refreshes the text reader's list whenever the observed book content changes, taking the lines
 * from the view model rather than from the value passed in.
 */
package app.listeners;

import androidx.lifecycle.Observer;

import com.valtetor.server.activity.TXTReaderActivity;

import java.util.List;

public final class TxtReaderObserver implements Observer {
    public final TXTReaderActivity activity;

    @Override
    public void onChanged(Object o) {
        //书籍内容变化
        List items = (List) o;
        // The adapter gets the live data's current value and is then fully redrawn, so every row
        // is rebound on each change.
        activity.readerAdapter.items
          = activity.viewModel.linesLiveData.getValue();
        activity.readerAdapter.notifyDataSetChanged();
    }

    public TxtReaderObserver(TXTReaderActivity activity) {
        this.activity = activity;
    }
}
