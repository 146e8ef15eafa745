package app.reader;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Hands out one PageCacheViewModel. The file is opened as soon as the factory is constructed.
 */
public final class CacheViewModelFactory implements ViewModelProvider.Factory {
    public final PageCacheViewModel cache;

    public CacheViewModelFactory(Context context, String path) {
        this.cache = new PageCacheViewModel(context, path);
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Any requested type that PageCacheViewModel can be assigned to gets this same instance.
        if (modelClass.isAssignableFrom(PageCacheViewModel.class)) {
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
