package app.reader;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Hands out one PageCacheViewModel. The file is opened when the provider first asks for it, so a
 * provider that already holds one leaves the file unopened.
 */
public final class CacheViewModelFactory implements ViewModelProvider.Factory {
    public PageCacheViewModel cache;
    public final Context context;
    public final String path;

    public CacheViewModelFactory(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Any requested type that PageCacheViewModel can be assigned to gets this same instance.
        if (modelClass.isAssignableFrom(PageCacheViewModel.class)) {
            if (this.cache == null) this.cache = new PageCacheViewModel(context, path);
            Object model = this.cache;
            return (T)model;
        } else {
            throw new RuntimeException("unknown class :".concat(modelClass.getName()));
        }
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        return this.create(modelClass);
    }
}
