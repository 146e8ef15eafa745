/*
 * Supplies a single HomeViewModel, built eagerly from the given activity, to ViewModelProvider.
 */
package app.home;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * HomeViewModel factory.
 */
public final class HomeViewModelFactory implements ViewModelProvider.Factory {

    /**
     * Created once per factory, so every create call returns this same instance.
     */
    public final HomeViewModel viewModel;

    public HomeViewModelFactory(FragmentActivity context) {
        viewModel = new HomeViewModel(context);
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Also true when ViewModel.class itself is requested, since HomeViewModel is assignable to
        // it.
        if (modelClass.isAssignableFrom(HomeViewModel.class)) {
            return (T) viewModel;
        }
        // Any unrelated ViewModel class is rejected here.
        throw new RuntimeException("unknown class :" + modelClass.getName());
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        // The extras are ignored, and creation goes through the single-argument path.
        return create(modelClass);
    }
}
